/*
 * Entry point for sign-up. It creates a new SignUpApiDataSource on each call and passes the
 * arguments and callback straight through.
 */
package com.elnorel.elnorel.auth.signup.data

import com.elnorel.elnorel.Callbacks
import com.elnorel.elnorel.preferences.ServerEnvironment

class SignUpRepository {

    fun signUp(
        emailOrPhone: String,
        accountType: ServerEnvironment,
        callBack: Callbacks.ResultCallback<String>
    ) {

        val apiDataSource = SignUpApiDataSource()
        apiDataSource.signUp(emailOrPhone, accountType, callBack)
    }
}
