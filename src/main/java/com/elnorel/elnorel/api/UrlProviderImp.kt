/*
 * Implements UrlProvider by forwarding each call unchanged to DomainManager, so API and account
 * base URLs come from one place.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.network.rest.UrlProvider
import android.content.Context
import com.elnorel.elnorel.feature.legacy.preferences.AccountType

class UrlProviderImp : UrlProvider {
    override fun getAPI(context: Context, environment: AccountType): String =
        DomainManager.getAPIDomain(context, environment)

    override fun getAccountApi(context: Context, environment: AccountType): String =
        DomainManager.getAccountApi(context, environment)

    /**
     * Calls the same DomainManager function as getAPI, but without an AccountType argument.
     */
    override fun getAPIDomain(context: Context): String =
        DomainManager.getAPIDomain(context)
}
