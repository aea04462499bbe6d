/*
 * Turns a tasks library on disk into OpenAPI documents. build splits the walker's files into those
 * under `_shared`, kept as raw bytes, and task files, of which each params.yaml becomes one spec.
 * spec parses the params schema, rewrites its file refs through visit and rebase so they resolve
 * from the library root, and wraps it with title, version and task extensions.
 */
package ai.grazie.task.codegen.resources

import ai.grazie.task.codegen.util.packageName
import ai.grazie.task.codegen.util.toCamelCase
import ai.grazie.task.openapi.TasksOpenapiExtensions
import ai.grazie.tasks.provider.prompt.velocity.resources.lib.VelocityLibraryWalker
import io.swagger.v3.core.util.Yaml31
import io.swagger.v3.oas.models.Components
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.Paths
import io.swagger.v3.oas.models.info.Info
import io.swagger.v3.oas.models.media.Schema
import java.nio.file.Files
import java.nio.file.Path

/**
 * Reads a tasks library: one OpenAPI spec per folder holding a params.yaml, and the files under
 * `_shared` as they are.
 */
class OpenApiSchemaBuilder(private val lib: VelocityLibraryWalker) {
    private val sharedDir = lib.root.resolve("_shared")

    fun build(): OpenApiLibrary {
        // Path.startsWith matches whole name elements, so a sibling folder such as `_sharedX` is
        // not counted as shared.
        val (shared, tasks) = lib.files().partition { it.startsWith(sharedDir) }
        return OpenApiLibrary(
            tasks.filter { it.fileName.toString() == "params.yaml" }.map { spec(it) },
            shared.associate { sharedDir.relativize(it).joinToString("/") to Files.readAllBytes(it) },
        )
    }

    private fun spec(paramsFile: Path): OpenAPI {
        val location = paramsFile.parent
        val (packageName, version) = location.packageName(lib.root.toUri())
        // For example, the folder root/chat/summarize yields the task name "chat-summarize".
        val taskName = lib.root.relativize(location).joinToString("-")
        val paramsSchemaName = taskName.toCamelCase() + "Params"

        val params = Yaml31.mapper().readValue(Files.readAllBytes(paramsFile), Schema::class.java)
        // Every nested schema carrying a `$ref` is rewritten in place; the lambda ignores path and
        // topLevel.
        visit(params, { schema, _, _ -> schema.`$ref`?.let { schema.`$ref` = rebase(it, location) } }, topLevel = true)

        // A folder without a version gets info version 1, while its namespace gets no ".v" suffix.
        return OpenAPI()
            .info(Info().title(taskName).version((version ?: 1).toString()))
            .paths(Paths())
            .components(Components().addSchemas(paramsSchemaName, params))
            .extensions(
                mapOf(
                    TasksOpenapiExtensions.NAMESPACE to packageName + (version?.let { ".v$it" } ?: ""),
                    TasksOpenapiExtensions.TASK_NAME to taskName,
                    TasksOpenapiExtensions.PARAMS_SCHEMA_NAME to paramsSchemaName,
                )
            )
    }

    /**
     * A ref to another file, relative to the task folder, becomes relative to the library root,
     * where the written spec has `_shared` beside it. Refs within the document stay.
     */
    private fun rebase(ref: String, location: Path): String {
        // Trace: with location root/chat/summarize and ref "../../_shared/c.yaml#/Foo", the file
        // part normalizes to root/_shared/c.yaml, which gives "_shared/c.yaml#/Foo".
        if (ref.startsWith("#")) return ref
        val file = ref.substringBefore('#')
        return lib.root.relativize(location.resolve(file).normalize()).joinToString("/") + ref.removePrefix(file)
    }
}

/**
 * A null base means the root, so (null, "a") gives "a" and ("a", "items") gives "a.items".
 */
private fun appendPath(base: String?, path: String): String {
    if (base != null)
        return "$base.$path"
    return path
}

/**
 * Depth-first and pre-order: a schema is processed before its properties, items and oneOf, anyOf
 * and allOf members. topLevel is true only for the caller's first call, since recursive calls use
 * the default.
 */
private fun visit(
    schema: Schema<*>,
    process: (schema: Schema<*>, path: String?, topLevel: Boolean) -> Unit,
    path: String? = null,
    topLevel: Boolean = false
) {
    process(schema, path, topLevel)
    schema.properties?.forEach { (prop, propSchema) -> visit(propSchema, process, appendPath(path, prop)) }
    schema.items?.let { visit(it, process, appendPath(path, "items")) }
    schema.oneOf?.forEach { visit(it, process, appendPath(path, "oneOf")) }
    schema.anyOf?.forEach { visit(it, process, appendPath(path, "anyOf")) }
    schema.allOf?.forEach { visit(it, process, appendPath(path, "allOf")) }
}
