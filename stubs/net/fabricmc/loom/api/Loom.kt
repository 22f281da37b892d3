// Stand-in for Fabric Loom (no registry here serves it): its two plugin ids and what FabricExtension calls.
package net.fabricmc.loom.api

import net.fabricmc.loom.api.fabricapi.FabricApiExtension
import org.gradle.api.Action
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.tasks.SourceSetContainer
import org.gradle.kotlin.dsl.the

open class LoomPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        // Only the minecraft configuration is created and no Java plugin is applied here, whereas
        // Fabric Loom applies Gradle's Java plugin and creates many more configurations.
        project.configurations.create("minecraft")
        project.extensions.create("loom", LoomGradleExtensionAPI::class.java, project)
        project.extensions.create("fabricApi", FabricApiExtension::class.java, project.objects)
    }
}

class RemapLoomPlugin : LoomPlugin() {
    override fun apply(project: Project) {
        super.apply(project)
        project.configurations.create("mappings")
        project.configurations.create("modImplementation")
    }
}

abstract class LoomGradleExtensionAPI(private val project: Project) {
    abstract val accessWidenerPath: RegularFileProperty
    val mods = project.container(ModSettings::class.java) { ModSettings(it) }

    fun splitEnvironmentSourceSets() = project.the<SourceSetContainer>().create("client")

    fun mods(action: Action<NamedDomainObjectContainer<ModSettings>>) = action.execute(mods)

    inner class ModSettings(val name: String) {
        val sourceSets = mutableListOf<String>()

        fun sourceSet(name: String) {
            sourceSets += project.the<SourceSetContainer>().getByName(name).name
        }
    }
}
