package koin.definition

import factory.FactoryDefinition
import module.Module

/**
 * Pairs a module with a factory.
 */
data class KoinDefinition(
    val module: Module,
    val factory: FactoryDefinition<Any?>
)
