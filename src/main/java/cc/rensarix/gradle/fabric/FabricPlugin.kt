/*
 * Registers the `fabric` extension from FabricExtension, passing it the project, when the plugin
 * is applied.
 */
package cc.rensarix.gradle.fabric

import org.gradle.api.Plugin
import org.gradle.api.Project

class FabricPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        project.extensions.create("fabric", FabricExtension::class.java, project)
    }
}
