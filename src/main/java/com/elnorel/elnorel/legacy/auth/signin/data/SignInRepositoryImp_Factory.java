package com.elnorel.elnorel.legacy.auth.signin.data;

import logging.Logger2;

import di.AccountTypeProvider;

/**
 * Builds SignInRepositoryImp from the remote and local repositories plus a logger.
 */
public final class SignInRepositoryImp_Factory implements AccountTypeProvider<SignInRepositoryImp> {
  private final AccountTypeProvider<SignInRemoteRepository> remoteDataSourceProvider;

  private final AccountTypeProvider<SignInLocalRepository> localDataSourceProvider;

  private final AccountTypeProvider<Logger2> loggerProvider;

  public SignInRepositoryImp_Factory(
      AccountTypeProvider<SignInRemoteRepository> remoteDataSourceProvider,
      AccountTypeProvider<SignInLocalRepository> localDataSourceProvider,
      AccountTypeProvider<Logger2> loggerProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SignInRepositoryImp get() {
    // All three providers are queried on each get, so every call builds a separate implementation
    // with its own freshly fetched dependencies.
    return newInstance(remoteDataSourceProvider.get(), localDataSourceProvider.get(), loggerProvider.get());
  }

  public static SignInRepositoryImp_Factory create(
      AccountTypeProvider<SignInRemoteRepository> remoteDataSourceProvider,
      AccountTypeProvider<SignInLocalRepository> localDataSourceProvider,
      AccountTypeProvider<Logger2> loggerProvider) {
    // Returns a new factory each time; the providers are only stored here, not called.
    return new SignInRepositoryImp_Factory(remoteDataSourceProvider, localDataSourceProvider, loggerProvider);
  }

  public static SignInRepositoryImp newInstance(SignInRemoteRepository remoteDataSource,
      SignInLocalRepository localDataSource, Logger2 logger) {
    return new SignInRepositoryImp(remoteDataSource, localDataSource, logger);
  }
}
