/*
 * Registers in Koin the view models that screens obtain, plus a few helpers such as session prefs,
 * preference actions and use cases. Most entries use viewModelOf or factoryOf, which build the
 * class by resolving each constructor argument by type from the container. The explicit factory
 * lambdas are for cases where a plain by-type lookup is not enough: a named qualifier is needed,
 * or the caller must pass values through parametersOf. Nothing is built while the module is
 * declared. Each object is created only when requested, and the order of entries has no effect on
 * resolution.
 */
package app.di

import app.rating.viewmodel.AnalyticsViewModelState
import app.prefs.AppSessionPrefs
import quarovio.PreferenceFetchAction
import quarovio.PreferenceResetAction
import assistant.AssistantViewModel
import building.BuildingViewModel
import changeemail.ChangeEmailViewModel
import chat.ChatViewModel
import com.elnorel.elnorel.feature.access.DoorLogsViewModel
import com.elnorel.elnorel.feature.account.AccountPreferencesViewModel
import com.elnorel.elnorel.feature.account.activity_messages.ActivityMessagesViewModel
import com.elnorel.elnorel.feature.account.appearance.AppearanceViewModel
import com.elnorel.elnorel.feature.account.away_message.AwayMessageViewModel
import com.elnorel.elnorel.feature.account.manage_virtual_fobs.ManageVirtualFobsViewModel
import com.elnorel.elnorel.feature.account.my_pin.MyPinViewModel
import com.elnorel.elnorel.feature.account.smart_locks.RalvaTiaViewModel
import com.elnorel.elnorel.feature.account.support.screens.faq.FaqViewModel
import com.elnorel.elnorel.feature.account.support.screens.new_request.NewRequestViewModel
import com.elnorel.elnorel.feature.account.support.screens.request_details.RequestDetailsViewModel
import com.elnorel.elnorel.feature.account.support.screens.request_list.RequestListViewModel
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationListViewModel
import com.elnorel.elnorel.feature.amenity.details.AmenityDetailsViewModel
import com.elnorel.elnorel.feature.amenity.reservation.AmenityReservationSharedViewModel
import com.elnorel.elnorel.feature.auth.change_enviroment.ChangeEnvironmentViewModel
import com.elnorel.elnorel.feature.auth.signin.LoginViewModel
import com.elnorel.elnorel.feature.auth.signout.SignOutViewModel
import com.elnorel.elnorel.feature.building_tab.amenities_reservations.amenities.AmenitiesViewModel
import com.elnorel.elnorel.feature.cameras.CameraDetailViewModel
import com.elnorel.elnorel.feature.cameras.CamerasListViewModel
import com.elnorel.elnorel.feature.consent.ConsentViewModel
import com.elnorel.elnorel.feature.developer.consent.ConsentPanelViewModel
import com.elnorel.elnorel.feature.developer.feature_flags.FeatureFlagPanelViewModel
import com.elnorel.elnorel.feature.door_activity.visitor_logs.DorneLorViewModel
import com.elnorel.elnorel.feature.sollavia_lock_details.SollaviaLockDetailsViewModel
import com.elnorel.elnorel.feature.help.ReportIssueViewModel
import com.elnorel.elnorel.feature.hometab.BleTapToUnlockFragmentViewModel
import com.elnorel.elnorel.feature.hometab.HomeTabViewModel
import com.elnorel.elnorel.feature.incoming_call.IncomingCallViewModel
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobChooseLockViewModel
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobListViewModel
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobNavigationViewModel
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobProgramViewModel
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobSelectLocksViewModel
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobTenantListViewModel
import com.elnorel.elnorel.feature.legacy.activities.TabViewModel
import com.elnorel.elnorel.feature.legacy.home_screen_app_widget.WidgetConfigViewModel
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.model.DeliveryPassViewModel
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.model.ExpiredDeliveryPassViewModel
import com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.viewmodel.ViewModel as JaldaFenViewModel
import com.elnorel.elnorel.feature.legacy.recent.messages.viewmodel.MessagesViewModel
import com.elnorel.elnorel.feature.onboarding.keypad.ViewModel
import com.elnorel.elnorel.feature.onboarding.terms_of_service.TermsOfServiceUpdateViewModel
import com.elnorel.elnorel.feature.splash.SplashViewModel
import com.elnorel.elnorel.feature.thermostat.thermostat_schedule.ThermostatScheduleViewModel
import com.elnorel.elnorel.feature.thermostat.thermostat_temperature.ThermostatTemperatureViewModel
import com.elnorel.elnorel.feature.vehicles.my_vehicles.MyVehiclesViewModel
import com.elnorel.elnorel.feature.vehicles.vehicle_details.VehicleDetailViewModel
import com.elnorel.elnorel.feature.vehicles.vehicle_editor.PribeRioViewModel
import com.elnorel.elnorel.feature.yale_lock_details.YaleLockDetailsViewModel
import com.elnorel.elnorel.model.dto.Vehicle
import confirmation.ConfirmationViewModel
import dashboard.DashboardViewModel
import intercom.IntercomViewModel
import lorneno.lockdetails.LockDetailsViewModel
import app.notification.viewmodel.NotificationsDoorOpenViewModel
import app.notifications.NotificationsMessagesViewModel
import app.otp.viewmodel.OtpRequestViewModel
import app.otp.viewmodel.OtpSessionViewModel
import app.torridex.TorriDexViewModel
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.viewModelOf
import app.notification.usecase.LiveDataUseCase
import app.signup.usecase.SignUpUseCase
import app.tutorial.TutorialViewModel
import callhistory.CallHistoryViewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import password.PasswordViewModel
import changephone3.ChangePhoneViewModel
import profile.ContactViewModel
import thermostat.ThermostatSettingsViewModel

