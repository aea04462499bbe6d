/*
 * Runs each generator's main entry end to end on src/test/resources/tasks, writing into a
 * temporary folder and checking the text it writes. The third test feeds ResourcesGenerator's
 * specs into GeneratorMain, and the last one pins the messages given for bad command lines.
 */
package ai.grazie.task.codegen

import ai.grazie.task.codegen.kotlin.GeneratorMain
import ai.grazie.task.codegen.resources.ResourcesGenerator
import ai.grazie.task.codegen.velocity.resources.VelocityResourcesGenerator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File

class GeneratorsTest {
    /**
     * JUnit sets a fresh temporary folder before each test, so no output carries over from one
     * test to the next.
     */
    @TempDir
    lateinit var dir: File

    private fun read(path: String) = File(dir, path).readText()

    @Test
    fun `ResourcesGenerator writes a spec per task from a library folder`() {
        ResourcesGenerator.main(arrayOf("-output", dir.path, "-tasksLibrary", "src/test/resources/tasks"))

        // There is one spec per params.yaml, named by its folder path joined with dashes; the
        // filter drops the _shared folder listed beside the specs.
        assertEquals(
            listOf("assistant-reply.yaml", "code-explain-v2.yaml", "code-ping.yaml"),
            File(dir, "openapi").list()!!.filter { it.endsWith(".yaml") }.sorted()
        )
        val explain = read("openapi/code-explain-v2.yaml")
        // The trailing v2 folder gives the .v2 namespace, the V2 in the schema name and info
        // version 2.
        assertTrue("x-task-namespace: code.explain.v2" in explain, explain)
        assertTrue("x-task-name: code-explain-v2" in explain, explain)
        assertTrue("x-task-params-schema-name: CodeExplainV2Params" in explain, explain)
        assertTrue("version: \"2\"" in explain, explain)
        val reply = read("openapi/assistant-reply.yaml")
        // The ref is rebased onto the library root, so it resolves to the _shared folder written
        // next to the spec.
        assertTrue("\$ref: _shared/chat.yaml#/components/schemas/TasksChat" in reply, reply)
        assertEquals(File("src/test/resources/tasks/_shared/chat.yaml").readText(), read("openapi/_shared/chat.yaml"))
    }

    @Test
    fun `VelocityResourcesGenerator reads the library from the classpath`() {
        VelocityResourcesGenerator.main(arrayOf("-o", "${dir.path}/"))

        assertTrue("x-task-namespace: code.ping" in read("openapi/code-ping.yaml"))
        assertTrue(File(dir, "openapi/_shared/chat.yaml").isFile)
    }

    @Test
    fun `GeneratorMain writes parameter classes and task descriptors`() {
        ResourcesGenerator.main(arrayOf("-output", "${dir.path}/res", "-tasksLibrary", "src/test/resources/tasks"))
        // GeneratorMain reads the specs just written under res, so this call must come second.
        GeneratorMain.main(arrayOf("-package", "org.example.tasks", "-output", "${dir.path}/out/", "-resourcesDir", "${dir.path}/res/"))

        val pkg = "out/org/example/tasks"
        assertTrue("val code: kotlin.String" in read("$pkg/code/explain/v2/CodeExplainV2Params.kt"))
        assertTrue("TaskName(\"code-explain-v2\")" in read("$pkg/code/explain/v2/CodeExplainV2TaskDescriptor.kt"))
        assertTrue("class CodePingParams()" in read("$pkg/code/ping/CodePingParams.kt"))
        // The shared chat schema maps onto the model library class, not onto a generated one.
        assertTrue("val chat: ai.grazie.model.task.library.v2.chat.TasksChat" in read("$pkg/assistant/reply/AssistantReplyParams.kt"))
        assertTrue(File(dir, "$pkg/assistant/reply/AssistantReplyTaskDescriptor.kt").isFile)
    }

    @Test
    fun `bad usage ends with the argument parsers' messages`() {
        // A trailing flag with no value makes three arguments, which fails the count check first.
        val count = assertThrows<IllegalArgumentException> { ResourcesGenerator.main(arrayOf("-tasksLibrary", "x", "-output")) }
        assertTrue(count.message!!.startsWith("Resources generator accepts 2 argument"))
        val output = assertThrows<IllegalArgumentException> { ResourcesGenerator.main(arrayOf("-tasksLibrary", "x")) }
        assertEquals("Missing target output path", output.message)
        val flag = assertThrows<IllegalArgumentException> {
            // -resources is not the expected -resourcesDir, so the resources directory counts as
            // missing.
            GeneratorMain.main(arrayOf("-package", "p", "-output", "o", "-resources", "r"))
        }
        assertEquals("Missing resources directory path", flag.message)
    }
}
