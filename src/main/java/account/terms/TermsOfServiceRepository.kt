/*
 * Handles terms-of-service acceptance across three sources. The data source records acceptance of
 * a given version, remote config supplies the latest version string, and shared preferences keeps
 * the last accepted version on the device. The methods never call one another, so callers decide
 * the order.
 */
package account.terms

import com.elnorel.elnorel.constant.RemoteConfigParams
import com.elnorel.elnorel.data.data_source.TermsOfServiceUpdateDataSource
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class TermsOfServiceRepository constructor(
    private val dataSource: TermsOfServiceUpdateDataSource,
    private val remoteConfig: FirebaseRemoteConfig,
    private val sharedPreferencesUtil: SharedPreferencesUtil,
) {

    companion object {}

    /**
     * Passes the version to the data source's acceptance call and returns whatever that suspend
     * call returns.
     */
    suspend fun fetchTermsOfService(version: String) =
        dataSource.acceptTermsOfServiceUpdate(version = version)

    fun getLatestTermsVersion(): String =
        remoteConfig.getString(RemoteConfigParams.TERMS_OF_SERVICE_LATEST_VERSION.paramName)

    /**
     * Overwrites any earlier value stored under the same key.
     */
    fun saveAcceptedVersion(version: String) {
        sharedPreferencesUtil.setString(
            key = SharedPreferencesUtil.Key.LAST_ACCEPTED_TOS_VERSION,
            value = version,
        )
    }
}
