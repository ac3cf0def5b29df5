/*
 * Assembles the SDK's dependency graph and hands its results to a SollaviaSDKImpl. Builder
 * collects six modules, requiring only the library module and creating the others when they are
 * unset, then passes them all to LibraryComponentImpl. That constructor creates one factory per
 * binding and wraps almost every factory in ScopedSingleton.fromProvider. Earlier providers are
 * fed into later factories, so the context reaches storage, storage reaches the log DAOs and
 * repository, and those reach the wrapper, parser, backend and manager providers and finally the
 * interactors. inject() then pulls seven objects from those providers into the SDK instance.
 */
package com.sollavia.sdk.di;

import com.sollavia.sdk.SollaviaSDKImpl;
import com.sollavia.sdk.core.repository.LogsRepository;
import com.sollavia.sdk.core.repository.datasource.LogsLocalDataSource_Factory;
import com.sollavia.sdk.feature.access.interactor.AccessInteractor;
import com.sollavia.sdk.feature.logs.interactor.LogsInteractor;
import com.sollavia.sdk.feature.parser.SB3CommunicationResponseImpl_Factory;
import com.sollavia.sdk.feature.register.interactor.RegisterInteractor;
import com.sollavia.sdk.feature.start.interactor.StartInteractor;
import com.sollavia.sdk.feature.utils.interactor.UtilsInteractor;
import com.sollavia.sdk.feature.wallet.interactor.TelmerexWalletInteractor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import di.providers.ScopedSingleton;

/**
 * The private constructor means this class is only reached through builder() and its nested
 * classes.
 */
public final class DaggerLibraryComponent {
    private DaggerLibraryComponent() {
    }

    /**
     * Returns a fresh Builder whose module fields are all null.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Its providers are declared with the raw Provider type, so get() yields Object and inject()
     * casts each result; the public final fields are set once, in the constructor.
     */
    public static final class LibraryComponentImpl implements LibraryComponent {
        public final Provider contextProvider;

        public final Provider networkServiceProvider;

        public final Provider preferenceServiceProvider;

        public final Provider sqliteDatabaseProvider;

        public final Provider logInfoDaoProvider;

        public final Provider logsLocalDataSourceProvider;

        public final Provider logsRepositoryProvider;

        public final Provider provideAnticlone$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseProvider;

        public final Provider telmerexWrapperProvider;

        public final Provider telmerexParserProvider;

        public final Provider telmerexBackendProvider;

        public final Provider provideTelmerexRegisterProvider;

        public final Provider telmerexAccessProvider;

        public final Provider provideTelmerexUtilsProvider;

        public final Provider provideTelmerexWalletBackendProvider;

        public final Provider provideTelmerexManagerProvider;

        public final Provider utilsInteractorProvider;

        public final Provider accessInteractorProvider;

        public final Provider startInteractorProvider;

        public final Provider registerInteractorProvider;

        public final Provider logsInteractorProvider;

        public final Provider telmerexWalletInteractorProvider;

