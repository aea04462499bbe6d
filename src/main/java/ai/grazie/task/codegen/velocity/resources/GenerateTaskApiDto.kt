/*
 * Command-line command that reads an output directory and an optional tasks library directory,
 * then hands both to VelocityResourcesGenerator.run. Clikt fills the options before it calls run,
 * so the option values are read only there.
 */
package ai.grazie.task.codegen.velocity.resources

import ai.grazie.tasks.provider.prompt.velocity.resources.lib.VelocityLibraryWalker
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.convert
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.path

internal class GenerateTaskApiDto : CliktCommand() {
    /**
     * Trims blanks and a trailing slash: " /out/ " becomes "/out".
     */
    val outputPath by option("-o", "-output", help = "Output directory").convert { it.trim().removeSuffix("/") }.required()
    /**
     * Null when -l is omitted; otherwise an existing readable directory made absolute, so later
     * use does not depend on the working directory.
     */
    val tasksLibraryPath by option(
        "-l",
        "-tasksLibrary",
        help = "Tasks library resources directory. Optional, classpath is used by default"
    ).path(mustExist = true, canBeFile = false, canBeDir = true, mustBeReadable = true).convert { it.toAbsolutePath() }

    override fun run() {
        VelocityResourcesGenerator.run(outputPath, VelocityLibraryWalker.create(tasksLibraryPath))
    }
}
