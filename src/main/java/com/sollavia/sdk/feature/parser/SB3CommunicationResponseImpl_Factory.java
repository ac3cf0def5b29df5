/*
 * A Dagger Factory that builds a new SB3CommunicationResponseImpl on every get call. Each time, it
 * asks the stored provider for a LogsRepository.
 */
package com.sollavia.sdk.feature.parser;

import com.sollavia.sdk.core.repository.LogsRepository;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class SB3CommunicationResponseImpl_Factory implements Factory {
  public final Provider repositoryProvider;

  public SB3CommunicationResponseImpl_Factory(Provider repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public final Object get() {
    // The cast requires the provider to yield a LogsRepository; any other type throws
    // ClassCastException before construction.
    LogsRepository repository = (LogsRepository) repositoryProvider.get();
    return new SB3CommunicationResponseImpl(repository);
  }
}
