/*
 * Implements UrlProvider by passing each call unchanged to the matching DomainManager function, so
 * each result is whatever DomainManager returns. Both getAPI and getAPIDomain end in
 * DomainManager.getAPIDomain, one with the environment and one without.
 */
package com.elnorel.elnorel.network.rest

import android.content.Context
import com.elnorel.elnorel.feature.legacy.preferences.AccountType

class UrlProviderImp: UrlProvider {
    override fun getAPI(context: Context, environment: AccountType): String {
        return DomainManager.getAPIDomain(context, environment)
    }

    override fun getAPIDomain(context: Context): String {
        return DomainManager.getAPIDomain(context)
    }

    override fun getAccountApi(context: Context, environment: AccountType): String {
        return DomainManager.getAccountApi(context, environment)
    }
}
