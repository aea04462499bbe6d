/*
 * Writes the tasks library as OpenAPI YAML. main parses the arguments and builds a walker. run
 * builds the library, writes each spec to <output>/openapi/<taskName>.yaml and copies shared files
 * unchanged under openapi/_shared, the layout that the rebased root-relative refs expect.
 */
package ai.grazie.task.codegen.resources

import ai.grazie.task.openapi.TasksOpenapiExtensions
import ai.grazie.tasks.provider.prompt.velocity.resources.lib.VelocityLibraryWalker
import io.swagger.v3.core.util.Yaml31
import io.swagger.v3.oas.models.OpenAPI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

object ResourcesGenerator {
    @JvmStatic
    fun main(args: Array<String>) {
        val (targetDir, tasksLibrary) = parseArgs(args)
        val libraryWalker = VelocityLibraryWalker.create(tasksLibrary)
        run(targetDir, libraryWalker)
    }

    /**
     * Without a walker, the library is read from the classpath.
     */
    fun run(outputDir: String, lib: VelocityLibraryWalker = VelocityLibraryWalker.Classpath()) {
        val library = OpenApiSchemaBuilder(lib).build()
        val outputPath = "$outputDir/openapi"

        library.specs.forEach { spec ->
            writeSchema(outputPath, spec)
        }

        library.sharedSchemas.forEach { (filename, body) ->
            val target = Path.of("$outputPath/_shared/$filename")
            Files.createDirectories(target.parent)

            Files.write(target, body)
        }
    }

    private fun writeSchema(outputPath: String, spec: OpenAPI) {
        val path = Paths.get("$outputPath/${TasksOpenapiExtensions.taskName(spec)}.yaml")
        Files.createDirectories(path.parent)

        val yaml = Yaml31.pretty(spec)
        Files.write(path, yaml.toByteArray())
    }

    private fun parseArgs(args: Array<String>): GeneratorParams {
        // Arguments come as flag and value pairs, so only 2 or 4 entries are accepted.
        require(args.size == 2 || args.size == 4) {
            "Resources generator accepts 2 argument: `output` directory (required), `tasksLibrary` directory (optional, uses classpath by default)"
        }

        val argsMap = HashMap<String, String>()
        // Pairs args[i] with args[i + 1]; a repeated flag keeps its last value, and unknown flags
        // are ignored.
        for (i in 0..< (args.size - 1) step 2) {
            argsMap[args[i]] = args[i + 1]
        }

        val outputPath = argsMap["-output"] ?: throw IllegalArgumentException("Missing target output path")
        val tasksLibraryPath = argsMap["-tasksLibrary"]?.let {
            Path.of(it).toAbsolutePath()
        }

        return GeneratorParams(
            outputDir = outputPath.removeSuffix("/"),
            tasksLibraryPath = tasksLibraryPath
        )
    }

    private data class GeneratorParams(val outputDir: String, val tasksLibraryPath: Path?)
}
