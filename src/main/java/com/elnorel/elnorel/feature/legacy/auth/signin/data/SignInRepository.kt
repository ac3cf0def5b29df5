package com.elnorel.elnorel.feature.legacy.auth.signin.data

import analytics.pairs.UnitHolder
import com.elnorel.elnorel.feature.legacy.preferences.AccountType

interface SignInRepository {
    /**
     * Suspends, so implementations can do network work without blocking the caller.
     */
    suspend fun loadUserRegion(): UnitHolder
    fun updateLoggedInStatus(isUserLoggedIn: Boolean)
    fun saveAccountType(accountType: AccountType)
    fun getAccountType(): AccountType
}
