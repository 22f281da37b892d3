/*
 * Checks the plugin through fabricProject and describe. Each case builds a project in a fresh
 * temporary directory with version 1.0, using the base settings plus extras, and checks only the
 * entries it lists.
 */
package cc.rensarix.gradle.fabric

import org.gradle.api.tasks.AbstractCopyTask
import org.testng.Assert.assertEquals
import org.testng.Assert.assertTrue
import org.testng.annotations.Test
import java.io.File
import kotlin.io.path.createTempDirectory

class FabricPluginTest {
    /**
     * In the last coordinate, fabricKotlinVersion 4 and kotlinVersion 3 join as 4+kotlin.3.
     */
    private val dependencies = "[net.fabricmc:fabric-loader:1, net.fabricmc.fabric-api:fabric-api:2, net.fabricmc:fabric-language-kotlin:4+kotlin.3]"

    /**
     * Extras are appended to these, so a repeated name such as modId=examplemod is set last and
     * wins.
     */
    private val settings = listOf("modId=demo", "minecraftVersion=1.21", "loaderVersion=1", "fabricApiVersion=2",
        "kotlinVersion=3", "fabricKotlinVersion=4")

    private fun assertSetUp(expected: String, vararg extra: String) {
        val setUp = describe(fabricProject(createTempDirectory().toFile(), "1.0", settings + extra))
        val lines = expected.trimIndent().lines()
        // Rebuilds each expected line from its name and the actual value, so unlisted entries go
        // unchecked and an absent name reads as null.
        assertEquals(lines.map { it.substringBefore(": ").let { name -> "$name: ${setUp[name]}" } }, lines)
    }

    /**
     * The expected processResources version 1.0+1.21 is the project version joined to
     * minecraftVersion.
     */
    @Test
    fun `the plugin sets up a plain mod with the defaults`() = assertSetUp("""
        plugins: [org.jetbrains.kotlin.jvm, net.fabricmc.fabric-loom]
        archivesName: demo
        minecraft: [com.mojang:minecraft:1.21]
        implementation: $dependencies
        accessWidener: null
        mods: [demo[main, client]]
        dataGeneration client: true
        targets: [21, 21, 21, JVM_21, JVM_21, JVM_21, 21, 21]
        sourcesJar: true
        publications: [mavenJava=demo from java]
        processResources version: 1.0+1.21
    """)

    @Test
    fun `remapped mod without split environment`() = assertSetUp("""
        plugins: [org.jetbrains.kotlin.jvm, net.fabricmc.fabric-loom-remap]
        mappings: [net.fabricmc:yarn:5]
        implementation: []
        modImplementation: $dependencies
        mods: [demo[main]]
        dataGeneration client: false
    """, "mappings=net.fabricmc:yarn:5", "splitEnvironment=false")

    /**
     * Without data generation the settings object stays unset, so client reads null rather than
     * the false of the remapped case.
     */
    @Test
    fun `data generation off`() = assertSetUp("dataGeneration client: null", "dataGeneration=false")

    @Test
    fun `the sample mod's licence, fabric mod json and access widener`() {
        val dir = createTempDirectory().toFile()
        File("example").copyRecursively(dir)
        val project = fabricProject(dir, "1.0", settings + "modId=examplemod")
        // Task actions cannot run here: their copy specs are run instead.
        project.copy {
            // Merges the jar and processResources specs into one copy into dir, which writes the
            // files read back below.
            with(*listOf("jar", "processResources").map { (project.tasks.getByName(it) as AbstractCopyTask).rootSpec }.toTypedArray())
            into(dir)
        }
        assertEquals(dir.resolve("LICENSE_examplemod").readText(), dir.resolve("LICENSE").readText())
        assertTrue("\"1.0+1.21\"" in dir.resolve("fabric.mod.json").readText())
        assertEquals(describe(project)["accessWidener"].toString(), "$dir/src/main/resources/examplemod.accesswidener")
    }

    /**
     * Only modId is given, so evaluation must fail with a message naming minecraftVersion.
     */
    @Test(expectedExceptions = [IllegalStateException::class], expectedExceptionsMessageRegExp = ".*'minecraftVersion'.*")
    fun `a missing setting fails naming it`() {
        fabricProject(createTempDirectory().toFile(), "1.0", listOf("modId=demo"))
    }
}
