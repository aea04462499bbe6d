@file:JvmName("TaskParametersGeneratorKt")

package ai.grazie.task.codegen.kotlin.taskParams

/**
 * Package dots become directories, e.g. ("out", "a.b.c") gives "out/a/b/c".
 */
fun generatedSrcDir(outputDir: String, packagePrefix: String): String =
    "${outputDir}/${packagePrefix.replace('.', '/')}"
