package app.di

import app.lock5.LockStore
import app.lock5.YaleLockCache
import com.assaabloy.partner_sdk.external.WrapperUniteKit
import com.elnorel.elnorel.integration.LornenoProvider
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.integration.YaleLockProvider
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * The smart-lock integrations that the home tab, the lock details, the fob screens and sign-out
 * resolve: one provider for each lock family, each a single, as each keeps its SDK's session.
 */
object IntegrationModules {
    @JvmStatic
    val integrationModule: Module = module {
        single<YaleLockCache> { LockStore() }
        singleOf(::YaleLockProvider)
        single { WrapperUniteKit() }
        singleOf(::LornenoProvider)
        singleOf(::SollaviaProvider)
    }
}
