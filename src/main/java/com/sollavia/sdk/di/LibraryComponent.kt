package com.sollavia.sdk.di

import com.sollavia.sdk.SollaviaSDKImpl
import dagger.Component

@Component(
    modules = [
        LibraryModule::class,
        AndroidManagerModule::class,
        StorageModule::class,
        DaoModule::class,
        RepositoryModule::class,
        TelmerexModule::class
    ]
)
interface LibraryComponent {
    
    /**
     * SollaviaSDKImpl is the only injection target. LibraryModule needs a Context, so the builder
     * must be given an instance of it.
     */
    fun inject(application: SollaviaSDKImpl)
}
