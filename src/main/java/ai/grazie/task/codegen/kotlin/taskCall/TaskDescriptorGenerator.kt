/*
 * Writes one Kotlin source file per OpenApiSpec, each holding a JsExport-annotated object that
 * implements TaskNameDescriptor for that task. run loops over the specs, generate builds each file
 * with KotlinPoet, and writeToFile writes it into the spec's package directory. That directory is
 * never created here, so an earlier step must produce it. The generated createCallData serializes
 * the params instance and wraps the resulting JSON object in TaskCallData.
 */
package ai.grazie.task.codegen.kotlin.taskCall

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.task.codegen.kotlin.OpenApiSpec
import ai.grazie.task.codegen.kotlin.taskParams.generatedSrcDir
import ai.grazie.task.codegen.util.toCamelCase
import com.squareup.kotlinpoet.AnnotationSpec
import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.CodeBlock
import com.squareup.kotlinpoet.FileSpec
import com.squareup.kotlinpoet.FunSpec
import com.squareup.kotlinpoet.KModifier
import com.squareup.kotlinpoet.PropertySpec
import com.squareup.kotlinpoet.TypeSpec
import com.squareup.kotlinpoet.asClassName
import java.io.File

class TaskDescriptorGenerator {
    private val jsExportAnnotation =  AnnotationSpec.builder(ClassName("kotlin.js", "JsExport")).build()

    fun run(taskParamsSpecs: List<OpenApiSpec>, outputPath: String) {
        for (spec in taskParamsSpecs) {
            val fileSpec = generate(spec)
            val outputDir = File(generatedSrcDir(outputPath, spec.modelPackage))
            // A missing directory throws IllegalStateException and stops the loop, so specs after
            // it get no descriptor.
            check(outputDir.exists()) { "Failed to find output directory for " + spec.modelPackage }
            val f = File(outputDir, fileSpec.name)
            writeToFile(fileSpec, f)
        }
    }

    private fun writeToFile(fileSpec: FileSpec, f: File) {
        // use closes the writer even if writing throws, and an existing file is overwritten.
        f.bufferedWriter().use {
            fileSpec.writeTo(it)
        }
    }

    private fun generate(spec: OpenApiSpec): FileSpec {
        // If toCamelCase yields "GrammarCheck", the object is named GrammarCheckTaskDescriptor and
        // the file GrammarCheckTaskDescriptor.kt.
        val descriptorName = spec.taskName.toCamelCase() + "TaskDescriptor"

        // These imports are added by hand because the generated statements name Default,
        // JsonObject and asDataHolder inside plain strings, which KotlinPoet cannot resolve into
        // imports.
        val result = FileSpec.scriptBuilder("$descriptorName.kt", spec.modelPackage)
            .addImport(TaskCallData::class.java.packageName, TaskCallData::class.java.simpleName)
            .addImport(TaskName::class.java.packageName, TaskName::class.java.simpleName)
            .addImport(TaskNameDescriptor::class.java.packageName, TaskNameDescriptor::class.java.simpleName)
            .addImport("ai.grazie.utils.data", "asDataHolder")
            .addImport("kotlinx.serialization.json", "Json.Default")
            .addImport("kotlinx.serialization.json", "JsonObject")

        // The params class is expected in the same model package, under the schema name taken from
        // the spec.
        val paramsDataClass = ClassName(spec.modelPackage, spec.paramsClassName)

        val descriptor = TypeSpec.objectBuilder(descriptorName)
            .addAnnotation(jsExportAnnotation)
            .addSuperinterface(TaskNameDescriptor::class.asClassName())
            .addProperty(
                PropertySpec.builder("name", TaskName::class.asClassName(), KModifier.OVERRIDE)
                    .initializer("TaskName(%S)", spec.taskName)
                    .build()
            ).addFunction(
                FunSpec.builder("createCallData")
                    .returns(TaskCallData::class.asClassName())
                    .addParameter("parameters", paramsDataClass)
                    .addCode(
                        CodeBlock.builder()
                            .addStatement("val jsonElement = Default.encodeToJsonElement(${spec.paramsClassName}.serializer(), parameters)")
                            .addStatement("check(jsonElement is JsonObject) { %S }", "Serialized `${spec.paramsClassName}` is not a JsonObject")
                            .addStatement("return TaskCallData(name, jsonElement.asDataHolder())")
                            .build()
                    )
                    .build()
            )

        result.addType(descriptor.build())

        return result.build()
    }
}
