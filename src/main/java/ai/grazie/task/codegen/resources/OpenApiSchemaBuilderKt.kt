@file:JvmName("OpenApiSchemaBuilderKt")

package ai.grazie.task.codegen.resources

import io.swagger.v3.oas.models.media.Schema

/**
 * e.g. (null, "a") gives "a", and ("a", "b") gives "a.b".
 */
private fun appendPath(base: String?, path: String): String {
    if (base != null)
        return "$base.$path"
    return path
}

/**
 * Pre-order walk: a schema is processed before its children. Only the root call can pass topLevel
 * true; nested calls use false. All branches of one combinator share a single path segment.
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
