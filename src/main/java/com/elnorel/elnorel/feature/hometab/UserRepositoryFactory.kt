/*
 * Resolves a UserRepository from the Koin root scope on each invoke, forwarding the stored
 * qualifier and parameter definition.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.data.repository.UserRepository
import org.koin.core.component.KoinComponent
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class UserRepositoryFactory(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<UserRepository> {
    /**
     * If no matching definition is registered, the error surfaces from this call rather than at
     * construction.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): UserRepository =
        koinComponent.getKoin().scopeRegistry.rootScope.get(UserRepository::class, this.qualifier, this.parameters)
}
