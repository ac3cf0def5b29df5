/*
 * Registers the app's data sources with Koin as singletons, so each is built on first request and
 * then shared. Most are bound to an interface, either with bind or a typed single, so consumers
 * request the interface and never the implementation. Constructor arguments come from get(), which
 * resolves each one by type from the container.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import app.lorneno.data.AmenitiesDataSource
import app.lorneno.data.CallHistoryDataSource
import app.lorneno.data.DoorReleasesDataSource
import app.lorneno.data.GraphQlDataSource
import app.lorneno.data.LornenoAuthDataSource
import app.lorneno.data.MessagesDataSource
import app.lorneno.data.UserDataSource
import app.lorneno.data.UserRoleDataSource
import com.elnorel.elnorel.data.data_source.AmenitiesDataSourceImpl
import com.elnorel.elnorel.data.data_source.CallHistoryDataSourceImpl
import com.elnorel.elnorel.data.data_source.CountryDataSource
import com.elnorel.elnorel.data.data_source.DoorReleasesDataSourceImpl
import com.elnorel.elnorel.data.data_source.SollaviaDataSource
import com.elnorel.elnorel.data.data_source.GraphQLDataSourceImpl
import com.elnorel.elnorel.data.data_source.InstallerDataSource
import com.elnorel.elnorel.data.data_source.MessagesDataSourceImpl
import com.elnorel.elnorel.data.data_source.TermsOfServiceUpdateDataSource
import com.elnorel.elnorel.data.data_source.UserDataSourceImpl
import com.elnorel.elnorel.data.data_source.UserRoleDataSourceImpl
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.LorraDorDataSource
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.LorraDorDataSourceImp
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

// Qualifier of the shared preferences that hold feature flag overrides.
val featureFlagPrefsQualifier: Qualifier = named("ff_override_prefs")

val DataSourcesModule: Module = module {
    single { AmenitiesDataSourceImpl(get()) } bind AmenitiesDataSource::class
    single { CallHistoryDataSourceImpl(get()) } bind CallHistoryDataSource::class
    single { CountryDataSource(get()) }
    single { SollaviaDataSource(get()) }
    single { InstallerDataSource() }
    single { LornenoAuthDataSource(get()) }
    single {
        // Each of the five get() calls is resolved by the type of the matching constructor
        // parameter, so adding a parameter needs a matching definition.
        LorraDorDataSourceImp(get(), get(), get(), get(), get())
    } bind LorraDorDataSource::class
    single { MessagesDataSourceImpl(get()) } bind MessagesDataSource::class
    // The Apollo client is picked by its name qualifier, so an unqualified or differently named
    // client is not used here.
    single<TermsOfServiceUpdateDataSource> {
        TermsOfServiceUpdateDataSource(
            get(
                qualifier = named("denizen_apollo_client")
            )
        )
    }
    single<UserDataSource> {
      UserDataSourceImpl(get())
    }
    single<UserRoleDataSource> {
      UserRoleDataSourceImpl(get())
    }
    single<GraphQLDataSourceImpl> {
        // androidContext() only works if the Android context was given to Koin at startup, and it
        // throws otherwise.
        GraphQLDataSourceImpl(get(), androidContext())
    }
    single<GraphQlDataSource> {
        // Returns the existing GraphQLDataSourceImpl singleton instead of building another, so
        // both types share one instance.
        get<GraphQLDataSourceImpl>()
    }
    single<DoorReleasesDataSource> {
        DoorReleasesDataSourceImpl(get())
    }

    // Requests for these preferences must pass featureFlagPrefsQualifier; without it Koin looks
    // for an unqualified SharedPreferences definition.
    single<SharedPreferences>(featureFlagPrefsQualifier) {
        androidContext()
            .getSharedPreferences("bmx_feature_flag_overrides", Context.MODE_PRIVATE)
    }
}
