/*
 * Gives the keys of the three task extensions and reads each one back from a built spec as a
 * String.
 */
package ai.grazie.task.openapi

import io.swagger.v3.oas.models.OpenAPI

/**
 * The spec-level extensions that name a task; OpenApiSchemaBuilder writes them.
 */
object TasksOpenapiExtensions {
    const val NAMESPACE = "x-task-namespace"
    const val TASK_NAME = "x-task-name"
    const val PARAMS_SCHEMA_NAME = "x-task-params-schema-name"

    /**
     * getValue throws NoSuchElementException if the spec lacks the key.
     */
    fun namespace(spec: OpenAPI): String = spec.extensions.getValue(NAMESPACE) as String

    fun taskName(spec: OpenAPI): String = spec.extensions.getValue(TASK_NAME) as String

    fun taskParamsSchemaName(spec: OpenAPI): String = spec.extensions.getValue(PARAMS_SCHEMA_NAME) as String
}
