/*
 * Resolves an AnalyticsTracker from the Koin root scope each time it is invoked, using the
 * qualifier and parameters captured at construction.
 */
package com.elnorel.elnorel.feature.hometab

import app.analytics.AnalyticsTracker
import org.koin.core.component.KoinComponent
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SessionServiceFactory(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<AnalyticsTracker> {
    /**
     * A null qualifier selects the default, unqualified AnalyticsTracker definition.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): AnalyticsTracker =
        koinComponent.getKoin().scopeRegistry.rootScope.get(AnalyticsTracker::class, this.qualifier, this.parameters)
}
