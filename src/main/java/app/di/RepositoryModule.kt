/*
 * Declares the Koin module that registers the app's data-layer objects so the rest of the app can
 * obtain them by type. Most entries are singletons: Koin builds each one on its first request and
 * gives the same instance to every later caller. Each constructor parameter is filled from another
 * definition in the loaded modules. Entries with bind also make the instance reachable through an
 * interface, and the lambda entries pick some arguments by a named qualifier instead of by type
 * alone. The order of declarations does not change resolution, because dependencies are looked up
 * only when an instance is first created.
 */
package app.di

import app.calls.history.CallHistoryCache
import app.calls.history.CallHistoryRemote
import app.calls.history.CallHistoryStore
import changephone.ChangePhoneNumberHelper
import changephone2.ChangePhoneOtpFacade
import app.doors.release.ReviewAppMapper
import app.help.HelpRepository
import intro.IntroRepository
import locale.LocaleProvider
import app.messages.MessageFetcher
import app.messages.MessagesRepositoryImpl
import app.prefs.PreferencesRepository
import theme2.NightModeReader
import theme2.NightModeUseCase
import app.repository.AccountPreferencesRepository
import app.repository.AmenitiesRepository
import app.repository.AndroidContactsRepository
import app.repository.ClientRepository
import app.repository.ClientRepositoryImpl
import account.terms.DoorRepository
import app.repository.GraphQLRepository
import app.repository.RemoteConfigRepository
import account.terms.ReservationRepository
import account.terms.ReviewAppsRepository
import account.terms.SupportRepository
import account.terms.TermsOfServiceRepository
import account.terms.ReservationStore
import app.repository.VirtualKeyRepositoryImpl
import account.terms.PeltaLinService
import app.repository.VisitorLogsRepositoryImpl
import user.notifications.NotificationApiDataSource
import user.notifications.NotificationSettingsRepository
import util.SharedDefaults

import com.elnorel.elnorel.data.repository.APURepository
import com.elnorel.elnorel.data.repository.AccessPointRepository
import com.elnorel.elnorel.data.repository.AccountPreferencesRepositoryImpl
import com.elnorel.elnorel.data.repository.AmenitiesRepositoryImpl
import com.elnorel.elnorel.data.repository.AmenityDetailsRepository
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.data.repository.AndroidContactsRepositoryImpl
import com.elnorel.elnorel.data.repository.CameraRepository
import com.elnorel.elnorel.data.repository.ConsentRepository
import com.elnorel.elnorel.data.repository.SollaviaRepository
import com.elnorel.elnorel.data.repository.ErrorReportingRepository
import com.elnorel.elnorel.data.repository.GraphQLRepositoryImpl
import com.elnorel.elnorel.data.repository.InstallerRepository
import com.elnorel.elnorel.data.repository.LornenoRepository
import com.elnorel.elnorel.data.repository.PermanentTokenRepository
import com.elnorel.elnorel.data.repository.ReservationRepositoryImpl
import com.elnorel.elnorel.data.repository.ReviewAppsRepositoryImpl
import com.elnorel.elnorel.data.repository.SupportRepositoryImpl
import com.elnorel.elnorel.data.repository.ThermostatRepository
import com.elnorel.elnorel.data.repository.UserRepository
import com.elnorel.elnorel.data.repository.VehicleRepository
import com.elnorel.elnorel.data.repository.VirtualFobRepository
import com.elnorel.elnorel.data.repository.YaleLockRepository
import com.elnorel.elnorel.feature.help.data.repository.HelpRepositoryImpl
import com.elnorel.elnorel.feature.legacy.auth.signin.data.SignInLocalRepository
import com.elnorel.elnorel.feature.legacy.auth.signin.data.SignInRemoteRepository
import com.elnorel.elnorel.feature.legacy.auth.signin.data.SignInRepository
import com.elnorel.elnorel.feature.legacy.auth.signin.data.SignInRepositoryImp
import com.elnorel.elnorel.feature.legacy.auth.signup.data.SignUpRepository
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallHistoryRepository

import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Repositories registered as singletons.
 */
