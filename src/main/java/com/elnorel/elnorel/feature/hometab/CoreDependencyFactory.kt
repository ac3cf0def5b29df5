/*
 * Resolves a PermissionsManager from the Koin root scope on each invoke, forwarding the stored
 * qualifier and parameters.
 */
package com.elnorel.elnorel.feature.hometab

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.support.PermissionsManager

class CoreDependencyFactory(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<PermissionsManager> {
    /**
     * The lookup runs at call time, so the definition only has to be registered before the first
     * invoke.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): PermissionsManager =
        koinComponent.getKoin().scopeRegistry.rootScope.get(PermissionsManager::class, this.qualifier, this.parameters)
}
