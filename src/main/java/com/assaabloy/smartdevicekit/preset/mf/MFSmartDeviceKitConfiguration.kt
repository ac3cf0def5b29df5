/*
 * Builds the SDK configuration for the MF preset from a Context and network settings. Each
 * cloud-backed sub-configuration is chosen once at construction by isGraphQL, taking its module
 * from either the GraphQL or the REST builder; both builders are created either way. The app
 * client ID is created lazily and persisted through StorageInterface, and the synchronizing store
 * holds its own user ID, so updateUserId keeps the two in step.
 */
package com.assaabloy.smartdevicekit.preset.mf

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import app.rfid.RfidAuthenticatorProvider
import app.state.DefineOption
import app.state.DeviceTimeProvider
import app.state.MutualAuthConfiguration
import app.state.RfidConfiguration
import app.state.SecureCommunicationConfiguration
import app.state.SmartDeviceKitConfiguration
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.GraphQLInterfaceBuilder
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.NetworkConfiguration
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import com.assaabloy.smartdevicekit.shared.services.synchronization.SynchronizingStoreImpl
import mutualauth.GraphQLMutualAuthConfiguration
import accesscodesupervisor.GraphQLAccessCodePageSupervisor
import storage.StorageInterface
import synchronizing.SynchronizingConfiguration
import logging.Logger2
import restful.common.RestfulInterfaceBuilder
import restful.services.accesscodepagesupervisor.RestfulMFAccessCodePageSupervisor
import restful.services.accesscodeverifier.MFAccessCodeVerifier
import restful.services.mutualauthentication.RestfulMFMutualAuthConfiguration
import restful.services.rfid.RestfulMFRFIDConfiguration
import restful.services.securecommunication.RestfulMFSecureCommunicationConfiguration
import secure.channel.EpochClock
import secure.channel.MFSecureCommunicationConfiguration
import presetmf.SynchronizingConfigurationImpl
import java.nio.charset.Charset
import java.util.UUID

/**
 * As a data class, equals, hashCode and copy use only the constructor parameters; every derived
 * configuration below is built again on each copy.
 */
data class MFSmartDeviceKitConfiguration(
    private val context: Context,
    val mfNetworkConfiguration: NetworkConfiguration,
    override val partnerConfiguration: Any?,
    override val preferredConnectivities: Map<LockSpec, DefineOption>?,
    override val autoStartChannelScanner: Boolean,
    override val deviceTimeProvider: DeviceTimeProvider = EpochClock(),
    override var userId: String,
    private val isGraphQL: Boolean,
    override val deviceConnectionRequestTimeout: Long?,
    override val retryTimes: Int = 2,
    override val retryTimeDelayed: Long = 5000
) : SmartDeviceKitConfiguration {

    /**
     * First read during construction, by the synchronizingStore initializer, so the ID lookup or
     * creation runs before the constructor returns.
     */
    override val clientId: String by lazy { requestAppClientId() }

    /**
     * Must stay declared above synchronizingStore: initializers run in order, and building the
     * store reads clientId, whose lazy block calls storageInterface; if declared later, that call
     * would find it still null.
     */
    private val storageInterface = StorageInterface(context)
    private val synchronizingStore = SynchronizingStoreImpl(userId, clientId, storageInterface)
    private val graphQLInterfaceBuilder = GraphQLInterfaceBuilder(mfNetworkConfiguration, storageInterface)
    private val restfulInterfaceBuilder = RestfulInterfaceBuilder(mfNetworkConfiguration, storageInterface)

    override val mutualAuthConfiguration: MutualAuthConfiguration = if (isGraphQL) {
        GraphQLMutualAuthConfiguration(graphQLInterfaceBuilder.addLockCloudModule)
    } else {
        RestfulMFMutualAuthConfiguration(restfulInterfaceBuilder.addLockCloudModule)
    }

    override val secureCommunicationConfiguration: SecureCommunicationConfiguration =
        if (isGraphQL) {
            MFSecureCommunicationConfiguration(graphQLInterfaceBuilder.addLockCloudModule)
        } else {
            RestfulMFSecureCommunicationConfiguration(restfulInterfaceBuilder.addLockCloudModule)
        }

    override val synchronizingConfiguration: SynchronizingConfiguration = if (isGraphQL) {
        SynchronizingConfigurationImpl(
            graphQLInterfaceBuilder.pelvoVioProxier,
            synchronizingStore
        )
    } else {
        SynchronizingConfigurationImpl(
            restfulInterfaceBuilder.pelvoVioProxier,
            synchronizingStore
        )
    }

    override val deviceAccessCodePageSupervisor: AccessCodeRepository = if (isGraphQL) {
        GraphQLAccessCodePageSupervisor(graphQLInterfaceBuilder.addLockCloudModule)
    } else {
        RestfulMFAccessCodePageSupervisor(restfulInterfaceBuilder.addLockCloudModule)
    }

    /**
     * Unlike the properties around it, this ignores isGraphQL and always uses the REST module.
     */
    override val deviceAccessVerifier: AccessVerifier = MFAccessCodeVerifier(
        restfulInterfaceBuilder.addLockCloudModule
    )

    override val rfidConfiguration: RfidConfiguration = if (isGraphQL) {
        RfidAuthenticatorProvider(graphQLInterfaceBuilder.rfidCloudModule)
    } else {
        RestfulMFRFIDConfiguration(restfulInterfaceBuilder.rfidCloudModule)
    }

    @SuppressLint("HardwareIds")
    private fun requestAppClientId(): String {
        val clientIdCache = storageInterface.getStoredClientId()
        // A blank stored value, as when nothing has been saved yet, falls through to generating a
        // new ID.
        return if (clientIdCache.isNotBlank()) {
            Logger2.forest.verbose("get cached app client id: $clientIdCache")
            clientIdCache
        } else {
            // The current milliseconds are prefixed so that two generations differ even on the
            // same device; if ANDROID_ID is null or equals GENERIC_ANDROID_ID, a random UUID takes
            // its place. For example, time 1000 and ANDROID_ID abc give the name 1000abc.
            val clientIdToHash =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    ?.let { androidId ->
                        if (!GENERIC_ANDROID_ID.equals(androidId)) {
                            "${System.currentTimeMillis()}${androidId}"
                        } else {
                            "${System.currentTimeMillis()}${UUID.randomUUID()}"
                        }
                    } ?: "${System.currentTimeMillis()}${UUID.randomUUID()}"

            // nameUUIDFromBytes turns the name into a type 3, MD5-based UUID, so the stored ID
            // always has the standard 36-character form.
            val clientId = UUID
                .nameUUIDFromBytes(clientIdToHash.toByteArray(Charset.forName("UTF-8")))
                .toString()
            Logger2.forest.verbose("get new app client id: $clientId")
            // Saved so that later instances return the cached value instead of a new,
            // time-dependent one.
            storageInterface.setStoredClientId(clientId)
            clientId
        }
    }

    /**
     * Use this rather than assigning userId directly: the store keeps its own copy, and only this
     * method updates both.
     */
    fun updateUserId(userId: String) {
        this.userId = userId
        synchronizingStore.userId = userId
    }

    companion object {
        private const val GENERIC_ANDROID_ID = "9774d56d682e549c"
    }
}
