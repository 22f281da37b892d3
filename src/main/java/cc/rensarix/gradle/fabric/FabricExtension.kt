/*
 * Configures a Fabric mod build from a few properties set in the build script. The constructor
 * applies the Kotlin JVM plugin right away and defers everything else to afterEvaluate, so the
 * properties can be read with get(). Inside that callback, the presence of mappings picks the Loom
 * plugin id and the configuration used for mod dependencies. modId, the version properties and the
 * two flags then drive archive naming, publication, Loom mod setup, data generation and resource
 * expansion. Java and Kotlin are both set to target JVM 21.
 */
package cc.rensarix.gradle.fabric

import net.fabricmc.loom.api.LoomGradleExtensionAPI
import net.fabricmc.loom.api.fabricapi.FabricApiExtension
import org.gradle.api.JavaVersion
import org.gradle.api.Project
import org.gradle.api.plugins.BasePluginExtension
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.provider.Property
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication
import org.gradle.api.tasks.compile.JavaCompile
import org.gradle.jvm.tasks.Jar
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.create
import org.gradle.kotlin.dsl.dependencies
import org.gradle.kotlin.dsl.named
import org.gradle.kotlin.dsl.the
import org.gradle.kotlin.dsl.withType
import org.gradle.language.jvm.tasks.ProcessResources
import org.jetbrains.kotlin.gradle.dsl.JvmTarget
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile

abstract class FabricExtension(val project: Project) {

    /**
     * modId names the archive, the publication artifactId, the Loom mod, the access widener file
     * and the LICENSE copy inside the jar.
     */
    abstract val modId: Property<String>
    abstract val minecraftVersion: Property<String>
    abstract val loaderVersion: Property<String>
    abstract val fabricApiVersion: Property<String>
    abstract val kotlinVersion: Property<String>
    abstract val fabricKotlinVersion: Property<String>
    /**
     * Only whether mappings has a value matters for choosing the plugin; its value is added as the
     * mappings dependency.
     */
    abstract val mappings: Property<String>
    abstract val splitEnvironment: Property<Boolean>
    abstract val dataGeneration: Property<Boolean>

    /**
     * Both flags default to true unless the build script sets them.
     */
    init {
        splitEnvironment.convention(true)
        dataGeneration.convention(true)

        project.pluginManager.apply("org.jetbrains.kotlin.jvm")

        // Any property read here with get() that was never set makes configuration fail at that
        // call.
        project.afterEvaluate {
            // Explicit mappings switch to the remapping variant of Loom.
            val remap = mappings.isPresent
            val fabricLoomId = if (remap) "net.fabricmc.fabric-loom-remap" else "net.fabricmc.fabric-loom"
            // With mappings set, the loader, Fabric API and Kotlin adapter all go into
            // modImplementation; without them, into implementation.
            val fabricLoomModDependency = if (remap) "modImplementation" else "implementation"

            project.pluginManager.apply(fabricLoomId)

            project.extensions.configure<BasePluginExtension> {
                archivesName.set(modId)
            }

            // This runs before processResources is configured, so fabric.mod.json receives the
            // version with the Minecraft suffix.
            project.version = "${project.version}+${minecraftVersion.get()}"

            // withPlugin runs once the plugin is applied, and Loom was applied just above.
            project.pluginManager.withPlugin(fabricLoomId) {
                project.dependencies {
                    add("minecraft", "com.mojang:minecraft:${minecraftVersion.get()}")

                    if (remap) {
                        add("mappings", mappings.get())
                    }
                }
            }

            // The publication is only created if the publishing plugin is applied.
            project.pluginManager.withPlugin("publishing") {
                project.extensions.configure<PublishingExtension> {
                    publications {
                        create<MavenPublication>("mavenJava") {
                            artifactId = modId.get()
                            from(components.findByName("java"))
                        }
                    }
                }
            }

            project.dependencies {
                add(fabricLoomModDependency, "net.fabricmc:fabric-loader:${loaderVersion.get()}")
                add(fabricLoomModDependency, "net.fabricmc.fabric-api:fabric-api:${fabricApiVersion.get()}")
                // The Kotlin adapter coordinate joins fabricKotlinVersion and kotlinVersion with
                // "+kotlin.".
                add(
                    fabricLoomModDependency,
                    "net.fabricmc:fabric-language-kotlin:${fabricKotlinVersion.get()}+kotlin.${kotlinVersion.get()}",
                )
            }

            project.extensions.configure<LoomGradleExtensionAPI> {
                // The access widener is only set when src/main/resources/<modId>.accesswidener
                // exists.
                val file = project.file("src/main/resources/${modId.get()}.accesswidener")
                if (file.exists()) {
                    accessWidenerPath.set(file)
                }

                if (splitEnvironment.get()) {
                    splitEnvironmentSourceSets()
                }

                mods {
                    create(modId.get()) {
                        sourceSet("main")

                        // The client source set is only added to the mod when split source sets
                        // were created above.
                        if (splitEnvironment.get())
                            sourceSet("client")
                    }
                }
            }

            if (dataGeneration.get()) {
                project.the<FabricApiExtension>().configureDataGeneration {
                    // Passing the provider ties the data generation client flag to
                    // splitEnvironment.
                    client.set(splitEnvironment)
                }
            }

            project.tasks.named<ProcessResources>("processResources") {
                // Declaring the version as an input reruns the task when the version changes.
                inputs.property("version", project.version)
                filesMatching("fabric.mod.json") {
                    expand(mapOf("version" to project.version))
                }
            }

            project.tasks.withType<JavaCompile>().configureEach {
                options.release.set(21)
            }

            project.tasks.withType<KotlinCompile>().configureEach {
                compilerOptions {
                    jvmTarget.set(JvmTarget.JVM_21)
                }
            }

            project.extensions.configure<JavaPluginExtension> {
                withSourcesJar()

                sourceCompatibility = JavaVersion.VERSION_21
                targetCompatibility = JavaVersion.VERSION_21
            }

            project.tasks.named<Jar>("jar") {
                // The license is stored as LICENSE_ followed by modId, giving each mod's license
                // its own name inside the jar.
                from("LICENSE") {
                    rename {
                        "${it}_${modId.get()}"
                    }
                }
            }
        }
    }

}
