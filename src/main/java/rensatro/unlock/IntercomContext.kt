package rensatro.unlock

/**
 * What an intercom unlock needs: the building's BLE device key (hex), the device's registration id
 * on the server, and the serial numbers (advertised names) of the access point's intercoms.
 */
data class IntercomContext(
    val buildingKey: String,
    val serverId: String,
    val serialNumbers: Set<String>,
)
