// Stand-in for Gradle's Kotlin DSL helpers (no registry here serves them) that FabricExtension calls.
package org.gradle.kotlin.dsl

import org.gradle.api.*
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.tasks.TaskContainer

inline fun <reified T : Any> ExtensionContainer.configure(action: Action<T>) = configure(T::class.java, action)

inline fun <reified U : Any> PolymorphicDomainObjectContainer<in U>.create(name: String, action: Action<U>) =
    create(name, U::class.java, action)

/**
 * The action gets the plain DependencyHandler, whereas the Kotlin DSL's block runs on a
 * DependencyHandlerScope.
 */
fun Project.dependencies(action: Action<DependencyHandler>) = action.execute(dependencies)

inline fun <reified T : Task> TaskContainer.named(name: String, action: Action<T>) = named(name, T::class.java, action)

inline fun <reified T : Any> Project.the(): T = extensions.getByType(T::class.java)

inline fun <reified S : Any> DomainObjectCollection<in S>.withType() = withType(S::class.java)
