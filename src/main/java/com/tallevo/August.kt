package com.tallevo

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.core.util.PatternsCompat
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble2.AugustBluetoothManager
import com.tallevo.data.ActivityFeedRepo
import com.tallevo.data.CredentialsRepo
import com.tallevo.data.HouseRepo
import com.tallevo.data.PermissionsMutator
import com.tallevo.data.RemoteDataRepo
import com.tallevo.data.fingerPrint.Register400FingerPrintManager
import com.tallevo.data.masterCodeSetup.MasterCodeManager
import com.tallevo.metrics.MobileMetricsData
import com.tallevo.model.Lock
import com.tallevo.network.AugustRESTAdapter
import com.tallevo.network.AugustRESTClient
import com.tallevo.network.KibanaRESTClient
import com.tallevo.partner.PartnerRepo
import com.tallevo.provisioning.LockProvisioningScanner
import com.tallevo.provisioning.ProvisioningManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Main facade for the application to interface with.
 *
 * Provides Repositories for retrieving application data.
 */
@Suppress("unused")
object August : AugustInterface {
    private lateinit var permissionsMutator: PermissionsMutator

    private lateinit var credentialsRepo: CredentialsRepo

    private lateinit var houseRepo: HouseRepo

    /**
     * This is null until setKiMobileBaseMetrics is called, and it is not covered by
     * checkInitialized.
     */
    private var mobileMetricsData: MobileMetricsData? = null

    internal var debugMode: Boolean = false

    private lateinit var activityFeed: ActivityFeedRepo

    private lateinit var remote: RemoteDataRepo

    private lateinit var partner: PartnerRepo

    /**
     * This stays null until setConfiguration finishes. augustBluetoothManager reads it with !!.
     */
    private var ble: AugustBluetoothManager? = null

    private var environment: EnvironmentConfiguration? = null

    /**
     * It is volatile because it is read without taking the lock that setConfiguration holds.
     */
    @Volatile
    internal var kibanaRestClient: KibanaRESTClient? = null
        private set

    /**
     * Verifies that the SDK has been configured through [setConfiguration]
     */
    @Throws(IllegalArgumentException::class)
    private fun checkInitialized() {
        // The only sign of initialization is a non-null environment, which is set at the start of
        // setNetworkConfiguration, before any validation runs.
        if (environment == null) {
            throw IllegalStateException("Not initialized. Did you forget to call ")
        }
    }

    private fun setNetworkConfiguration(environment: EnvironmentConfiguration, tokenExpiredCallback: () -> Unit = {}) {
        // This is assigned before the checks below, so environment is non-null even when one of
        // them throws.
        August.environment = environment
        val apiRoot = environment.apiRoot
        if (environment.apiKey.isEmpty()) throw IllegalStateException("There is no apiKey provided")
        if (apiRoot.isNullOrEmpty() ||
            !PatternsCompat.WEB_URL.matcher(apiRoot).matches() ||
            !apiRoot.startsWith("https://")
        ) {
            throw IllegalStateException("There is no api root provided")
        }
        val client: AugustRESTClient
        try {
            val builder = AugustRESTAdapter.Builder(
                apiRoot,
                environment.apiKey,
                environment.pubKey,
                Version.version(),
                tokenExpiredCallback,
            )
            // pubKey!! throws when pubKey is null. The catch below turns that into an
            // IllegalStateException. kibanaRestClient is assigned before the REST client is built,
            // so it stays set if the next line throws.
            kibanaRestClient = KibanaRESTClient(KibanaRESTClient.createKibanaRestApi(environment.pubKey!!))
            client = AugustRESTClient(AugustRESTAdapter.createClient(builder))
        } catch (e: Exception) {
            // Any failure from the builder or either client is rethrown here as an
            // IllegalStateException with only the original message.
            throw IllegalStateException("Unable to Instantiate API due to ${e.message}")
        }
        // Every repo shares the one client. They are only reassigned once the client exists, so a
        // failed call leaves the earlier repos as they were.
        remote = RemoteDataRepo(client)
        activityFeed = ActivityFeedRepo(client)
        houseRepo = HouseRepo(client)

        permissionsMutator = PermissionsMutator(client)
        credentialsRepo = CredentialsRepo(client)
        partner = PartnerRepo
    }

    /**
     * Provides a singleton for managing remote task.
     *
     * Calling this method before the SDK is configured will throw an [IllegalStateException]
     *
     * @return [RemoteDataRepo]
     * @throws IllegalStateException if the SDK is not configured.
     */
    val remoteRepo: RemoteDataRepo
        get() = checkInitialized().let { remote }

