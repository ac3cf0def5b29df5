/*
 * Passes sign-up status requests to a new SignUpApiDataSource each time, and the caller's listener
 * receives the result unchanged.
 */
package com.elnorel.elnorel.legacy.auth.signup.data

import com.elnorel.elnorel.legacy.preferences.AccountType
import callbacks.DataSourceCallbacks

class SignUpRepository {

    fun signUp(emailPhone: String, accountType: AccountType, callBack: DataSourceCallbacks.Listener<String?>) {
        val api = SignUpApiDataSource()
        api.signUp(emailPhone, accountType, callBack)
    }
}
