package ai.grazie.task.openapi

import io.swagger.v3.core.util.Yaml31
import io.swagger.v3.oas.models.OpenAPI
import java.io.File

sealed interface TasksOpenApiLibrary {
    /**
     * Each spec's file location with its content.
     */
    fun read(): List<Pair<String, OpenAPI>>

    /**
     * The `*.yaml` files directly in [path], in name order; `_shared/` holds only what they refer to.
     */
    class Local(private val path: String) : TasksOpenApiLibrary {
        override fun read(): List<Pair<String, OpenAPI>> =
            File(path).listFiles { f -> f.isFile && f.extension == "yaml" }!!
                .sortedBy { it.name }
                .map { it.path to Yaml31.mapper().readValue(it, OpenAPI::class.java) }
    }
}
