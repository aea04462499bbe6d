/*
 * Checks how packageName turns a folder below the library root into a package name and an optional
 * version, and which folder names it rejects.
 */
package ai.grazie.task.codegen

import ai.grazie.task.codegen.util.packageName
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Path

class NamingUtilTest {
    private val root = Path.of("/lib").toUri()

    @Test
    fun `a trailing version is split off and parts become camel case`() {
        // A last part v2 splits off as version 2 and explain-more becomes explainMore, while v2x
        // is not a version.
        assertEquals("code.explainMore" to 2, Path.of("/lib/code/explain-more/v2").packageName(root))
        assertEquals("code.v2x" to null, Path.of("/lib/code/v2x").packageName(root))
        assertThrows<IllegalStateException> { Path.of("/lib").packageName(root) }
        assertThrows<IllegalStateException> { Path.of("/lib/v2").packageName(root) }
    }

    @Test
    fun `a domain repeated as a word of a subdomain fails`() {
        // The check ignores case and splits subdomains on dashes, so codereview passes.
        val e = assertThrows<IllegalStateException> { Path.of("/lib/code/Code-review").packageName(root) }
        assertTrue("domain name 'code' appears in subdomain 'code-review'" in e.message!!, e.message)
        assertThrows<IllegalStateException> { Path.of("/lib/code/codex-code").packageName(root) }
        assertEquals("code.codereview" to null, Path.of("/lib/code/codereview").packageName(root))
    }
}
