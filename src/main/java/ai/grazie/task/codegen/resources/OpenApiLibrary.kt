package ai.grazie.task.codegen.resources

import io.swagger.v3.oas.models.OpenAPI

/**
 * sharedSchemas maps a file name under "_shared" to the raw bytes written to it unchanged.
 */
public class OpenApiLibrary(public val specs: List<OpenAPI>, public val sharedSchemas: Map<String, ByteArray>)
