/*
 * Resolves a DoorLogRepository from the Koin root scope on each invoke, passing the captured
 * qualifier and parameter definition.
 */
package com.elnorel.elnorel.feature.hometab

import network2.DoorLogRepository
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ServiceFactory(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<DoorLogRepository> {
    /**
     * The Koin definition decides whether repeated invokes return one shared instance or a new
     * one.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): DoorLogRepository =
        koinComponent.getKoin().scopeRegistry.rootScope.get(DoorLogRepository::class, this.qualifier, this.parameters)
}
