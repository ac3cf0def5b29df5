package koin.definition

import org.koin.core.instance.InstanceFactory
import org.koin.core.module.Module

/**
 * Pairs a module with a factory.
 */
data class KoinDefinition(
    val module: Module,
    val factory: InstanceFactory<Any?>
)
