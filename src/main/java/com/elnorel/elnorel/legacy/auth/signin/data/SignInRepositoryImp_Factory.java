/*
 * javax.inject Provider that builds a SignInRepositoryImp from a remote repository, a local
 * repository and a Logger2. Each get() pulls one value from every provider, so how long those
 * instances live depends on the providers passed in, not on this class.
 */
package com.elnorel.elnorel.legacy.auth.signin.data;

import logging.Logger2;

import javax.inject.Provider;

public final class SignInRepositoryImp_Factory implements Provider<SignInRepositoryImp> {
  private final Provider<SignInRemoteRepository> remoteDataSourceProvider;

  private final Provider<SignInLocalRepository> localDataSourceProvider;

  private final Provider<Logger2> loggerProvider;

  public SignInRepositoryImp_Factory(
      Provider<SignInRemoteRepository> remoteDataSourceProvider,
      Provider<SignInLocalRepository> localDataSourceProvider,
      Provider<Logger2> loggerProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SignInRepositoryImp get() {
    // A new SignInRepositoryImp is built on every call.
    return newInstance(remoteDataSourceProvider.get(), localDataSourceProvider.get(), loggerProvider.get());
  }

  public static SignInRepositoryImp_Factory create(
      Provider<SignInRemoteRepository> remoteDataSourceProvider,
      Provider<SignInLocalRepository> localDataSourceProvider,
      Provider<Logger2> loggerProvider) {
    return new SignInRepositoryImp_Factory(remoteDataSourceProvider, localDataSourceProvider, loggerProvider);
  }

  /**
   * Creates the implementation directly without providers, and the argument order remote, local,
   * logger mirrors the constructor call below.
   */
  public static SignInRepositoryImp newInstance(SignInRemoteRepository remoteDataSource,
      SignInLocalRepository localDataSource, Logger2 logger) {
    return new SignInRepositoryImp(remoteDataSource, localDataSource, logger);
  }
}
