/*
 * Finishes sign-in by loading region data for the stored account type. The remote source is first
 * pointed at that account type's environment, then the region string is fetched and written to
 * both the local source and shared preferences. Only after that succeeds is the API client reset
 * and the user marked logged in in both stores. IO and runtime failures from this sequence are
 * logged and rethrown to the caller.
 */
package com.elnorel.elnorel.feature.legacy.auth.signin.data

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.feature.legacy.preferences.AppAccountPreferences
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import app.logging2.ApiContextProvider
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import logging3.AppLogger

class SignInRepositoryImp(
    private val remoteDataSource: SignInRemoteRepository,
    private val localDataSource: SignInLocalRepository,
    private val logger: ApiContextProvider,
    private val sharedPrefs: SharedPreferencesUtil,
) : SignInRepository {

    companion object {
        /**
         * Prefix for error entries written through the injected logger.
         */
        private const val TAG = "SignInRepository: "
    }

    /**
     * Blocking fetch; callers run it on the IO dispatcher. The same region string is written to
     * the local source and to shared preferences.
     */
    private fun loadRegions() {
        val regions: String = remoteDataSource.getRegions()
        localDataSource.saveRegionSynch(regions)
        sharedPrefs.setString(SharedPreferencesUtil.Key.REGION, regions)
    }

    override fun getAccountType(): AccountType = localDataSource.getAccountType()

    override suspend fun loadUserRegion() =
        withContext(Dispatchers.IO) {
            // Reads the account type from app preferences, not from localDataSource, so the two
            // can differ.
            val type = AppAccountPreferences.getAccountType(ElnoRelApplication.getInstance().applicationContext)
            AppLogger.getCoreLogger().logInfo(
                SignInRepositoryImp::class.java.simpleName,
                "accountType: $type"
            )
            // Update the API environment here to make sure that is set depending on the accountType
            remoteDataSource.environment = type!!
            // A null account type throws at the line above, outside this try, so it is not logged
            // here. Inside the try, regions must load before the client reset and logged-in update
            // run.
            try {
                val asyncOperation = async {
                    // Fetch Region from account type
                    loadRegions()
                }
                asyncOperation.await()
                remoteDataSource.resetApiClient()
                updateLoggedInStatus(true)
            } catch (e: IOException) {
                logger.logError(TAG, "Error:", e)
                throw e
            } catch (e: RuntimeException) {
                logger.logError(TAG, "Error:", e)
                throw e
            }
        }

    override fun saveAccountType(accountType: AccountType) =
        localDataSource.saveAccountType(accountType)

    /**
     * Shared preferences are written first, then the local source, so both hold the same flag.
     */
    override fun updateLoggedInStatus(isUserLoggedIn: Boolean) {
        sharedPrefs.setBoolean(SharedPreferencesUtil.Key.KEY_LOGGED_IN, isUserLoggedIn)
        localDataSource.updateLoggedInStatus(isUserLoggedIn)
    }
}
