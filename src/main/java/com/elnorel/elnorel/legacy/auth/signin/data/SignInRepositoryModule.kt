/*
 * Dagger module that binds SignInRepository to a new SignInRepositoryImp built from the injected
 * remote and local sources and the logger.
 */
package com.elnorel.elnorel.legacy.auth.signin.data

import logging.Logger2

import dagger.Module
import dagger.Provides

@Module
class SignInRepositoryModule {

    @Provides
    fun get(remoteDS: SignInRemoteRepository, localDS: SignInLocalRepository, logger: Logger2):
            SignInRepository = SignInRepositoryImp(
        remoteDS, localDS, logger)
}
