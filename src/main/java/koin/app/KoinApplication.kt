/*
 * Wraps a Koin container whose only instances come from create(), and loads module lists into it
 * with overriding allowed and no eager instances. When the logger level is INFO or more verbose,
 * it times the load and logs the definition count.
 */
package koin.app

import format.TimeFormat
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.logger.Level
import timing.TimeSourceHolder

class KoinApplication private constructor() {
    private var allowOverride = true
    val koin = Koin()

    private fun loadModules(modules: List<Module>) {
        koin.loadModules(modules, allowOverride, createEagerInstances = false)
    }

    fun close() {
        koin.close()
    }

    fun modules(modules: List<Module>): KoinApplication {
        val logger = koin.logger
        if (logger.level <= Level.INFO) {
            val start = TimeSourceHolder.read()
            loadModules(modules)
            val elapsed = TimeSourceHolder.TimeUnits.elapsedSinceMark(start)
            // The count is the size of the whole registry, so it includes definitions from earlier
            // modules calls.
            val count = koin.instanceRegistry.size()
            logger.log(Level.INFO, "Started $count definitions in ${TimeFormat.format(elapsed)} ms")
        } else {
            loadModules(modules)
        }
        return this
    }

    fun modules(vararg modules: Module): KoinApplication = modules(modules.toList())

    companion object {
        fun create() = KoinApplication()
    }
}
