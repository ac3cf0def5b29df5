package com.sollavia.sdk.di

import dagger.Module

/**
 * This [Module] is responsible for providing instances of repositories.
 */
@Module
class RepositoryModule
