/*
 * Holds one decoded pending page: its number, its base64 signature text and its records.
 */
package accesscode

internal data class BleNfcAccessCodePage(
  val pageNumber: Int,
  val digitalSignature: String,
  val bleNfcAccessCodeRecords: List<BleNfcAccessCodeRecord>
)
