/*
 * Contract for sign-in data: asynchronous region loading, plus the logged-in flag and account type
 * access.
 */
package com.elnorel.elnorel.feature.legacy.auth.signin.data

import com.elnorel.elnorel.feature.legacy.preferences.AccountType

interface SignInRepository {
    suspend fun loadUserRegion()
    fun updateLoggedInStatus(isUserLoggedIn: Boolean)
    fun saveAccountType(accountType: AccountType)
    fun getAccountType(): AccountType
}