    val SDKVersion: String
        get() = "null"
    /** Provides a singleton [ActivityFeedRepo] for giving access to the activity feed.
     * Calling this method before the SDK is configured will throw an [IllegalStateException]
     *
     * @return [ActivityFeedRepo]
     * @throws IllegalStateException if the SDK is not configured.
     */
    val activityFeedRepo: ActivityFeedRepo
        get() = checkInitialized().let { activityFeed }

    /** Provides a singleton [AugustBluetoothManager] for access augustBluetoothManager
     * Calling this method before the SDK is configured will throw an [IllegalStateException]
     *
     * @return [AugustBluetoothManager]
     * @throws IllegalStateException if the SDK is not configured.
     */
    val augustBluetoothManager: AugustBluetoothManager
        get() = checkInitialized().let { ble!! }

    /**
     * Provides a singleton for managing permissions.
     *
     * Calling this method before the SDK is configured will throw an [IllegalStateException]
     *
     * @return [PermissionsMutator]
     * @throws IllegalStateException if the SDK is not configured.
     */
    fun getPermissionsMutator(): PermissionsMutator = checkInitialized().let { permissionsMutator }

    /**
     * Creates a manager for un provisioned locks
     */
    val provisioningManager: ProvisioningManager
        get() = ProvisioningManager(
            lockProvisioningScanner = LockProvisioningScanner(),
            remoteDataRepo = remoteRepo,
            coroutineDispatcher = Dispatchers.IO,
        )

    /**
     * Provides a singleton for managing partner permissions.
     *
     * Calling this method before the SDK is configured will throw an [IllegalStateException]
     *
     * @return [PartnerRepo]
     * @throws IllegalStateException if the SDK is not configured.
     */
    val partnerRepo: PartnerRepo
        get() = checkInitialized().let { partner }

    /**
     * Provides a singleton for managing user credentials
     *
     * @return [CredentialsRepo]
     */
    fun getCredentialsRepo(): CredentialsRepo = checkInitialized().let { credentialsRepo }

    /**
     * Provides a singleton for managing user house
     *
     * @return [HouseRepo] for holding house information
     */
    fun getHouseRepo(): HouseRepo = checkInitialized().let { houseRepo }

    internal val mobileBaseMetrics: MobileMetricsData?
        get() = mobileMetricsData

    @VisibleForTesting
    internal val apiKey: String?
        get() = environment?.apiKey

    internal var applicationContext: Context? = null

    internal val accessToken: String?
        get() = environment?.accessToken

    /**
     * This does not call checkInitialized. A new manager is built on every call, and
     * lockConnection may be null.
     */
    fun getMasterCodeManager(
        lockID: String,
        lockConnection: LockConnection?,
        dispatcher: CoroutineDispatcher,
    ) = MasterCodeManager(
        lockID,
        lockConnection,
        dispatcher,
    )

    /**
     * This reads credentialsRepo directly, without checkInitialized. Before configuration, the
     * lateinit access throws UninitializedPropertyAccessException.
     */
    fun getRegister400FingerprintManager(
        mLockConnection: LockConnection,
        mLock: Lock,
        userID: String,
        dispatcher: CoroutineDispatcher,
    ) = Register400FingerPrintManager(
        mLock = mLock,
        mCredentialsRepo = credentialsRepo,
        mUserID = userID,
        mLockConnection = mLockConnection,
        mCoroutineDispatcher = dispatcher,
    )

    /**
     * Returns `true` if access token is set and not blank
     */
    fun isAccessTokenSet() = !accessToken.isNullOrBlank()

    /**
     * Configures and initializes the SDK.
     * @param [context] application context that the SDK will run in.
     * @param [environment] API root, keys and access token to use.
     * @param debugMode whether debug logging should be enabled (turn on for builds that aren't released to production!!)
     * @param tokenExpiredCallback callback for clients to authenticate again if the token is expired
     * @throws IllegalStateException if the environment configuration is invalid
     */
    fun setConfiguration(
        context: Context,
        environment: EnvironmentConfiguration,
        debugMode: Boolean = false,
        tokenExpiredCallback: () -> Unit = {},
    ): Unit = synchronized(this) {
        // debugMode is set first, so LOG already reflects it while the network setup runs.
        August.debugMode = debugMode
        applicationContext = context
        setNetworkConfiguration(environment, tokenExpiredCallback)
        // This runs only if setNetworkConfiguration did not throw. Otherwise ble keeps its
        // previous value.
        ble = AugustBluetoothManager.createInstance(context)
    }

    fun setKiMobileBaseMetrics(mobileMetrics: MobileMetricsData) {
        mobileMetricsData = mobileMetrics
    }

    fun updateAccessToken(accessToken: String?) {
        // This does nothing before configuration, because environment is null. copy keeps every
        // other field and replaces only accessToken, which accessToken and isAccessTokenSet then
        // read.
        environment = environment?.copy(accessToken = accessToken)
    }
}
