/*
 * Runs the full sign-in sequence on one SignInApiDataSource: token, region, user info, then SIP
 * token. The order matters because authenticate sets the environment the later steps use.
 */
package com.elnorel.elnorel.auth.signin.data

import com.elnorel.elnorel.Logger

import java.io.IOException

class SignInRepository {

    companion object {
        private const val TAG = "SignInRepository: "
    }

    /**
     * Returns true only when every step completes. Any failure is rethrown to the caller instead
     * of producing false.
     */
    fun attemptLogin(login: String, password: String): Boolean {
        val timeStart = System.currentTimeMillis()

        val signInApiDataSource = SignInApiDataSource().also {
            try {
                it.authenticate(login, password)
                it.getRegions()
                it.getUserInfo(login)
                it.getSipToken(password)
                Logger.info(TAG, "Authorization time ${System.currentTimeMillis() - timeStart}")
            } catch (e: IOException) {
                Logger.error(TAG, "Error:", e)
                throw e
            } catch (e: RuntimeException) {
                Logger.error(TAG, "Error:", e)
                throw e
            }
        }

        return true
    }



}
