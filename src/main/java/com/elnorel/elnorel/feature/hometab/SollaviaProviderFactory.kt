/*
 * Resolves a SollaviaProvider from the Koin root scope on each invoke, forwarding the stored
 * qualifier and parameter definition.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.integration.SollaviaProvider
import org.koin.core.component.KoinComponent
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SollaviaProviderFactory(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<SollaviaProvider> {
    /**
     * Parameters are supplied as a definition and are only evaluated when Koin builds the
     * instance.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): SollaviaProvider =
        koinComponent.getKoin().scopeRegistry.rootScope.get(SollaviaProvider::class, this.qualifier, this.parameters)
}
