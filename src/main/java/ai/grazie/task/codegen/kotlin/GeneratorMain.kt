/*
 * Command-line entry point for code generation. It first parses three flag/value pairs into
 * GeneratorParams. It then runs TaskParametersGenerator against the local openapi directory, whose
 * run() returns a list of OpenApiSpec. Those specs are handed to TaskDescriptorGenerator, which
 * writes into the same output path.
 */
package ai.grazie.task.codegen.kotlin

import ai.grazie.task.codegen.kotlin.taskCall.TaskDescriptorGenerator
import ai.grazie.task.codegen.kotlin.taskParams.TaskParametersGenerator
import ai.grazie.task.openapi.TasksOpenApiLibrary

object GeneratorMain {
    private data class GeneratorParams (
        val packageName: String,
        val outputPath: String,
        val openapiPath: String,
    )

    @JvmStatic
    fun main(args: Array<String>) {
        val params = parseArgs(args)
        val specs = TaskParametersGenerator(
            params.outputPath,
            params.packageName,
            TasksOpenApiLibrary.Local(params.openapiPath)
        ).run()

        /**
         * This step has to come after the parameters step, because TaskDescriptorGenerator fails
         * unless each spec's package directory already exists.
         */
        TaskDescriptorGenerator().run(specs, params.outputPath)
    }

    private fun parseArgs(args: Array<out String>): GeneratorParams {
        require(args.size == 6) { "Generator requires 3 arguments: `package` name, `output` directory and `resourcesDir`" }

        val argsMap = mutableMapOf<String, String>()
        // Even indices are flags and odd indices are their values, as in [-package, a.b, -output,
        // out, -resourcesDir, res]. A repeated flag keeps its last value, and an unknown flag
        // leaves a required one absent, so requireNotNull throws.
        for (i in 0 ..< args.size step 2) {
            argsMap[args[i]] = args[i+1]
        }

        // A trailing slash is dropped, so "/res/" and "/res" both become "/res/openapi".
        return GeneratorParams(
            requireNotNull(argsMap["-package"]) { "Missing target package name" },
            requireNotNull(argsMap["-output"]) { "Missing target output path" }.removeSuffix("/"),
            requireNotNull(argsMap["-resourcesDir"]) { "Missing resources directory path" }.removeSuffix("/") + "/openapi",
        )
    }
}
