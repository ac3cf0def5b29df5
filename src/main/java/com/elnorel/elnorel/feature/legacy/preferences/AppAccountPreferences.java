package com.elnorel.elnorel.feature.legacy.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import logging3.AppLogger;

/**
 * Reads the app account configuration from SharedPreferences.
 */
public abstract class AppAccountPreferences {

    /**
     * Cached across calls and guarded by accountTypeChecked. The first lookup decides the value
     * until resetAccountTypeFlag or resetCache runs.
     */
    private static AccountType accountType;
    private static SharedPreferences preferences;

    private final static java.util.regex.Pattern SANDBOX_EMAIL_PATTERN = java.util.regex.Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,}).*/sandbox.*");
    private final static java.util.regex.Pattern TEST_EMAIL_PATTERN = java.util.regex.Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,}).*/test.*");
    private final static java.util.regex.Pattern DEBUG_EMAIL_PATTERN = java.util.regex.Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,}).*/debug.*");

    private static boolean accountTypeChecked = false;
    private static boolean legacyTypeChecked = false;
    private static boolean pendingAccountTypeFlag = false;

    /**
     * Clears the flags and the cached SharedPreferences, so the next lookup reads storage again.
     */
    public static void resetCache(){
        accountTypeChecked = false;
        legacyTypeChecked = false;
        preferences = null;
    }

    /***
     * Get BMX account type from preferences (PROD/TEST/SANDBOX..etc)
     * When a user email is stored, the account type is derived from that email,
     * see {@link AppAccountPreferences#getLegacyAccountType } for details.
     *
     * @param context The application context.
     * @return The account type depending on the environment.
     */
    public static AccountType getAccountType(Context context) {
        SharedPreferences accountPreferences = AppAccountPreferences.getPreferences(context);
        // The presence of the pref_email key, even with an empty value, selects the email-based
        // path.
        if (accountPreferences.contains("pref_email")) {
            return getLegacyAccountType(context);
        } else {
            return  getBmxAccountType(context);
        }
    }

    public static AccountType getBmxAccountType(Context context) {
        if (!accountTypeChecked) {
            accountTypeChecked = true;
            // With no stored environment, PROD's string is used and parseOrDefault maps it back.
            String envKey = getPreferences(context).getString("pref_environment", AccountType.PROD.toString());
            accountType = AccountType.Companion.parseOrDefault(envKey);

            AppLogger.getCoreLogFacade().logInfo("AppAccountPreferences","getBmxAccountType: " + accountType);
        }
        return accountType;
    }

    /**
     * Gets the account type from the stored user email, to decide which environment belongs to this email.
     * @param context The application context.
     * @return bmx account type.
     */
    public static AccountType getLegacyAccountType(Context context) {
        if (!accountTypeChecked) {

            String email = getPreferences(context).getString("pref_email", "");
            if (TextUtils.isEmpty(email)){ accountType = AccountType.PROD;}

            if(isTestEmail(email)){
                accountType = AccountType.TEST;
            }
            else if (isSandboxEmail(email)){
                accountType = AccountType.SANDBOX;
            }else {
                accountType = AccountType.PROD;
            }

            AppLogger.getCoreLogFacade().logInfo("AppAccountPreferences","getLegacyAccountType: " + accountType);
            // The flag is set only after the type has been computed.
            accountTypeChecked = true;
        }
        return accountType;
    }

    /**
     * Fetch the account preferences from the shared preferences.
     * @param context The application context.
     * @return The SharedPreferences object.
     */
    public static SharedPreferences getPreferences(Context context) {
        // The first context passed is kept for the cache's lifetime; later contexts are ignored
        // until resetCache.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }

    public static void resetAccountTypeFlag(){
        accountTypeChecked = false;
        // Clearing the flag makes the next lookup recompute the type from storage.
        accountType = AccountType.PROD;
        AppLogger.getCoreLogFacade().logInfo("AppAccountPreferences","resetAccountTypeFlag: " + accountType.toString() + " theAccountTypeWasChecked: " + accountTypeChecked);
    }

    private static boolean isSandboxEmail(String email){
        // A null or empty email never matches.
        if(TextUtils.isEmpty(email)) return false;
        return SANDBOX_EMAIL_PATTERN.matcher(email).find();

    }

    private static boolean isTestEmail(String email){
        if(TextUtils.isEmpty(email)) return false;
        return TEST_EMAIL_PATTERN.matcher(email).find();
    }
}
