package ai.grazie.task.codegen.kotlin

import ai.grazie.task.openapi.TasksOpenapiExtensions
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.media.Schema

class OpenApiSpec internal constructor(
    private val packagePrefix: String,
    val content: OpenAPI,
) {
    /**
     * For example, prefix "a.b" with namespace "x" gives "a.b.x".
     */
    val modelPackage: String
        get() = packagePrefix + "." + TasksOpenapiExtensions.namespace(content)

    val paramsClassName: String
        get() = TasksOpenapiExtensions.taskParamsSchemaName(content)

    val taskName: String
        get() = TasksOpenapiExtensions.taskName(content)

    /**
     * Expects openapi spec to contain only a single entity to be generated,
     * and that entity to be the params of the task
     */
    fun isEmptyParams(): Boolean {
        val componentSchemas = content.components.schemas
        // Zero or several component schemas make singleOrNull return null, so the result is false.
        val elementaryParameter = componentSchemas.entries.singleOrNull() ?: return false
        return elementaryParameter.key == paramsClassName && elementaryParameter.value.isEmpty()
    }

    /**
     * A schema counts as empty when it has no properties and no oneOf, allOf or anyOf. Null and
     * empty collections count the same.
     */
    private fun Schema<*>.isEmpty(): Boolean {
        return properties.isNullOrEmpty() && oneOf.isNullOrEmpty() && allOf.isNullOrEmpty() && anyOf.isNullOrEmpty()
    }
}
