package com.sollavia.sdk.di

import dagger.Module

/**
 * This [Module] provides objects required for storing data locally (e.g database, shared preferences)
 */
@Module
class StorageModule {
  /**
   * The companion is empty, so the module holds no static members.
   */
  companion object
}