val repositoryModule: Module = module {
    // A lambda is used here because the client must come from the definition registered under
    // "denizen_apollo_client" rather than from a plain type lookup. If no loaded module provides
    // that name, resolution fails when this repository is first requested.
    single { AccessPointRepository(get(named("denizen_apollo_client"))) }
    // singleOf resolves every constructor parameter by its type. bind lets callers ask for
    // AccountPreferencesRepository and receive this same single instance. They can also still ask
    // for the implementation class directly.
    singleOf(::AccountPreferencesRepositoryImpl) { bind<AccountPreferencesRepository>() }
    singleOf(::AmenitiesRepositoryImpl) { bind<AmenitiesRepository>() }
    singleOf(::AmenityDetailsRepository)
    // Each get() is matched to the constructor parameter in its position by that parameter's type.
    // This makes the entry behave like singleOf.
    single { AnalyticsRepository(get(), get(), get()) }
    singleOf(::AndroidContactsRepositoryImpl) { bind<AndroidContactsRepository>() }
    singleOf(::APURepository)
    singleOf(::CallHistoryRemote)
    // Callers injecting CallHistoryStore receive this CallHistoryRepository singleton. Any
    // constructor arguments it takes are resolved by type from definitions such as
    // CallHistoryRemote and CallHistoryCache.
    singleOf(::CallHistoryRepository) { bind<CallHistoryStore>() }
    singleOf(::CameraRepository)
    singleOf(::PreferencesRepository)
    // The appearance screens' change and read of the colour mode, over the store that the start applies.
    factory { NightModeUseCase() }
    // Unlike the singletons around them, both colour-mode entries are factories. They build a new
    // object on every request, so no instance is shared between the places that inject them.
    factory { NightModeReader() }
    singleOf(::ChangePhoneNumberHelper)
    singleOf(::ChangePhoneOtpFacade)
    singleOf(::ConsentRepository)
    singleOf(::ClientRepositoryImpl) { bind<ClientRepository>() }
    singleOf(::DoorRepository)
    // Only the fourth argument is qualified. The first three are resolved by the types of their
    // parameters.
    single { SollaviaRepository(get(), get(), get(), get(named("denizen_apollo_client"))) }
    singleOf(::ErrorReportingRepository)
    // The second argument is looked up under featureFlagPrefsQualifier, which keeps it apart from
    // other instances of the same type.
    single { RemoteConfigRepository(get(), get(featureFlagPrefsQualifier)) }
    singleOf(::HelpRepositoryImpl) { bind<HelpRepository>() }
    singleOf(::InstallerRepository)
    singleOf(::IntroRepository)
    singleOf(::LocaleProvider)
    singleOf(::LornenoRepository)
    singleOf(::CallHistoryCache)
    singleOf(::MessagesRepositoryImpl) { bind<MessageFetcher>() }
    singleOf(::NotificationApiDataSource)
    singleOf(::NotificationSettingsRepository)
    singleOf(::PermanentTokenRepository)
    singleOf(::SharedDefaults)
    singleOf(::ReservationRepositoryImpl) { bind<ReservationRepository>() }
    singleOf(::ReviewAppMapper)
    singleOf(::ReviewAppsRepositoryImpl) { bind<ReviewAppsRepository>() }
    // The first argument is the preferences definition registered under "DefaultSharedPrefs". The
    // second is resolved by type.
    single { SignInLocalRepository(get(named("DefaultSharedPrefs")), get()) }
    singleOf(::SignInRemoteRepository)
    // SignInRepositoryImp is resolved with its constructor arguments found by type. Those
    // arguments may include the local and remote sign-in repositories registered just above.
    singleOf(::SignInRepositoryImp) { bind<SignInRepository>() }
    singleOf(::SignUpRepository)
    singleOf(::SupportRepositoryImpl) { bind<SupportRepository>() }
    singleOf(::TermsOfServiceRepository)
    singleOf(::ThermostatRepository)
    // The first argument comes from the named Apollo client. The remaining four are resolved by
    // parameter type.
    single { UserRepository(get(named("denizen_apollo_client")), get(), get(), get(), get()) }
    singleOf(::VehicleRepository)
    single { VirtualFobRepository(get(named("denizen_apollo_client"))) }
    // Requesting ReservationStore yields this VirtualKeyRepositoryImpl singleton. This is separate
    // from the ReservationRepositoryImpl bound to ReservationRepository.
    singleOf(::VirtualKeyRepositoryImpl) { bind<ReservationStore>() }
    // Requesting PeltaLinService yields this VisitorLogsRepositoryImpl singleton.
    singleOf(::VisitorLogsRepositoryImpl) { bind<PeltaLinService>() }
    singleOf(::YaleLockRepository)
    // GraphQLRepository resolves to this implementation, which Koin creates on first use like the
    // other singletons.
    singleOf(::GraphQLRepositoryImpl) { bind<GraphQLRepository>() }
}
