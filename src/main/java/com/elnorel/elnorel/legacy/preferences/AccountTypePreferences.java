package com.elnorel.elnorel.legacy.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnorel.elnorel.feature.legacy.preferences.AppAccountPreferences;

/**
 * The account type (PROD/TEST/SANDBOX) under the name that the old data layer and the legacy
 * screens call; it reads the same stored settings as {@link AppAccountPreferences}.
 */
public final class AccountTypePreferences {

    private AccountTypePreferences() {
    }

    /** The account type; one that this enum lacks (custom) is PROD, as {@link AccountType#parseType} reads it. */
    public static AccountType getAccountType(Context context) {
        return AccountType.Companion.parseType(AppAccountPreferences.getAccountType(context).name());
    }

    public static SharedPreferences getPreferences(Context context) {
        return AppAccountPreferences.getPreferences(context);
    }

    public static SharedPreferences get(Context context) {
        return getPreferences(context);
    }

    /** Forgets the account type, so that the next lookup reads it from storage again. */
    public static void clear() {
        AppAccountPreferences.resetAccountTypeFlag();
    }

    /** Forgets the cached preferences as well. */
    public static void clearCache() {
        AppAccountPreferences.resetCache();
    }
}
