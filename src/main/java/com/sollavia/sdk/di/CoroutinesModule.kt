package com.sollavia.sdk.di

import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Default suits CPU-bound work, and IO suits blocking calls such as disk or network access.
 */
@Module
internal object CoroutinesModule {
    /**
     * Read by the generated factories so that this object is initialized before they provide.
     */
    const val initMarker = 0

    @Provides
    @DefaultDispatcher
    fun providesDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

    @Provides
    @IoDispatcher
    fun providesIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
