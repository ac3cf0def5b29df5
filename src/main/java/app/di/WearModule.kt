/*
 * Provides one shared WearCommunicationManager with its dependency resolved by type.
 */
package app.di

import com.elnorel.elnorel.integration.wear.WearCommunicationManager
import org.koin.core.module.Module
import org.koin.dsl.module

val WearModule: Module = module {
    single { WearCommunicationManager(get()) }
}
