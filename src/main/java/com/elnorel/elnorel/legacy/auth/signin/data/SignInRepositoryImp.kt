/*
 * Completes sign-in on the IO dispatcher. It reads the stored account type, points the remote
 * repository at that environment, then fetches the region and the user info and saves each one
 * locally. Failures are logged and rethrown, and success resets the API client and returns true.
 */
package com.elnorel.elnorel.legacy.auth.signin.data

import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.legacy.preferences.AccountTypePreferences
import com.elnorel.elnorel.utils.LogUtils

import logging.Logger2

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class SignInRepositoryImp constructor(
    private val remoteDataSource: SignInRemoteRepository,
    private val localDataSource: SignInLocalRepository,
    private val logger: Logger2): SignInRepository {

    private val TAG = "SignInRepository: "

    private fun loadRegions() {
        val region = remoteDataSource.getRegions()
        localDataSource.saveRegionSynch(region)
    }

    private fun loadUserInfo() {
        val userInfo: User = remoteDataSource.getUserInfo()
        localDataSource.saveSynch(userInfo)
    }

    override suspend fun attemptLogin(): Boolean {
        return withContext(Dispatchers.IO) {
            val accountType =
                AccountTypePreferences.getAccountType(ElnoRelApplication.getInstance().applicationContext)
            LogUtils.log("SignInRepositoryImp", "accountType: $accountType")
            // This must be set before any remote call, because each call derives its URLs from it.
            remoteDataSource.environment = accountType

            try {
                // Each async is awaited at once, so the region is loaded and saved before the user
                // info request starts; nothing runs in parallel.
                val region = async { loadRegions() }
                region.await()

                val user = async { loadUserInfo() }
                user.await()

                // The client is reset only after both loads succeed.
                remoteDataSource.resetApiClient()
                true
            } catch (e: IOException) {
                logger.error(TAG, "Error:", e)
                throw e
            } catch (e: RuntimeException) {
                logger.error(TAG, "Error:", e)
                throw e
            }
        }
    }

    override fun saveAccountType(accountType: AccountType) {
        localDataSource.saveAccountType(accountType)
    }

    override fun updateLoggedInStatus(loggedIn: Boolean) {
        localDataSource.updateLoggedInStatus(loggedIn)
    }
}
