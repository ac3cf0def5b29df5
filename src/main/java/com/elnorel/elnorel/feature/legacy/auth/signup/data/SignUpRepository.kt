/*
 * Checks account status for sign-up by building a new register data source on each call. The
 * result arrives through the supplied callback.
 */
package com.elnorel.elnorel.feature.legacy.auth.signup.data

import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import app.data.signup.ApiServiceFactory
import app.data.signup.RegisterApiDataSource
import unitselection.BaseUseCase

class SignUpRepository {
    fun signUp(
        emailOrPhone: String,
        accountType: AccountType,
        callBack: BaseUseCase.Callback2,
    ) = RegisterApiDataSource(ApiServiceFactory())
        .checkAccountStatus(emailOrPhone, accountType, callBack)
}
