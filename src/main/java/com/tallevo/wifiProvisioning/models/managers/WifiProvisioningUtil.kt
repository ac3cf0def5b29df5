package com.tallevo.wifiProvisioning.models.managers

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.data.RemoteDataRepo
import com.tallevo.model.Bridge
import com.tallevo.model.Lock
import com.tallevo.model.data.lock.LockCapabilitiesModel
import com.tallevo.network.AuResult
import com.tallevo.network.getOrElse
import com.tallevo.network.getOrThrow
import com.tallevo.wifiProvisioning.models.BridgeModel
import com.tallevo.wifiProvisioning.models.CreateBridgeResponse

object WifiProvisioningUtil {

  private val TAG = WifiProvisioningUtil::class.java.name

  /**
   * Identifier for the luna unit
   */
  const val LUNA_IDENTIFIER = "luna"

  /**
   * Resolved on first use, so loading this object does not call August.remoteRepo.
   */
  private val remoteRepo: RemoteDataRepo by lazy {
    August.remoteRepo
  }

  // Bridge States
  const val BRIDGE_STATE_UNKNOWN = 0
  const val BRIDGE_MODULE_VALIDATED = 1
  const val BRIDGE_CREATED_ON_SERVER = 2
  const val BRIDGE_INFO_REQUEST_COMPLETED = 3
  const val BRIDE_CREDENTIALS_PUSHED_TO_LOCK = 4

  /**
   * Get Bridge info from the server
   *
   * @param bridgeId of module to get info on
   */
  suspend fun bridgeInfo(
    bridgeId: String
  ): AuResult<Bridge> {
    return try {
      // getOrThrow turns a failed repository result into an exception, so the catch reports it as
      // AuResult.Failure.
      AuResult.Success(remoteRepo.getBridgeInfo(bridgeId).getOrThrow())
    } catch (e: Exception) {
      Log.e(TAG, "Error Getting Bridge Info from the Server due to $e")
      AuResult.Failure(e)
    }
  }

  /**
   * connect to lock
   * @param lock that you want to connect to
   * @return result holding the opened lock connection
   */
  suspend fun connectToLock(lock: Lock): AuResult<LockConnection> {
    return try {
      val lockConnection = LockConnection(lock)
      // A failed open throws here, so the Failure path never returns the connection object.
      lockConnection.open().getOrThrow()
      AuResult.Success(lockConnection)
    } catch (e: Exception) {
      Log.e(TAG, "Error Opening Lock Connection due to $e")
      AuResult.Failure(e)
    }
  }

  /**
   * create bridge using the server
   * @param serialNumber of the wifi thing
   * @param lockId we want to connect the wifi to
   * @param requestingClient client requesting the bridge creation
   * @param model Bridge Model
   */
  suspend fun createBridge(
    serialNumber: String,
    lockId: String,
    requestingClient: String,
    model: BridgeModel
  ): AuResult<CreateBridgeResponse> {
    return try {
      // Arguments go in the repository's order, with model before requestingClient, unlike this
      // function's parameter order.
      val bridge = remoteRepo.createBridge(
        serialNumber,
        lockId,
        model,
        requestingClient
      ).getOrThrow()
      AuResult.Success(bridge)
    } catch (e: Exception) {
      Log.e(TAG, "Error Creating Bridge API due to $e")
      AuResult.Failure(e)
    }
  }

  /**
   * Get Lock Capabilities
   * @param lockId of lock you want to lock capabilities
   */
  suspend fun getLockCapabilities(lockId: String): LockCapabilitiesModel? {
    // Uses getOrElse rather than getOrThrow, so failures are not caught or wrapped here.
    return remoteRepo.getLockCapabilitiesFromLockId(lockId).getOrElse()
  }

  /**
   * Get Lock
   * @param lockId id of lock you want
   */
  suspend fun lock(lockId: String): Lock {
    // Not wrapped in try, so failures propagate to the caller as exceptions.
    return remoteRepo.lock(lockId).getOrThrow()
  }

}
