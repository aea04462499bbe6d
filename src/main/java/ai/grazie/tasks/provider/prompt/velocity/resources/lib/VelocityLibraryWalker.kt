package ai.grazie.tasks.provider.prompt.velocity.resources.lib

import java.net.URI
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path

/**
 * A tasks library: its root folder and the files below it.
 */
sealed class VelocityLibraryWalker {
    abstract val root: Path

    /**
     * The regular files below the root, in path order.
     */
    fun files(): List<Path> = Files.walk(root).use { paths -> paths.filter { Files.isRegularFile(it) }.sorted().toList() }

    class Relative(override val root: Path) : VelocityLibraryWalker()

    /**
     * The folder `tasks/` on the classpath, in a directory or inside a jar.
     */
    class Classpath : VelocityLibraryWalker() {
        override val root: Path = checkNotNull(javaClass.classLoader.getResource("tasks")) {
            "No tasks library found on the classpath"
        }.toURI().let { uri ->
            // A jar entry is reachable as a Path only once the jar is open as a zip file system.
            if (uri.scheme == "jar") runCatching { FileSystems.newFileSystem(uri, emptyMap<String, Any>()) }
            Path.of(uri)
        }
    }

    companion object {
        fun create(root: Path?): VelocityLibraryWalker = root?.let { Relative(it) } ?: Classpath()
    }
}

/**
 * The location's URI less this root URI: root `file:///lib/` and `/lib/code/v2` give `code/v2/`.
 */
fun URI.relativeUriString(location: Path): String = location.toUri().toString().removePrefix(toString())
