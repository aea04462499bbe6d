/*
 * main parses arguments through GenerateTaskApiDto, whose run calls back into run here; run
 * forwards the output directory and walker to ResourcesGenerator.
 */
package ai.grazie.task.codegen.velocity.resources

import ai.grazie.task.codegen.resources.ResourcesGenerator
import ai.grazie.tasks.provider.prompt.velocity.resources.lib.VelocityLibraryWalker

object VelocityResourcesGenerator {
    @JvmStatic
    fun main(args: Array<String>) {
        GenerateTaskApiDto().main(args)
    }

    fun run(outputDir: String, walker: VelocityLibraryWalker = VelocityLibraryWalker.Classpath()) {
        ResourcesGenerator.run(outputDir, walker)
    }
}
