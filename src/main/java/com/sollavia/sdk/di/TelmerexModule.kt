package com.sollavia.sdk.di

import android.content.Context
import cj.a_2
import cj.b_2
import com.sollavia.sdk.wrapper.TelmerexWrapper
import com.sollavia.sdk.wrapper.TelmerexWrapperImpl
import dagger.Module
import dagger.Provides

@Module
class TelmerexModule {

    @Provides
    fun providesTelmerexMobileSdkManager(context: Context): a_2 {
        return b_2.a(context)
    }

    /**
     * TelmerexWrapperImpl receives the a_2 value that providesTelmerexMobileSdkManager built from the
     * graph's Context.
     */
    @Provides
    fun providesTelmerexWrapper(telmerexMobileSdkManager: a_2): TelmerexWrapper {
        return TelmerexWrapperImpl(telmerexMobileSdkManager)
    }
}
