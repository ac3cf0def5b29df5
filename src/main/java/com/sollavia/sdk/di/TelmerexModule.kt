/*
 * Gets the SDK manager from a Context through TelmerexSdk.getInstance and wraps it in
 * TelmerexWrapperImpl. The backend and access providers in LibraryModule take that wrapper as
 * TelmerexWrapper.
 */
package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.wrapper.TelmerexWrapper
import com.sollavia.sdk.wrapper.TelmerexWrapperImpl
import manager.LegicMobileSdkManager
import telmerex.TelmerexSdk
import dagger.Module
import dagger.Provides

@Module
class TelmerexModule {

    @Provides
    fun providesTelmerexMobileSdkManager(context: Context): LegicMobileSdkManager {
        // Whether repeated calls share one manager depends on TelmerexSdk.getInstance, because
        // this method adds no scope.
        return TelmerexSdk.getInstance(context)
    }

    /**
     * TelmerexWrapperImpl receives the manager that providesTelmerexMobileSdkManager built from the
     * graph's Context.
     */
    @Provides
    fun providesTelmerexWrapper(telmerexMobileSdkManager: LegicMobileSdkManager): TelmerexWrapper {
        return TelmerexWrapperImpl(telmerexMobileSdkManager)
    }
}
