/*
 * Dagger members injector that fills seven interactor and repository fields of a SollaviaSDKImpl
 * from providers passed in at construction. Each injectMembers call asks every provider once and
 * writes each result directly into the instance.
 */
package com.sollavia.sdk;

import com.sollavia.sdk.core.repository.LogsRepository;
import com.sollavia.sdk.feature.access.interactor.AccessInteractor;
import com.sollavia.sdk.feature.logs.interactor.LogsInteractor;
import com.sollavia.sdk.feature.register.interactor.RegisterInteractor;
import com.sollavia.sdk.feature.start.interactor.StartInteractor;
import com.sollavia.sdk.feature.utils.interactor.UtilsInteractor;
import com.sollavia.sdk.feature.wallet.interactor.TelmerexWalletInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SollaviaSDKImpl_MembersInjector implements MembersInjector<SollaviaSDKImpl> {
    /**
     * One provider per injected field, kept for the injector's lifetime so that repeated
     * injections use the same providers.
     */
    private final Provider<StartInteractor> startInteractorProvider;
    private final Provider<RegisterInteractor> registerInteractorProvider;
    private final Provider<AccessInteractor> accessInteractorProvider;
    private final Provider<LogsInteractor> logsInteractorProvider;
    private final Provider<UtilsInteractor> utilsInteractorProvider;
    private final Provider<LogsRepository> logsRepositoryProvider;
    private final Provider<TelmerexWalletInteractor> telmerexWalletInteractorProvider;

    /**
     * Providers are stored without null checks, so a null provider only fails when injectMembers
     * calls get() on it.
     */
    public SollaviaSDKImpl_MembersInjector(Provider<StartInteractor> startInteractorProvider,
            Provider<RegisterInteractor> registerInteractorProvider,
            Provider<AccessInteractor> accessInteractorProvider,
            Provider<LogsInteractor> logsInteractorProvider,
            Provider<UtilsInteractor> utilsInteractorProvider,
            Provider<LogsRepository> logsRepositoryProvider,
            Provider<TelmerexWalletInteractor> telmerexWalletInteractorProvider) {
        this.startInteractorProvider = startInteractorProvider;
        this.registerInteractorProvider = registerInteractorProvider;
        this.accessInteractorProvider = accessInteractorProvider;
        this.logsInteractorProvider = logsInteractorProvider;
        this.utilsInteractorProvider = utilsInteractorProvider;
        this.logsRepositoryProvider = logsRepositoryProvider;
        this.telmerexWalletInteractorProvider = telmerexWalletInteractorProvider;
    }

    @Override
    public void injectMembers(SollaviaSDKImpl instance) {
        // The fields are assigned directly, so SollaviaSDKImpl cannot declare them private;
        // DaggerLibraryComponent.inject sets the same seven fields itself, in a different order.
        instance.startInteractor = startInteractorProvider.get();
        instance.registerInteractor = registerInteractorProvider.get();
        instance.accessInteractor = accessInteractorProvider.get();
        instance.logsInteractor = logsInteractorProvider.get();
        instance.utilsInteractor = utilsInteractorProvider.get();
        instance.logsRepository = logsRepositoryProvider.get();
        instance.telmerexWalletInteractor = telmerexWalletInteractorProvider.get();
    }
}
