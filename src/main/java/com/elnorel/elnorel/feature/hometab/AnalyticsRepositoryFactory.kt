/*
 * Resolves an AnalyticsRepository lazily: each invoke asks the Koin root scope for that type,
 * passing along the qualifier and parameter definition captured at construction.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.data.repository.AnalyticsRepository
import org.koin.core.component.KoinComponent
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class AnalyticsRepositoryFactory(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<AnalyticsRepository> {
    /**
     * The lookup goes straight to the root scope, so fragment or activity scopes are never
     * consulted.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): AnalyticsRepository =
        koinComponent.getKoin().scopeRegistry.rootScope.get(AnalyticsRepository::class, this.qualifier, this.parameters)
}