/**
 * These definitions are only recipes. A get() that finds no matching definition fails when that
 * object is first requested, not when this block runs.
 */
val viewModelModule = module {

    // Spelled out with factory rather than viewModelOf because one argument needs a qualifier. A
    // factory builds a new instance on every resolution through the container.
    factory {
        // Arguments are resolved positionally by the constructor's parameter types, so adding,
        // removing or reordering constructor parameters needs the same change here. The seventh
        // argument comes from the definition named DefaultSharedPrefs rather than from an
        // unqualified one of that type.
        AccountPreferencesViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(named("DefaultSharedPrefs")),
            get(),
            get(),
            get(),
            get()
        )
    }

    // viewModelOf resolves every constructor parameter with get(), so constructor changes need no
    // edit here. Each new parameter type must still be defined in some loaded module.
    viewModelOf(::ActivityMessagesViewModel)

    viewModelOf(::AmenitiesViewModel)

    viewModelOf(::AmenityDetailsViewModel)

    viewModelOf(::AmenityReservationSharedViewModel)

    viewModelOf(::AppearanceViewModel)

    viewModelOf(::AssistantViewModel)

    viewModelOf(::AwayMessageViewModel)

    viewModelOf(::BleTapToUnlockFragmentViewModel)

    viewModelOf(::BuildingViewModel)

    viewModelOf(::CallHistoryViewModel)

    viewModelOf(::CameraDetailViewModel)

    viewModelOf(::CamerasListViewModel)

    viewModelOf(::ChangeEmailViewModel)

    // The second and third arguments come from two different named definitions, DefaultSharedPrefs
    // and ReviewAppSharedPrefs. The qualifier is not type-checked, so swapping the two names would
    // still compile and hand each store to the other parameter.
    factory {
        ChangeEnvironmentViewModel(
            get(),
            get(named("DefaultSharedPrefs")),
            get(named("ReviewAppSharedPrefs")),
            get(),
            get()
        )
    }

    viewModelOf(::PasswordViewModel)

    viewModelOf(::ChangePhoneViewModel)

    viewModelOf(::ChatViewModel)

    viewModelOf(::ConfirmationViewModel)

    viewModelOf(::ConsentPanelViewModel)

    viewModelOf(::ConsentViewModel)

    viewModelOf(::ContactViewModel)

    viewModelOf(::DeliveryPassViewModel)

    viewModelOf(::DoorLogsViewModel)

    viewModelOf(::SollaviaLockDetailsViewModel)

    viewModelOf(::ExpiredDeliveryPassViewModel)

    viewModelOf(::FaqViewModel)

    viewModelOf(::FeatureFlagPanelViewModel)

    // Twenty-one positional get() calls, one per constructor parameter in order. No qualifier or
    // caller value is used here, so this resolves the same arguments viewModelOf would, but it is
    // registered as a plain factory instead.
    factory {
        HomeTabViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModelOf(::IncomingCallViewModel)

    viewModelOf(::IntercomViewModel)

    // This ViewModel is the onboarding keypad class imported under that plain name, not the
    // platform base class. The other class with the same simple name is imported as
    // JaldaFenViewModel to avoid the clash.
    viewModelOf(::ViewModel)

    // The shared navigation view model is handed in by the caller as a parameter.
    factory { (navigationViewModel: LornenoFobNavigationViewModel) ->
        LornenoFobChooseLockViewModel(get(), get(), navigationViewModel)
    }

    // Like the other fob factories, resolving this without parametersOf(navigationViewModel)
    // fails, because the destructured parameter has nothing to read.
    factory { (navigationViewModel: LornenoFobNavigationViewModel) ->
        LornenoFobListViewModel(get(), navigationViewModel)
    }

    // Registered as a view model itself. The fob factories never resolve it from the container;
    // they use whatever instance their caller passes, so whether screens share one navigation
    // state depends on the caller passing the same object.
    viewModelOf(::LornenoFobNavigationViewModel)

    factory { (navigationViewModel: LornenoFobNavigationViewModel) ->
        LornenoFobProgramViewModel(get(), get(), get(), navigationViewModel)
    }

    // Built only from the passed navigation instance, with nothing taken from the container.
    factory { (navigationViewModel: LornenoFobNavigationViewModel) ->
        LornenoFobSelectLocksViewModel(navigationViewModel)
    }

    viewModelOf(::LornenoFobTenantListViewModel)

    viewModelOf(::LockDetailsViewModel)

    viewModelOf(::LoginViewModel)

    // The alias keeps this legacy preferences class apart from the onboarding keypad class of the
    // same simple name.
    viewModelOf(::JaldaFenViewModel)

    viewModelOf(::ManageVirtualFobsViewModel)

    viewModelOf(::MessagesViewModel)

    viewModelOf(::MyPinViewModel)

    viewModelOf(::MyVehiclesViewModel)

    viewModelOf(::NewRequestViewModel)

    viewModelOf(::NotificationsDoorOpenViewModel)

    viewModelOf(::NotificationsMessagesViewModel)

    viewModelOf(::OtpRequestViewModel)

    viewModelOf(::OtpSessionViewModel)

    viewModelOf(::TorriDexViewModel)

    viewModelOf(::AnalyticsViewModelState)
    // The rate sheet's choices, which the session preferences keep.
    factoryOf(::AppSessionPrefs)
    // factoryOf gives each request a new action object, so the container never hands two callers
    // the same instance.
    factoryOf(::PreferenceResetAction)
    factoryOf(::PreferenceFetchAction)

    viewModelOf(::DashboardViewModel)

    viewModelOf(::ReportIssueViewModel)

    viewModelOf(::RequestDetailsViewModel)

    viewModelOf(::RequestListViewModel)

    viewModelOf(::ReservationDetailViewModel)

    viewModelOf(::ReservationListViewModel)

    viewModelOf(::SignOutViewModel)

    viewModelOf(::RalvaTiaViewModel)

    viewModelOf(::SplashViewModel)

    viewModelOf(::TabViewModel)

    viewModelOf(::TermsOfServiceUpdateViewModel)

    // The intro's slides (IntroActivity) and the register dialog's sign-up.
    factoryOf(::LiveDataUseCase)

    viewModelOf(::TutorialViewModel)

    // Also a factory, so every resolution creates a separate use case object.
    factoryOf(::SignUpUseCase)

    // Both caller values are Strings, so only their order tells them apart. For example,
    // parametersOf("t1", "Hall") gives thermostatId "t1" and thermostatName "Hall", while swapped
    // arguments would compile and silently mix them up.
    factory { (thermostatId: String, thermostatName: String) ->
        ThermostatScheduleViewModel(
            thermostatId,
            thermostatName,
            get(),
            get()
        )
    }

    viewModelOf(::ThermostatSettingsViewModel)

    // Takes the same two caller strings in the same order as the schedule entry, so one
    // parametersOf shape serves both. The remaining four arguments come from the container.
    factory { (thermostatId: String, thermostatName: String) ->
        ThermostatTemperatureViewModel(
            thermostatId,
            thermostatName,
            get(),
            get(),
            get(),
            get()
        )
    }

    // Unlike the editor entry below, this takes no caller value, so everything its constructor
    // needs must be resolvable from the container.
    viewModelOf(::VehicleDetailViewModel)

    // The Vehicle comes from the caller, not the container, and must be the first value passed in
    // parametersOf. Only the last two arguments are resolved by type.
    factory { (vehicle: Vehicle) ->
        PribeRioViewModel(vehicle, get(), get())
    }

    viewModelOf(::VirtualKeysViewModel)

    viewModelOf(::DorneLorViewModel)

    viewModelOf(::WidgetConfigViewModel)

    // Both values come from the caller, and lockIndex is declared nullable. For example,
    // parametersOf("abc", 2) gives lockId "abc" and lockIndex 2, and only the third argument is
    // resolved from the container.
    factory { (lockId: String, lockIndex: Int?) ->
        YaleLockDetailsViewModel(lockId, lockIndex, get())
    }
}
