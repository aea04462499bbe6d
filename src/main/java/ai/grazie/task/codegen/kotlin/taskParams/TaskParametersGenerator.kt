/*
 * Runs the OpenAPI Kotlin generator once for each task spec read from a tasks library. It writes
 * `@JsExport`, kotlinx-serializable model classes into each spec's model package under outputDir.
 * run wraps each (location, schema) pair in an OpenApiSpec, passes it to gen and returns the
 * specs. When the generator produces no files, the spec must have empty params, and a
 * parameterless class is then written by hand into the folder that generatedSrcDir computes.
 */
package ai.grazie.task.codegen.kotlin.taskParams

import ai.grazie.model.task.library.v2.chat.TasksChat
import ai.grazie.model.task.library.v2.chat.TasksChatAssistantMessage
import ai.grazie.model.task.library.v2.chat.TasksChatFunctionCallMessage
import ai.grazie.model.task.library.v2.chat.TasksChatFunctionResponseMessage
import ai.grazie.model.task.library.v2.chat.TasksChatTaskCallMessage
import ai.grazie.model.task.library.v2.chat.TasksChatTaskMessage
import ai.grazie.model.task.library.v2.chat.TasksChatUserMessage
import ai.grazie.task.codegen.kotlin.OpenApiSpec
import ai.grazie.task.openapi.TasksOpenApiLibrary
import org.openapitools.codegen.DefaultGenerator
import org.openapitools.codegen.config.CodegenConfigurator
import org.slf4j.LoggerFactory
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

class TaskParametersGenerator(
    private val outputDir: String,
    private val packageName: String,
    private val lib: TasksOpenApiLibrary
) {
    companion object {
        private val logger = LoggerFactory.getLogger(TaskParametersGenerator::class.qualifiedName!!)
    }

    /**
     * Generation runs eagerly inside map, so every spec is written before the list returns, and an
     * exception in one spec stops the ones after it.
     */
    fun run(): List<OpenApiSpec> {
        return lib.read().map { (location, apiSchema) ->
            val spec = OpenApiSpec(packageName, apiSchema)
            gen(spec, location)
            spec
        }
    }

    private fun gen(spec: OpenApiSpec, inputSpec: String) {
        logger.info("Generate data classes for ${spec.taskName}...")
        val generator = DefaultGenerator()

        // Docs and tests are turned off. The chat schemas are mapped to existing library classes,
        // so generated models reference those classes instead of getting their own copies.
        val config = CodegenConfigurator()
            .setGeneratorName("kotlin")
            .setInputSpec(inputSpec)
            .setOutputDir(outputDir)
            .setModelPackage(spec.modelPackage)
            .setGlobalProperties(
                mapOf(
                    "models" to "",
                    "modelDocs" to "false",
                    "modelTests" to "false",
                    "apiDocs" to "false",
                )
            )
            .setAdditionalProperties(
                mapOf(
                    "sourceFolder" to "",
                    "additionalModelTypeAnnotations" to "@kotlin.js.JsExport",
                    "serializationLibrary" to "kotlinx_serialization",
                    "sortModelPropertiesByRequiredFlag" to "true",
                    "collectionType" to "list"
                )
            )
            .setSchemaMappings(
                mapOf(
                    "TasksChat" to TasksChat::class.qualifiedName,
                    "TasksChat_messages_inner" to "skip",
                    "TasksChatUserMessage" to TasksChatUserMessage::class.qualifiedName,
                    "TasksChatAssistantMessage" to TasksChatAssistantMessage::class.qualifiedName,
                    "TasksChatFunctionCallMessage" to TasksChatFunctionCallMessage::class.qualifiedName,
                    "TasksChatFunctionResponseMessage" to TasksChatFunctionResponseMessage::class.qualifiedName,
                    "TasksChatTaskMessage" to TasksChatTaskMessage::class.qualifiedName,
                    "TasksChatTaskCallMessage" to TasksChatTaskCallMessage::class.qualifiedName,
                )
            )

        // The returned list holds the files the generator wrote for this spec alone, because a new
        // DefaultGenerator is created on each call.
        val files = generator
            .opts(config.toClientOptInput())
            .generate()

        // An empty result is only accepted for a spec without params; any other spec fails in the
        // check below.
        if (files.isEmpty()) {
            generateEmptyClass(spec)
        }
    }

    // Tasks without parameters produce no model, so an empty class is written instead
    private fun generateEmptyClass(spec: OpenApiSpec) {
        // Throws IllegalStateException naming the task, which aborts the remaining specs in run.
        check(spec.isEmptyParams()) { "[${spec.taskName}] task parameters data class was not generated" }

        logger.info("Generating empty class for ${spec.modelPackage}.${spec.paramsClassName}")

        // mkdirs creates any missing parent folders, and its result is ignored, so a folder that
        // already exists is fine.
        val srcDir = File(generatedSrcDir(outputDir, spec.modelPackage)).apply { mkdirs() }
        val path = Paths.get("${srcDir.path}/${spec.paramsClassName}.kt")

        Files.write(path, writeEmptyClass(spec).toByteArray())
    }

    /**
     * trimIndent removes the shared leading indent, so the package line starts the file at column
     * zero.
     */
    private fun writeEmptyClass(spec: OpenApiSpec): String = """
            package ${spec.modelPackage}

            import kotlinx.serialization.Serializable
            import kotlin.js.JsExport
            
            @JsExport
            @Serializable
            class ${spec.paramsClassName}()
         """.trimIndent()
}

/**
 * Maps a package to its folder, e.g. outputDir "out" with package "a.b.v2" gives "out/a/b/v2".
 */
fun generatedSrcDir(outputDir: String, packagePrefix: String): String =
    "${outputDir}/${packagePrefix.replace('.', '/')}"
