package com.sollavia.sdk.di

import android.content.Context
import cj.b_2
import com.sollavia.sdk.wrapper.TelmerexWrapper
import com.sollavia.sdk.wrapper.TelmerexWrapperImpl
import manager.LegicMobileSdkManager
import dagger.Module
import dagger.Provides

@Module
class TelmerexModule {

    @Provides
    fun providesTelmerexMobileSdkManager(context: Context): LegicMobileSdkManager {
        return b_2.a(context)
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
