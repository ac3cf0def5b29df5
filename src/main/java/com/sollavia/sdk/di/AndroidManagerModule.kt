/*
 * Obtains the system ConnectivityManager from a Context and wraps it in a NetworkServiceImpl.
 * Anything in the graph that asks for NetworkService, such as the anticlone provider, gets one
 * built over that manager.
 */
package com.sollavia.sdk.di

import android.content.Context
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.sollavia.sdk.infrastructure.network.NetworkService
import com.sollavia.sdk.infrastructure.network.NetworkServiceImpl
import dagger.Module
import dagger.Provides

@Module
class AndroidManagerModule {
    @Provides
    fun provideConnectivityManager(context: Context): ConnectivityManager {
        // ContextCompat.getSystemService returns null when the service is unavailable, and the
        // cast to a non-null ConnectivityManager then throws.
        return ContextCompat.getSystemService(context, ConnectivityManager::class.java) as ConnectivityManager
    }

    @Provides
    fun providesNetworkService(connectivityManager: ConnectivityManager): NetworkService {
        return NetworkServiceImpl(connectivityManager)
    }
}
