package crypto.keys

/**
 * Takes a device id and gives the partner certificate that the cloud holds for it.
 */
interface WelviRenProvider {
  suspend fun getWelviRenForDevice(deviceId: String): Result<String>
}
