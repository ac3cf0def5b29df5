/*
 * Chooses the backend URLs the app uses, picking them on each call from the account type stored in
 * preferences. Each getter switches over SANDBOX, TEST, CUSTOM and a default production branch. In
 * five getters, CUSTOM reads its value from AppConfig; the feedback and password getters map it to
 * their test values, and the media server getter treats it as production. Results for accounts
 * other than TEST and CUSTOM then pass through addLocationAPIPrefix, which puts a region label
 * from default shared preferences in front of the host. The media server getter applies that label
 * for every account type, and the account API getter never applies it.
 */
package com.elnorel.elnorel.network.rest;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.feature.legacy.preferences.AccountType;
import com.elnorel.elnorel.feature.legacy.preferences.AppAccountPreferences;

import config.AppConfig;

import logging.Logger2;

public class DomainManager {

    /**
     * Bare roots have no trailing slash, so getDenizenEndpoint and getInstallerEndpoint can append
     * suffixes that begin with a slash.
     */
    private static final String API_PROD_ROOT = "https://api.entryhub.example";
    private static final String API_SANDBOX_ROOT = "https://api.na.sandbox.entryhub.example";
    private static final String API_TEST_ROOT = "https://api.na.staging.entryhub.example";

    /**
     * Each suffix starts with a slash; GQL_API_ENDING goes after a denizen or installer suffix,
     * not directly after a root.
     */
    private static final String DENIZEN_API_ENDING = "/denizen/v1";
    private static final String INSTALLER_API_ENDING = "/installer/v1";
    private static final String GQL_API_ENDING = "/graphql";

    /**
     * These versioned bases end with a slash, unlike the bare roots above.
     */
    private static final String API_DOMAIN = "https://api.entryhub.example/mobile/v3/";
    private static final String SANDBOX_API_DOMAIN = "https://api.na.sandbox.entryhub.example/mobile/v3/";
    private static final String TEST_API_DOMAIN = "https://api.na.staging.entryhub.example/mobile/v3/";
    private static final String API_DOMAIN_V4 = "https://api.entryhub.example/mobile/v4/";
    private static final String SANDBOX_API_DOMAIN_V4 = "https://api.na.sandbox.entryhub.example/mobile/v4/";
    private static final String TEST_API_DOMAIN_V4 = "https://api.na.staging.entryhub.example/mobile/v4/";
    private static final String PUBLIC_API_DOMAIN = "https://api.entryhub.example/v3/";
    private static final String SANDBOX_PUBLIC_API_DOMAIN = "https://api.na.sandbox.entryhub.example/v3/";
    private static final String TEST_PUBLIC_API_DOMAIN = "https://api.na.staging.entryhub.example/v3/";

    private static final String FORGOT_PASSWORD_LINK = "https://user.entryhub.example/users/forgot_password";
    private static final String FORGOT_PASSWORD_LINK_SANDBOX_ACCOUNT = "https://user.na.sandbox.entryhub.example/users/forgot_password";
    private static final String FORGOT_PASSWORD_LINK_TEST_ACCOUNT = "https://user.na.staging.entryhub.example/users/forgot_password";

    /**
     * Format templates: getFeedbacksApi fills the first one with staging or sandbox and the second
     * one with an empty string.
     */
    private static final String FEEDBACKS_API_DOMAIN_TEST = "https://feedbacks.na.%s.entryhub.example/v3/mobile_user_feedbacks";
    private static final String FEEDBACKS_API_DOMAIN = "https://feedbacks%s.entryhub.example/v3/mobile_user_feedbacks";
    /**
     * Read only by getWebRTCLink, which builds the media server host from it.
     */
    private static final String DOMAIN_ROOT = "entryhub.example";

    private static final String ACCOUNT_API = "https://accounts.entryhub.example";
    private static final String ACCOUNT_SANDBOX_API = "https://accounts.na.sandbox.entryhub.example";
    private static final String ACCOUNT_TEST_API = "https://accounts.na.staging.entryhub.example";

    /**
     * Looks up the stored account type and delegates to the two-argument overload.
     */
    public static String getAPIDomain(Context context) {
        return getAPIDomain(context, AppAccountPreferences.getAccountType(context));
    }

    public static String getAccountApi(Context context) {
        // A null context is replaced with the application context before the account type is read.
        context = context == null ? ElnoRelApplication.getInstance().getApplicationContext() : context;
        // Passing null as the type makes the overload read the account type from preferences.
        return getAccountApi(context, null);
    }

    public static String getAPIDomain(Context context, AccountType accountType) {
        String domain;
        // accountType must be non-null, because a switch on a null enum reference throws
        // NullPointerException.
        switch (accountType) {
            case SANDBOX:
                domain = SANDBOX_API_DOMAIN;
                break;
            case TEST:
                domain = TEST_API_DOMAIN;
                break;
            case CUSTOM:
                domain = AppConfig.Companion.getInstance(context).getApiDomain();
                break;
            default:
                domain = API_DOMAIN;
        }
        // Only SANDBOX and the default branch get a region label; TEST and CUSTOM values are
        // returned unchanged.
        return accountType == AccountType.CUSTOM || accountType == AccountType.TEST ? domain : addLocationAPIPrefix(context, domain);
    }

    public static String getAccountApi(Context context, AccountType accountType) {
        // An explicit type overrides the stored one, and no branch of this method adds a region
        // label.
        accountType = accountType == null ? AppAccountPreferences.getAccountType(context) : accountType;
        switch (accountType) {
            case SANDBOX:
                return ACCOUNT_SANDBOX_API;
            case TEST:
                return ACCOUNT_TEST_API;
            case CUSTOM:
                return AppConfig.Companion.getInstance(context).getAccountApi();
            default:
                return ACCOUNT_API;
        }
    }

