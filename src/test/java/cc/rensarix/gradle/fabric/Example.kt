/*
 * Builds a Gradle test project with the fabric plugin applied, fills the `fabric` extension from
 * name=value strings and fires its after-evaluate listeners by hand. describe then reads the
 * resulting setup back as a name-to-value map, which main prints and the tests compare with
 * expected text.
 */
package cc.rensarix.gradle.fabric

import net.fabricmc.loom.api.LoomGradleExtensionAPI
import net.fabricmc.loom.api.fabricapi.FabricApiExtension
import org.codehaus.groovy.runtime.InvokerHelper
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.plugins.BasePluginExtension
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.internal.publication.MavenPublicationInternal
import org.gradle.api.tasks.compile.JavaCompile
import org.gradle.kotlin.dsl.the
import org.gradle.kotlin.dsl.withType
import org.gradle.testfixtures.ProjectBuilder
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile
import java.io.File
import kotlin.system.exitProcess

// Plays Gradle for the mod in `dir`, with the `fabric` values given as name=value.
fun fabricProject(dir: File, version: String, settings: List<String>): Project {
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    project.pluginManager.apply("maven-publish")
    project.pluginManager.apply("cc.rensarix.gradle.fabric")
    project.version = version
    // The limit of 2 keeps any later = inside the value; an entry with no = gives one element, and
    // destructuring `value` throws.
    for ((name, value) in settings.map { it.split("=", limit = 2) })
        // Groovy sets the property by name, so the name must match one on FabricExtension;
        // "splitEnvironment=false" sets Boolean false, while "mappings=net.fabricmc:yarn:5" stays
        // a string.
        InvokerHelper.setProperty(project.the<FabricExtension>(), name, value.toBooleanStrictOrNull() ?: value)
    (project as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(project, project.state)
    return project
}

fun describe(p: Project): Map<String, Any?> {
    val loom = p.the<LoomGradleExtensionAPI>()
    return mapOf(
        "plugins" to listOf("org.jetbrains.kotlin.jvm", "net.fabricmc.fabric-loom", "net.fabricmc.fabric-loom-remap").filter(p.pluginManager::hasPlugin),
        "version" to p.version,
        "archivesName" to p.the<BasePluginExtension>().archivesName.get(),
    ) + listOf("minecraft", "mappings", "implementation", "modImplementation").associateWith {
        // A configuration that does not exist gives null, not an empty list.
        p.configurations.findByName(it)?.dependencies?.map { d -> "${d.group}:${d.name}:${d.version}" }
    } + mapOf(
        "accessWidener" to loom.accessWidenerPath.orNull,
        "mods" to loom.mods.map { it.name + it.sourceSets },
        "dataGeneration client" to p.the<FabricApiExtension>().dataGeneration?.client?.orNull,
        "targets" to p.tasks.withType<JavaCompile>().map { it.options.release.get() } + p.tasks.withType<KotlinCompile>()
            .map { it.compilerOptions.jvmTarget.get() } + p.the<JavaPluginExtension>().run { listOf(sourceCompatibility, targetCompatibility) },
        "sourcesJar" to (p.tasks.findByName("sourcesJar") != null),
        "publications" to p.the<PublishingExtension>().publications.map {
            (it as MavenPublicationInternal).run { "$name=$artifactId from ${component.orNull?.name}" }
        },
        "processResources version" to p.tasks.getByName("processResources").inputs.properties["version"],
    )
}

fun main(args: Array<String>) {
    // args are the directory, the version, then the settings; an Exception prints its message and
    // exits with 1 instead of 0.
    exitProcess(try {
        describe(fabricProject(File(args[0]), args[1], args.drop(2))).forEach { (name, value) -> println("$name: $value") }
        0
    } catch (e: Exception) {
        println(e.message)
        1
    })
}
