/*
 * Process-wide setup that runs once per app start. onCreate builds the dependency components, then
 * sets up file logging, a chained crash logger, the Crashlytics user id, process lifecycle
 * observation, Retrofit, the image loader, Analytics, Remote Config defaults and the saved night
 * mode. The instance, resources and analytics are kept in static fields so other code can reach
 * them without a Context. They stay null until onCreate sets them. A configuration change that
 * carries a locale logs its language tag and refreshes the locale.
 */
package com.elnorel.elnorel.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.components.ComponentHolder;
import com.elnorel.elnorel.firebase.RemoteConfigParams;
import com.elnorel.elnorel.utils.AppLifecycleListener;
import com.elnorel.elnorel.utils.LocaleUtil;
import com.elnorel.elnorel.utils.Logger2;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import theme.ColorModePreferences;

import injection.AppInjector;

import di.AccountTypeProvider;
import di.AppComponentFactory;
import di.CallEffect;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ElnoRelApplication extends MultiDexApplication {
    /**
     * Its output follows the log4j root settings applied in onCreate: DEBUG level, written to a
     * file.
     */
    public static final Logger logger = Logger.getLogger("ElnoRel");

    public static String logTag = "ElnoRel";
    /**
     * Set at the start of onCreate, so getInstance returns null before that.
     */
    private static ElnoRelApplication instance;
    /**
     * Cached once in onCreate and not updated by onConfigurationChanged.
     */
    private static Resources resources;
    private static FirebaseAnalytics analytics;

    /**
     * Holds whichever handler was installed before crashReporter, so crashes still reach it.
     */
    private Thread.UncaughtExceptionHandler previousExceptionHandler;

    public static Resources getAppResources() {
        return resources;
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static ElnoRelApplication getInstance() {
        return instance;
    }

    private void initInjector() {
        AppInjector.INSTANCE.inject(this);
    }

    /**
     * Writes the full stack trace into a string so it fits in one log entry, then passes the crash
     * on to the earlier handler if there is one.
     */
    private Thread.UncaughtExceptionHandler crashReporter = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));

            Logger2.error("App", "Error :" + stackTrace.toString());

            if (previousExceptionHandler != null) {
                previousExceptionHandler.uncaughtException(t, e);
            }
        }
    };

    private final ComponentHolder componentHolder = new ComponentHolder();

    /**
     * Null until onCreate builds it. serviceComponent is created from this component, so this one
     * must exist first.
     */
    public AccountTypeProvider appComponent = null;

    public CallEffect serviceComponent = null;

    /**
     * Only logs the outcome; nothing here retries a failed fetch.
     */
    private static void onRemoteConfigFetched(Task task) {
        if (task.isSuccessful() && task.isComplete()) {
            Logger2.info("App", "Firebase remote config successfully loaded.");
        } else {
            Logger2.error("App", "Problem loading Firebase remote config.");
        }
    }

    /**
     * With a null context it logs without a version code. If the package lookup throws
     * NameNotFoundException, nothing is logged at all.
     */
    public static void logVersionInfo(Context context) {
        if (context != null) {
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                int versionNumber = pinfo.versionCode;
                Logger2.info("ApplogVersionParams:", "release mode, versionCode:" + versionNumber);
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            Logger2.info("ApplogVersionParams:", "release mode");
        }
    }

    public AccountTypeProvider getAppComponent() {
        return appComponent;
    }

    public ComponentHolder getComponentHolder() {
        return componentHolder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale currentLocale = newConfig.locale;
        // Acts only when a locale is present. toLanguageTag yields a tag such as en-US.
        if (currentLocale != null) {
            String languageCode = currentLocale.toLanguageTag();
            Logger2.info("APP/onConfCh:", languageCode);
            LocaleUtil.Companion.refreshLocale();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything reached later in onCreate can already call getInstance.
        instance = this;

        appComponent = AppComponentFactory.factory().create(this.getApplicationContext());
        // Built from appComponent's factory, so these two lines must keep this order.
        serviceComponent = appComponent.serviceComponentFactory().create();

        resources = getResources();

        // Injection runs only after appComponent and serviceComponent are assigned.
        initInjector();

        final LogConfigurator logConfigurator = new LogConfigurator();
        // log4j writes to the file path that Logger2 reports.
        logConfigurator.setFileName(Logger2.getLogFile(this).getAbsolutePath());
        logConfigurator.setRootLevel(Level.DEBUG);
        // Files roll over at 1024 * 250 = 256,000 bytes and one backup is kept, so the file log
        // stays around 500 KB.
        logConfigurator.setMaxFileSize(1024 * 250);
        logConfigurator.setMaxBackupSize(1);
        logConfigurator.setUseFileAppender(true);
        // Each line is laid out as date, priority, message and newline.
        logConfigurator.setFilePattern("%d | %p %m%n");
        // Logcat output is off, so log4j writes only to the file.
        logConfigurator.setUseLogCatAppender(false);
        try {
            // A configuration failure is logged and startup continues.
            logConfigurator.configure();
        } catch (Exception ex) {
            Logger2.error("App/onCreate:", "logConfigurator error:" + ex.getMessage());
        }

        // Captured before the handler is replaced, so crashReporter can chain to it.
        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);

        // Only a user already known at startup is tagged. An IllegalStateException from
        // Crashlytics is logged instead of stopping startup.
        if (User.Companion.getUser() != null) {
            try {
                FirebaseCrashlytics.getInstance().setUserId(User.Companion.getUser().getId());
            } catch (IllegalStateException e) {
                Logger2.error("App/onCreate:", "Crashlytics error:" + e.getMessage());
            }
        }

        final AppLifecycleListener appLifecycleListener = new AppLifecycleListener();
        // Observes foreground and background transitions of the whole process rather than of
        // single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleListener);

        RetrofitSingleton.INSTANCE.getRetrofit(this);

        // These become the defaults for any display call that passes no options: cache in memory
        // and on disk.
        final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        // The disk cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes and 100 files. Thread
        // priority NORM_PRIORITY + 5 = 10 is the maximum, with five worker threads.
        final ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(10 * 1024 * 1024)
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY + 5)
                .threadPoolSize(5).build();

        // Must run before any ImageLoader display call.
        ImageLoader.getInstance().init(loaderConfiguration);

        analytics = FirebaseAnalytics.getInstance(this);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Setting minimum fetch interval 12 hours
        final long cacheExpiration = TimeUnit.HOURS.toSeconds(12);
        // 12 hours becomes 43,200 seconds. Fetches within that window reuse cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        // Applied asynchronously; the fetch below is not chained to it.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Default Remote Config parameter values
        Map<String, Object> firebaseDefaultMap = new HashMap<>();
        // Defaults apply until fetched values are activated. DAY and NIGHT default to NONE's
        // parameter name string, not to null.
        firebaseDefaultMap.put(RemoteConfigParams.DAY.getParamName(), RemoteConfigParams.NONE.getParamName());
        firebaseDefaultMap.put(RemoteConfigParams.NIGHT.getParamName(), RemoteConfigParams.NONE.getParamName());
        firebaseDefaultMap.put(RemoteConfigParams.USE_CUSTOM_WALLPAPER_ANDROID.getParamName(), "false");
        firebaseDefaultMap.put(RemoteConfigParams.WEB_RTC_AEC.getParamName(), "true");
        // The map mixes Integer and String values. Remote Config converts them when they are read
        // through its typed getters.
        firebaseDefaultMap.put(RemoteConfigParams.BUG_COUNTER_CALL.getParamName(), 4);
        firebaseDefaultMap.put(RemoteConfigParams.BUG_COUNTER_HTTP.getParamName(), 8);
        firebaseDefaultMap.put(RemoteConfigParams.BUG_COUNTER_PERIOD_CALL.getParamName(), 48);
        firebaseDefaultMap.put(RemoteConfigParams.BUG_COUNTER_PERIOD_HTTP.getParamName(), 48);
        firebaseDefaultMap.put(RemoteConfigParams.BUG_COUNTER_ENABLED.getParamName(), "true");
        firebaseDefaultMap.put(RemoteConfigParams.REVIEW_MINIMUM_DOOR_COUNT.getParamName(), 50);
        firebaseDefaultMap.put(RemoteConfigParams.REVIEW_MAX_SHOWN_COUNT.getParamName(), 2);
        firebaseDefaultMap.put(RemoteConfigParams.REVIEW_MINIMUM_DAYS_COUNT.getParamName(), 2);
        firebaseDefaultMap.put(RemoteConfigParams.APP_REVIEW_REMOTE_CONFIG_KEY.getParamName(), "true");
        firebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);

        // Fetch and activation run in the background and onCreate does not wait, so early reads
        // see defaults or previously activated values.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(ElnoRelApplication::onRemoteConfigFetched);

        int nightMode = new ColorModePreferences().getNightMode();
        // Applies the stored night mode app-wide before any activity is created.
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so this line never logs on real
        // devices.
        Logger2.info("App/onTerminate:");
        super.onTerminate();
    }

}
