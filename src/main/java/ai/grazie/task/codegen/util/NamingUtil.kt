/*
 * Turns a file path under a library root into a dotted package name plus an optional version
 * number. packageName takes the path relative to libRoot and rejects any segment that repeats an
 * earlier one as a dash-bounded token. It then camel-cases each segment with a lowercase first
 * letter and splits off a trailing "vN" segment as the version. Failures go through the private
 * check, which prefixes the relative path to the message.
 */
package ai.grazie.task.codegen.util

import ai.grazie.tasks.provider.prompt.velocity.resources.lib.relativeUriString
import java.net.URI
import java.nio.file.Path
import java.util.Locale
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * "my-lib-name" becomes "MyLibName"; empty pieces from doubled dashes add nothing.
 */
fun String.toCamelCase(): String =
    split("-").joinToString("") { it.capitalize() }

fun String.capitalize(): String =
    if (!isEmpty()) {
        val first = this[0]
        (if (first.isLowerCase()) first.titlecase(Locale.getDefault()) else first.toString()) + substring(1)
    }
    else this

fun String.toDecapitalisedCamelCase(): String =
    toCamelCase().let {
        if (!it.isEmpty()) it[0].lowercase() + it.substring(1) else it
    }

/**
 * "foo-bar/baz/v2" yields "fooBar.baz" to 2; a lone "v2" leaves an empty name and fails the
 * malformed check.
 */
fun Path.packageName(libRoot: URI): Pair<String, Int?> =
    libRoot.relativeUriString(this).trim('/').let { trimmed ->
        verifyDomainDuplicates(trimmed.split('/'), this, libRoot)
            .map { it.toDecapitalisedCamelCase() }
    }.also { check(it.isNotEmpty(), this, libRoot) { "empty package name" } }
        .let { parts ->
            val version = parts.last().let { tryReadVersion(it) }
            val packageName = (if (version != null) parts.dropLast(1) else parts).joinToString(".")
            check(packageName.isNotEmpty() && !packageName.startsWith('.') && !packageName.endsWith('.'), this, libRoot) {
                "malformed package name"
            }
            packageName to version
        }

private fun verifyDomainDuplicates(parts: List<String>, location: Path, libRoot: URI): List<String> {
    if (parts.size < 2) return parts

    // Returns the first domain found in this string bounded by '-' or the string ends
    fun String.containsAny(domains: List<String>): String? = domains.firstOrNull { domain ->
        Regex("(^|-)${Regex.escape(domain)}(-|$)").containsMatchIn(this)
    }

    val all = parts.map { it.lowercase() }
    // Each segment is tested only against earlier ones, so "api/core-api" fails but "api/apis"
    // passes.
    for (ix in parts.size - 1 downTo 1) {
        val current = all[ix]
        val domain = current.containsAny(all.subList(0, ix))
        check(domain == null, location, libRoot) { "domain name '$domain' appears in subdomain '$current', please rename it" }
    }

    return parts
}

@OptIn(ExperimentalContracts::class)
private fun check(condition: Boolean, location: Path, libRoot: URI, rawMessage: () -> String) {
    // Lets callers treat condition as true after a normal return.
    contract {
        returns() implies condition
    }
    check(condition) {
        val pkgName = libRoot.relativeUriString(location)
        "[$pkgName]: ${rawMessage()}"
    }
}

private val versionRegex = Regex("^v\\d+$")

fun tryReadVersion(lastPart: String): Int? =
    if (versionRegex.matches(lastPart)) try {
        // Digits too large for Int are caught and give null.
        lastPart.substring(1).toInt()
    }
    catch (_: NumberFormatException) {
        null
    }
    else
        null