    public static String addLocationAPIPrefix(Context context, String endpoint) {
        String location;
        try {
            // An absent key reads as "na", so the endpoint changes only when a non-empty region
            // other than "na" has been stored.
            location = PreferenceManager.getDefaultSharedPreferences(context).getString("region", "na");
        } catch (NullPointerException e) {
            Logger2.info("Domain Manager", "Add location API prefix exception " + e.getMessage());
            return endpoint;
        }
        if ("na".equals(location) || TextUtils.isEmpty(location)) {
            return endpoint;
        }
        String prefix = location + ".";

        int index = endpoint.indexOf("://");
        if (index == -1) {
            return prefix + endpoint;
        }
        index += 3;

        return endpoint.substring(0, index) + prefix + endpoint.substring(index);
    }

    public static String getAPIDomainV4(Context context) {
        AccountType accountType = AppAccountPreferences.getAccountType(context);
        String domain;
        switch (accountType) {
            case TEST:
                domain = TEST_API_DOMAIN_V4;
                break;
            case SANDBOX:
                domain = SANDBOX_API_DOMAIN_V4;
                break;
            case CUSTOM:
                domain = AppConfig.Companion.getInstance(context).getApiDomainV4();
                break;
            default:
                domain = API_DOMAIN_V4;
        }
        // Follows the same prefix rule as getAPIDomain, applied to the v4 bases.
        return accountType == AccountType.CUSTOM || accountType == AccountType.TEST ? domain : addLocationAPIPrefix(context, domain);
    }

    public static String getApiRoot(Context context) {
        AccountType accountType = AppAccountPreferences.getAccountType(context);
        String domain;
        switch (accountType) {
            case TEST:
                domain = API_TEST_ROOT;
                break;
            case SANDBOX:
                domain = API_SANDBOX_ROOT;
                break;
            case CUSTOM:
                domain = AppConfig.Companion.getInstance(context).getApiRoot();
                break;
            default:
                domain = API_PROD_ROOT;
        }
        // getDenizenEndpoint and getInstallerEndpoint build on this value, so the region label is
        // already on the host before their suffixes are appended.
        return accountType == AccountType.CUSTOM || accountType == AccountType.TEST ? domain : addLocationAPIPrefix(context, domain);
    }

    public static String getDenizenEndpoint(Context context) {
        return getApiRoot(context) + DENIZEN_API_ENDING;
    }

    public static String getDenizenGraphQLEndpoint(Context context) {
        return getDenizenEndpoint(context) + GQL_API_ENDING;
    }

    public static String getFeedbacksApi(Context context) {
        AccountType accountType = AppAccountPreferences.getAccountType(context);
        String domain;
        switch (accountType) {
            case TEST:
            // Here CUSTOM shares TEST's staging value instead of reading AppConfig.
            case CUSTOM:
                domain = String.format(FEEDBACKS_API_DOMAIN_TEST, "staging");
                break;
            case SANDBOX:
                domain = String.format(FEEDBACKS_API_DOMAIN_TEST, "sandbox");
                break;
            default:
                // Production fills the placeholder with nothing, which leaves the plain feedbacks
                // host.
                domain = String.format(FEEDBACKS_API_DOMAIN, "");
        }
        return accountType == AccountType.CUSTOM || accountType == AccountType.TEST ? domain : addLocationAPIPrefix(context, domain);
    }

    public static String getForgotPasswordLink(Context context) {
        AccountType accountType = AppAccountPreferences.getAccountType(context);
        String link;
        switch (accountType) {
            case TEST:
            // CUSTOM uses the test link here, with no AppConfig lookup.
            case CUSTOM:
                link = FORGOT_PASSWORD_LINK_TEST_ACCOUNT;
                break;
            case SANDBOX:
                link = FORGOT_PASSWORD_LINK_SANDBOX_ACCOUNT;
                break;
            default:
                link = FORGOT_PASSWORD_LINK;
        }
        return accountType == AccountType.CUSTOM || accountType == AccountType.TEST ? link : addLocationAPIPrefix(context, link);
    }

    /**
     * Private; in this class only getInstallerGraphQLEndpoint calls it.
     */
    private static String getInstallerEndpoint(Context context) {
        return getApiRoot(context) + INSTALLER_API_ENDING;
    }

    public static String getInstallerGraphQLEndpoint(Context context) {
        return getInstallerEndpoint(context) + GQL_API_ENDING;
    }

    public static String getPublicAPIDomain(Context context) {
        AccountType accountType = AppAccountPreferences.getAccountType(context);
        String domain;
        switch (accountType) {
            case TEST:
                domain = TEST_PUBLIC_API_DOMAIN;
                break;
            case SANDBOX:
                domain = SANDBOX_PUBLIC_API_DOMAIN;
                break;
            case CUSTOM:
                domain = AppConfig.Companion.getInstance(context).getPublicApiDomain();
                break;
            default:
                domain = PUBLIC_API_DOMAIN;
        }
        return accountType == AccountType.CUSTOM || accountType == AccountType.TEST ? domain : addLocationAPIPrefix(context, domain);
    }

    public static String getWebRTCLink(Context context) {
        AccountType accountType = AppAccountPreferences.getAccountType(context);
        String mediaServer;
        switch (accountType) {
            case TEST:
                mediaServer = "mediaservertest.";
                break;
            case SANDBOX:
                mediaServer = "mediaserversandbox.";
                break;
            // CUSTOM has no case here and falls into the production media server label.
            default:
                mediaServer = "mediaserver.";
        }
        // The region label goes on for every account type, TEST and CUSTOM included, and is
        // inserted before the media server label.
        return addLocationAPIPrefix(context, "https://" + mediaServer + DOMAIN_ROOT + ":8443/");
    }
}
