/*
 * Holds the built task specs and the raw bytes of shared files, keyed by their path relative to
 * `_shared`.
 */
package ai.grazie.task.codegen.resources

import io.swagger.v3.oas.models.OpenAPI

class OpenApiLibrary(val specs: List<OpenAPI>, val sharedSchemas: Map<String, ByteArray>)
