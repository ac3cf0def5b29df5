/*
 * Registers one shared LockStorage in Koin, and one YaleLockProvider built on that same instance.
 */
package com.elnorel.elnorel.di

import storage.LockStorage
import storage.LockStorageImpl
import com.elnorel.elnorel.smart_locks.YaleLockProvider
import org.koin.dsl.module

val utilModule = module {
    single<LockStorage> { LockStorageImpl() }
    single { get<LockStorage>().let { YaleLockProvider(it) } }
}
