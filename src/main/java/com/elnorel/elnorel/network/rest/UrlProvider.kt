/*
 * Declares three lookups that return API domain strings. Two are keyed by an AccountType
 * environment and one by the context alone.
 */
package com.elnorel.elnorel.network.rest

import android.content.Context
import com.elnorel.elnorel.feature.legacy.preferences.AccountType

interface UrlProvider {
    fun getAPI(context: Context, environment: AccountType): String
    fun getAPIDomain(context: Context): String
    fun getAccountApi(context: Context, environment: AccountType): String
}
