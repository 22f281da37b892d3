// Stand-in for Fabric Loom's Fabric API extension.
package net.fabricmc.loom.api.fabricapi

import org.gradle.api.Action
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.Property

open class FabricApiExtension(private val objects: ObjectFactory) {
    var dataGeneration: DataGenerationSettings? = null

    fun configureDataGeneration(action: Action<DataGenerationSettings>) {
        // This only stores the settings; Loom's own method also sets up a data generation run.
        dataGeneration = objects.newInstance(DataGenerationSettings::class.java).also(action::execute)
    }
}

interface DataGenerationSettings {
    val client: Property<Boolean>
}
