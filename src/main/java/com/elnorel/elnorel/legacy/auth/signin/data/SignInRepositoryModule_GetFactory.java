/*
 * javax.inject Provider for the SignInRepository interface that hands construction to
 * SignInRepositoryModule.get instead of calling a constructor. It holds the module instance plus
 * providers for the remote repository, the local repository and a Logger2. On each get() it
 * resolves those providers and passes the module's result through AmenitiesRepository.checkNotNull
 * before returning it.
 */
package com.elnorel.elnorel.legacy.auth.signin.data;

import app.repository.AmenitiesRepository;

import logging.Logger2;

import javax.inject.Provider;

public final class SignInRepositoryModule_GetFactory implements Provider<SignInRepository> {
  /**
   * Module whose get method produces the repository; proxyGet calls it directly, so a null module
   * fails with a NullPointerException.
   */
  private final SignInRepositoryModule module;

  private final Provider<SignInRemoteRepository> remoteDSProvider;

  private final Provider<SignInLocalRepository> localDSProvider;

  private final Provider<Logger2> loggerProvider;

  public SignInRepositoryModule_GetFactory(SignInRepositoryModule module,
      Provider<SignInRemoteRepository> remoteDSProvider,
      Provider<SignInLocalRepository> localDSProvider,
      Provider<Logger2> loggerProvider) {
    this.module = module;
    this.remoteDSProvider = remoteDSProvider;
    this.localDSProvider = localDSProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SignInRepository get() {
    return proxyGet(module, remoteDSProvider.get(), localDSProvider.get(), loggerProvider.get());
  }

  public static SignInRepositoryModule_GetFactory create(SignInRepositoryModule module,
      Provider<SignInRemoteRepository> remoteDSProvider,
      Provider<SignInLocalRepository> localDSProvider,
      Provider<Logger2> loggerProvider) {
    return new SignInRepositoryModule_GetFactory(module, remoteDSProvider, localDSProvider, loggerProvider);
  }

  /**
   * Static form usable with dependencies that are already resolved.
   */
  public static SignInRepository proxyGet(SignInRepositoryModule instance,
      SignInRemoteRepository remoteDS, SignInLocalRepository localDS, Logger2 logger) {
    return AmenitiesRepository.checkNotNull(instance.get(remoteDS, localDS, logger));
  }
}
