/*
 * Sets up the process-wide services when the application starts. onCreate stores the static
 * instance and resources, starts unit, DataStore and network-state helpers, restarts Koin with the
 * module list from configureKoin, and only after that resolves objects through ServiceLocator. It
 * then starts wear communication, the error tracker, log4j file logging and the environment
 * migration. After that it chains a crash handler, registers a process lifecycle observer, primes
 * Retrofit, configures the image loader and Firebase Remote Config, and finally applies the stored
 * night mode. The static accessors return values that onCreate sets, so they give null or fail
 * before it has run.
 */
package com.elnorel.elnorel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.elnorel.elnorel.constant.RemoteConfigParams;
import com.elnorel.elnorel.data.repository.AnalyticsRepository;
import com.elnorel.elnorel.data.repository.ErrorReportingRepository;
import com.elnorel.elnorel.feature.auth.core.data.AccessTokenWrapper;
import com.elnorel.elnorel.integration.wear.WearCommunicationManager;
import com.elnorel.elnorel.integration.wear.WearUnitChangeListener;
import com.elnorel.elnorel.network.rest.RetrofitSingleton;
import com.elnorel.elnorel.utils.DataStoreManager;
import com.elnorel.elnorel.utils.SharedPreferencesUtil;
import com.fullstory.FS;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.di.AppModule2Kt;
import app.di.ViewModelModuleKt;
import app.di.DataSourcesModuleKt;
import app.di.RepositoryModuleKt;
import app.di.WearModuleKt;
import app.di.NotificationModuleKt;
import app.di.CallModuleKt;
import app.di.IntegrationModules;
import app.analytics.di.AnalyticsModuleKt;
import app.di.NetworkModuleKt;
import app.di.BleKoinModuleKt;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import kotlin.Unit;

import app.support.KeyValueStore;
import app.support.LocaleTagPublisher;
import app.support.AppLifecycleObserver;

import org.koin.android.ext.koin.KoinExtKt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.camera.EnvironmentProvider;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import logging3.AppLogger;

import app.di2.ServiceLocator;

import app.error4.ErrorTracker;

import featureflag2.FeatureFlagDefaults;
import featureflag2.FeatureFlagKey;

import app.theme2.ColorModeRepository;

import account.terms.FeatureFlagRepository;

import unitselection.UnitChangeUseCase;

import network2.NetworkStateMonitor;

import org.koin.core.KoinApplication;

import app.state2.KoinStartKt;

public class ElnoRelApplication extends MultiDexApplication {
    /**
     * This log4j logger inherits the root settings that configureLogging applies.
     */
    public static final Logger LOG = Logger.getLogger("ElnoRel");
    /** The app's own settings file (the account preferences' stored choices). */
    public static final String sharedPrefName = "elnorel_settings";

    /**
     * The fields instance, resources and appComponent are all assigned in onCreate and stay null
     * before it runs.
     */
    private static ElnoRelApplication instance;
    private static Resources resources;
    private static KeyValueStore appComponent;

