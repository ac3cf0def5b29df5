/*
 * Gives YaleLockDetailsViewModel to Koin, which resolves its first argument by type and its second
 * as the shared YaleLockProvider.
 */
package com.elnorel.elnorel.di

import com.elnorel.elnorel.smart_locks.YaleLockProvider
import com.elnorel.elnorel.ui.yale_lock_details.YaleLockDetailsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule = module {
    viewModel { YaleLockDetailsViewModel(get(), get<YaleLockProvider>()) }
}