        /**
         * The statements must keep this order: each final field is read by simple name only after
         * it is assigned, and Java rejects reading a blank final field before assignment, so
         * moving a line above the lines it depends on stops compilation.
         */
        public LibraryComponentImpl(LibraryModule libraryModuleParam,
                AndroidManagerModule androidManagerModuleParam, StorageModule storageModuleParam,
                DaoModule daoModuleParam, RepositoryModule repositoryModuleParam,
                TelmerexModule telmerexModuleParam) {
            // Every binding below that needs a Context takes this single provider, which reads the
            // library module's context field.
            this.contextProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesContextFactory(libraryModuleParam));
            // The connectivity manager provider is created inline and handed only to the network
            // service factory, so no other binding here can reach it.
            this.networkServiceProvider = ScopedSingleton.fromProvider(new AndroidManagerModule_ProvidesNetworkServiceFactory(androidManagerModuleParam, ScopedSingleton.fromProvider(new AndroidManagerModule_ProvideConnectivityManagerFactory(androidManagerModuleParam, contextProvider))));
            // The SharedPreferences provider is likewise created inline and reaches only the
            // preference service.
            this.preferenceServiceProvider = ScopedSingleton.fromProvider(new StorageModule_ProvidePreferenceServiceFactory(storageModuleParam, ScopedSingleton.fromProvider(new StorageModule_ProvideSharedPreferencesFactory(storageModuleParam, contextProvider))));
            // The database takes both the context and the preference service, so it has to be
            // wired after both.
            this.sqliteDatabaseProvider = ScopedSingleton.fromProvider(new StorageModule_ProvideSqliteDatabaseFactory(storageModuleParam, contextProvider, preferenceServiceProvider));
            this.logInfoDaoProvider = ScopedSingleton.fromProvider(new DaoModule_ProvideLogLogInfoSQliteDaoFactory(daoModuleParam, sqliteDatabaseProvider));
            // The info DAO and the inline error DAO share one database provider and are passed in
            // info-then-error order, which LogsLocalDataSource_Factory.get() forwards to the
            // LogsLocalDataSource constructor.
            this.logsLocalDataSourceProvider = ScopedSingleton.fromProvider(new LogsLocalDataSource_Factory(logInfoDaoProvider, ScopedSingleton.fromProvider(new DaoModule_ProvideLogErrorSQliteDaoFactory(daoModuleParam, sqliteDatabaseProvider))));
            // The repository also gets an inline Gson provider that no other binding here
            // receives.
            this.logsRepositoryProvider = ScopedSingleton.fromProvider(new RepositoryModule_ProvidesLogsRepositoryFactory(repositoryModuleParam, contextProvider, logsLocalDataSourceProvider, ScopedSingleton.fromProvider(new LibraryModule_ProvideGsonFactory(libraryModuleParam))));
            // The anticlone provider needs the network, preference and logs repository providers,
            // so it comes after all three; only the access and start interactors take it.
            this.provideAnticlone$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesAnticlone$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory(libraryModuleParam, contextProvider, networkServiceProvider, preferenceServiceProvider, logsRepositoryProvider));
            // The wrapper is built on an inline mobile SDK manager provider that only this factory
            // receives.
            this.telmerexWrapperProvider = ScopedSingleton.fromProvider(new TelmerexModule_ProvidesTelmerexWrapperFactory(telmerexModuleParam, ScopedSingleton.fromProvider(new TelmerexModule_ProvidesTelmerexMobileSdkManagerFactory(telmerexModuleParam, contextProvider))));
            // The parser takes an inline response provider and an
            // SB3CommunicationResponseImpl_Factory, which is passed as is and not wrapped in
            // ScopedSingleton.fromProvider like the others.
            this.telmerexParserProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexParserFactory(libraryModuleParam, logsRepositoryProvider, ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexResponseFactory(libraryModuleParam, logsRepositoryProvider)), new SB3CommunicationResponseImpl_Factory(logsRepositoryProvider)));
            // The backend needs both the wrapper and the parser, so it is wired after both.
            this.telmerexBackendProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexBackendFactory(libraryModuleParam, logsRepositoryProvider, telmerexWrapperProvider, contextProvider, telmerexParserProvider));
            this.provideTelmerexRegisterProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexRegisterFactory(libraryModuleParam, contextProvider, logsRepositoryProvider, telmerexWrapperProvider, telmerexBackendProvider));
            this.telmerexAccessProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexAccess$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory(libraryModuleParam, contextProvider, logsRepositoryProvider, telmerexWrapperProvider, preferenceServiceProvider, telmerexParserProvider));
            this.provideTelmerexUtilsProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexUtilsFactory(libraryModuleParam, telmerexWrapperProvider, logsRepositoryProvider, contextProvider));
            this.provideTelmerexWalletBackendProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexWalletBackendFactory(libraryModuleParam, logsRepositoryProvider, telmerexWrapperProvider, contextProvider));
            // The start provider is a local variable and not a field because only the manager
            // factory on the next line takes it.
            Provider provideTelmerexStartProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexStartFactory(libraryModuleParam, contextProvider, logsRepositoryProvider, telmerexWrapperProvider, provideTelmerexRegisterProvider, telmerexAccessProvider, telmerexBackendProvider, provideTelmerexUtilsProvider, provideTelmerexWalletBackendProvider));
            // The manager gathers the start, register, access, backend, utils and wallet backend
            // providers, so every one of them must exist by this point.
            this.provideTelmerexManagerProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexManagerFactory(libraryModuleParam, provideTelmerexStartProvider, provideTelmerexRegisterProvider, telmerexAccessProvider, telmerexBackendProvider, provideTelmerexUtilsProvider, provideTelmerexWalletBackendProvider));
            // The utils interactor is built before the access interactor because the access
            // interactor takes it as an argument.
            this.utilsInteractorProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvideUtilsInteractorFactory(libraryModuleParam, logsRepositoryProvider, provideTelmerexManagerProvider));
            this.accessInteractorProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesAccessInteractor$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory(libraryModuleParam, provideAnticlone$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseProvider, preferenceServiceProvider, provideTelmerexManagerProvider, logsRepositoryProvider, utilsInteractorProvider));
            this.startInteractorProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesStartInteractor$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory(libraryModuleParam, contextProvider, networkServiceProvider, preferenceServiceProvider, provideTelmerexManagerProvider, logsRepositoryProvider, provideAnticlone$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseProvider));
            this.registerInteractorProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesRegisterInteractor$dormakaba_sdk_android_vnull_legic_3_3_0_0__releaseFactory(libraryModuleParam, contextProvider, preferenceServiceProvider, provideTelmerexManagerProvider));
            this.logsInteractorProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvideLogsInteractorFactory(libraryModuleParam, logsRepositoryProvider));
            // The wallet interactor takes both the manager and the raw wrapper provider.
            this.telmerexWalletInteractorProvider = ScopedSingleton.fromProvider(new LibraryModule_ProvidesTelmerexWalletInteractorFactory(libraryModuleParam, provideTelmerexManagerProvider, telmerexWrapperProvider));
        }

        @Override
        public final void inject(SollaviaSDKImpl dormakabasdk) {
            // Assigns the same seven fields as SollaviaSDKImpl_MembersInjector, but in a different
            // order; a provider that yields an unexpected type makes its cast throw
            // ClassCastException.
            dormakabasdk.accessInteractor = (AccessInteractor) accessInteractorProvider.get();
            dormakabasdk.startInteractor = (StartInteractor) startInteractorProvider.get();
            dormakabasdk.registerInteractor = (RegisterInteractor) registerInteractorProvider.get();
            dormakabasdk.logsInteractor = (LogsInteractor) logsInteractorProvider.get();
            dormakabasdk.utilsInteractor = (UtilsInteractor) utilsInteractorProvider.get();
            dormakabasdk.logsRepository = (LogsRepository) logsRepositoryProvider.get();
            dormakabasdk.telmerexWalletInteractor = (TelmerexWalletInteractor) telmerexWalletInteractorProvider.get();
        }
    }

    /**
     * The module fields are public, so a caller may set any of them directly; only libraryModule
     * has a setter, and that setter rejects null.
     */
    public static final class Builder {
        public LibraryModule libraryModule;

        public AndroidManagerModule androidManagerModule;

        public StorageModule storageModule;

        public DaoModule daoModule;

        public RepositoryModule repositoryModule;

        public TelmerexModule telmerexModule;

        /**
         * Ignores its int argument and yields the same empty Builder that builder() returns.
         */
        public Builder(int ignored) {
            this();
        }

        private Builder() {
        }

        public Builder libraryModule(LibraryModule libraryModule) {
            // checkNotNull throws NullPointerException for a null module, so the error appears at
            // this call and not later in build().
            this.libraryModule = Preconditions.checkNotNull(libraryModule);
            return this;
        }

        /**
         * The library module carries the Context, so it must be set; the other modules have no
         * state and are made here when not set.
         */
        public LibraryComponent build() {
            // Throws IllegalStateException naming LibraryModule if it was never set, before any
            // default module is created.
            Preconditions.checkBuilderRequirement(libraryModule, LibraryModule.class);
            // Defaults are stored back into the builder's fields, so a second build() on the same
            // Builder reuses these module objects while still creating a new LibraryComponentImpl
            // with new providers.
            if (androidManagerModule == null) {
                androidManagerModule = new AndroidManagerModule();
            }
            if (storageModule == null) {
                storageModule = new StorageModule();
            }
            if (daoModule == null) {
                daoModule = new DaoModule();
            }
            if (repositoryModule == null) {
                repositoryModule = new RepositoryModule();
            }
            if (telmerexModule == null) {
                telmerexModule = new TelmerexModule();
            }
            return new LibraryComponentImpl(libraryModule, androidManagerModule, storageModule, daoModule,
                    repositoryModule, telmerexModule);
        }
    }
}