    /**
     * Writes the full stack trace into one string and logs it through the core logger. It then
     * hands the same thread and throwable to the handler that was registered before it, so that
     * handler still sees every crash.
     */
    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(final Thread thread, final Throwable exception) {
            StringWriter writer = new StringWriter();
            exception.printStackTrace(new PrintWriter(writer));
            AppLogger.Companion.getCoreLogger().logErrorMessage("App", "Error :" + writer.toString());

            if (previousExceptionHandler != null) {
                previousExceptionHandler.uncaughtException(thread, exception);
            }
        }
    };

    /**
     * Captured in onCreate just before crashHandler is installed. When it is null, the crash is
     * only logged.
     */
    private Thread.UncaughtExceptionHandler previousExceptionHandler;

    /**
     * Clears the KeyValueStore resolved in onCreate; calling this before onCreate throws a
     * NullPointerException.
     */
    public static void clearAppState() {
        appComponent.clear();
    }

    public static Resources getAppResources() {
        return resources;
    }

    public static ElnoRelApplication getInstance() {
        return instance;
    }

    /**
     * The Firebase Analytics instance that the older screens log their events to directly. Reads
     * instance, so it must run after onCreate has set it.
     */
    public static FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(instance);
    }

    /**
     * Passes the application to ErrorTracker; runs after Koin has started and the wear setup has
     * been tried.
     */
    private void initCoreServices() {
        ErrorTracker.INSTANCE.camera(this);
    }

    /**
     * Stops any earlier Koin start before starting again with configureKoin as the setup callback.
     */
    private void initKoin() {
        KoinStartKt.stop();
        KoinStartKt.start(this::configureKoin);
    }

    /**
     * Any exception, whether from resolving the manager, checking availability or starting the
     * listener, is logged and swallowed, so startup continues without wear support. The listener
     * starts only if checkAvailability did not throw.
     */
    private void initWearCommunication() {
        try {
            final WearCommunicationManager wearCommunicationManager =
                    (WearCommunicationManager) ServiceLocator.resolveByClass(WearCommunicationManager.class);
            wearCommunicationManager.checkAvailability();

            WearUnitChangeListener.INSTANCE.startListening();
        } catch (Exception e) {
            FS.log_e("App", "Error initializing wear communication", e);
        }
    }

    /**
     * The logger and the Android context are set before the modules are registered. Null is
     * returned to satisfy the Kotlin Unit return type seen from Java.
     */
    private Unit configureKoin(final KoinApplication koinApplication) {
        KoinExtKt.androidLogger(koinApplication, org.koin.core.logger.Level.DEBUG);
        KoinExtKt.androidContext(koinApplication, this);
        koinApplication.modules(
                CallModuleKt.getCallModule(),
                BleKoinModuleKt.getModule(),
                DataSourcesModuleKt.getDataSourcesModule(),
                IntegrationModules.getIntegrationModule(),
                NetworkModuleKt.getNetworkModule(),
                AppModule2Kt.getAppModule(),
                NotificationModuleKt.getNotificationModule(),
                RepositoryModuleKt.getRepositoryModule(),
                NetworkModuleKt.getNetworkModule(),
                AnalyticsModuleKt.analyticsModule(),
                ViewModelModuleKt.getViewModelModule(),
                WearModuleKt.getWearModule()
        );
        return null;
    }

    /**
     * Migration failures are logged with their message only, and startup continues.
     */
    private void migrateEnvironment() {
        try {
            // Migrate environment
            EnvironmentProvider.migrateLegacyPreference(this, new SharedPreferencesUtil(this));
        } catch (Exception e) {
            AppLogger.Companion.getCoreLogger()
                    .logErrorMessage("App/tempMigrateEnvironment:", "Error during migration: " + e.getMessage());
        }
    }

    /**
     * FS.init is given both the application and the base context, and runs before the superclass
     * attaches the base context.
     */
    @Override
    public void attachBaseContext(final Context base) {
        FS.init(this, base);
        super.attachBaseContext(base);
    }

    /**
     * Only an IllegalStateException from resolving or setting the id is caught and logged; any
     * other exception reaches the caller.
     */
    public void setCrashReportingUserId(final String id) {
        try {
            final AppLogger logger = AppLogger.Companion.getCoreLogger();
            logger.logDebug("App", "setCrashlyticsUserId(), id: " + id);
            final ErrorReportingRepository errorReportingRepository =
                    (ErrorReportingRepository) ServiceLocator.resolveByClass(ErrorReportingRepository.class);
            errorReportingRepository.setUserId(id);
        } catch (IllegalStateException exception) {
            AppLogger.Companion.getCoreLogger().logErrorMessage("App/onCreate:", "Crashlytics error:" + exception.getMessage());
        }
    }


    /**
     * Logs the new locale as a BCP 47 tag and publishes it. When the configuration carries no
     * locale, nothing is logged or published.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.locale != null) {
            AppLogger.Companion.getCoreLogger().logInfo("APP/onConfCh:", newConfig.locale.toLanguageTag());
            LocaleTagPublisher.INSTANCE.publish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, because getAnalytics and configureLogging (through getLogFile(instance)) read
        // it later in this method.
        instance = this;

        UnitChangeUseCase.INSTANCE.initialize(instance);

        // Initialize DataStore (singleton)
        DataStoreManager.INSTANCE.initialize(instance);
        // Initialize network connection monitor
        NetworkStateMonitor.INSTANCE.startMonitoring(this, null);

        ElnoRelApplication.resources = getResources();

        // Koin starts here, before the first ServiceLocator lookup below.
        initKoin();

        // The same KeyValueStore instance is given to AccessTokenWrapper and later cleared by
        // clearAppState.
        appComponent = (KeyValueStore) ServiceLocator.resolveByClass(KeyValueStore.class);
        AccessTokenWrapper.INSTANCE.setSecurePreferences(appComponent);
        // Resolved here only; the instance is not kept
        ServiceLocator.resolveByClass(ErrorReportingRepository.class);
        // Kept as a local so that both the Remote Config listener and the Firebase-unavailable
        // catch can mark recording ready.
        final AnalyticsRepository analyticsRepository =
                (AnalyticsRepository) ServiceLocator.resolveByClass(AnalyticsRepository.class);

        // Initialize Wear communication
        initWearCommunication();

        initCoreServices();

        configureLogging();

        migrateEnvironment();

        // Add FullStory crash handler
        previousExceptionHandler = FS.getDefaultUncaughtExceptionHandler();
        FS.setDefaultUncaughtExceptionHandler(crashHandler);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
        // Called for its side effect; the returned Retrofit instance is discarded.
        RetrofitSingleton.INSTANCE.getRetrofit(this);

        // These defaults turn on memory and disk caching for every display request that does not
        // pass its own options.
        DisplayImageOptions displayDefaults = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The disk cache is capped at 10485760 bytes (10 × 1024 × 1024) and 100 files, and images
        // load on 5 threads at Thread.MAX_PRIORITY.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(10485760)
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(displayDefaults)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .build();

        ImageLoader.getInstance().init(imageLoaderConfig);

        // Only an IllegalStateException is caught, for example when
        // FirebaseRemoteConfig.getInstance finds no initialized default Firebase app.
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // 12 hours is 43200 seconds; within that interval, a fetch is served from the values
            // already cached.
            long secondsInHours = TimeUnit.HOURS.toSeconds(12);
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(secondsInHours).build();
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            Map<String, Object> defaults = new HashMap<>();
            // The DAY and NIGHT keys both default to NONE's parameter name.
            defaults.put(RemoteConfigParams.DAY.getParamName(), RemoteConfigParams.NONE.getParamName());
            defaults.put(RemoteConfigParams.NIGHT.getParamName(), RemoteConfigParams.NONE.getParamName());
            defaults.put(RemoteConfigParams.USE_CUSTOM_WALLPAPER_ANDROID.getParamName(), "false"); // default - false
            defaults.put(RemoteConfigParams.WEB_RTC_AEC.getParamName(), "true"); // default - true
            defaults.put(RemoteConfigParams.BUG_COUNTER_CALL.getParamName(), 4); // default - 4
            defaults.put(RemoteConfigParams.BUG_COUNTER_HTTP.getParamName(), 8); // default - 8
            defaults.put(RemoteConfigParams.BUG_COUNTER_PERIOD_CALL.getParamName(), 48); // default - 48
            defaults.put(RemoteConfigParams.BUG_COUNTER_PERIOD_HTTP.getParamName(), 48); // default - 48
            defaults.put(RemoteConfigParams.BUG_COUNTER_ENABLED.getParamName(), "true"); // default - true
            defaults.put(RemoteConfigParams.REVIEW_MINIMUM_DOOR_COUNT.getParamName(), 50); // default - 50
            defaults.put(RemoteConfigParams.REVIEW_MAX_SHOWN_COUNT.getParamName(), 2); // default - 2
            defaults.put(RemoteConfigParams.REVIEW_MINIMUM_DAYS_COUNT.getParamName(), 2); // default - 2
            defaults.put(RemoteConfigParams.APP_REVIEW_REMOTE_CONFIG_KEY.getParamName(), "true"); // default - true
            defaults.put(RemoteConfigParams.FULLSTORY_ENABLED_KEY.getParamName(), true); // default - true
            defaults.put(RemoteConfigParams.FULLSTORY_SAMPLING_PERCENTAGE_KEY.getParamName(), 5); // default - 5
            defaults.put(RemoteConfigParams.TERMS_OF_SERVICE_LATEST_VERSION.getParamName(), ""); // default - empty

            // Feature-flag defaults are added last, so a flag key equal to one of the keys above
            // replaces that key's value in the HashMap.
            for (final FeatureFlagKey flagKey : FeatureFlagDefaults.INSTANCE.getDefaults()) {
                defaults.put(flagKey.getKey(), flagKey.getRawValue());
            }

            firebaseRemoteConfig.setDefaultsAsync(defaults);
            // The listener runs once, on either outcome. It logs the result, marks recording ready
            // and then refreshes feature flags; a failed refresh is logged and does not stop the
            // listener.
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.isComplete()) {
                    AppLogger.Companion.getCoreLogger().logInfo("App",
                            "Firebase remote config successfully loaded.");
                } else {
                    AppLogger.Companion.getCoreLogger().logErrorMessage("App",
                            "Problem loading Firebase remote config.");
                }
                // Mark recording as ready regardless of remote config success/failure
                analyticsRepository.markRecordingReady();

                try {
                    final FeatureFlagRepository featureFlagRepository =
                            (FeatureFlagRepository) ServiceLocator.resolveByClass(FeatureFlagRepository.class);
                    featureFlagRepository.refresh();
                } catch (Exception refreshException) {
                    AppLogger.Companion.getCoreLogger().logErrorMessage("App",
                            "FeatureFlagRepository refresh failed: " + refreshException.getMessage());
                }
            });
        } catch (IllegalStateException exception) {
            AppLogger.Companion.getCoreLogger().logErrorMessage("App/onCreate:", "Firebase not available: " + exception.getMessage());
            // Mark recording as ready even if Firebase is not available
            analyticsRepository.markRecordingReady();
        }
        // Runs after the Firebase block and outside its try, so the stored color mode is applied
        // even when Firebase is missing. The int is passed straight to setDefaultNightMode.
        final ColorModeRepository colorModeRepository =
                (ColorModeRepository) ServiceLocator.resolveByClass(ColorModeRepository.class);
        int colorMode = colorModeRepository.getColorMode();
        AppCompatDelegate.setDefaultNightMode(colorMode);
    }

    @Override
    public void onTerminate() {
        AppLogger.Companion.getCoreLogger().logInfo("App/onTerminate:");
        NetworkStateMonitor.INSTANCE.stopMonitoring();
        super.onTerminate();
    }

    /**
     * Reads instance, so it must run after onCreate has assigned it. Files are capped at 256 *
     * 1000 = 256000 bytes with one backup. Each line holds the date, the level and the message,
     * and nothing is sent to Logcat. A failing configure is logged and not rethrown.
     */
    public static void configureLogging() {
        final LogConfigurator logConfigurator = new LogConfigurator();

        logConfigurator.setFileName(AppLogger.Companion.getLogFile(instance).getAbsolutePath());
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setMaxFileSize(256 * 1000);
        logConfigurator.setMaxBackupSize(1);
        logConfigurator.setUseFileAppender(true);
        logConfigurator.setFilePattern("%d | %p %m%n");
        logConfigurator.setUseLogCatAppender(false);
        try {
            logConfigurator.configure();
        } catch (Exception exception) {
            AppLogger.Companion.getCoreLogger().logErrorMessage("App/onCreate:", "logConfigurator error:" + exception.getMessage());

        }
    }

    public static String logTag = "ElnoRel";

}
