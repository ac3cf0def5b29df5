/*
 * Resolves a SharedPreferencesUtil from the Koin root scope on each invoke, forwarding the stored
 * qualifier and parameter definition.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.utils.SharedPreferencesUtil
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SharedPreferencesUtilFactory(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<SharedPreferencesUtil> {
    /**
     * The resolution is deferred to call time, so building this factory never touches Koin.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): SharedPreferencesUtil =
        koinComponent.getKoin().scopeRegistry.rootScope.get(SharedPreferencesUtil::class, this.qualifier, this.parameters)
}
