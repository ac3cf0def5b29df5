/*
 * Turns server access-code payloads into decoded records or into a bundle of signed pages.
 * toRecords hex-decodes one remote code and pairs each decoded record with that code's device id.
 * toAccessCode base64-decodes each pending string and splits it into a hex record part and a
 * trailing 88-character signature. The first record byte is the page number and the rest are
 * records, which are re-encoded into page data. The object holds no state, so calls need no order.
 */
package accesscode

import app.accesscode2.AccessCodeResponse
import app.accesscode2.DecodedClientAccessCode
import app.accesscode2.RemoteClientAccessCode
import app.accesscode2.AccessCodePage as SupervisedAccessCodePage
import app.accesscode2.SupervisedAccessCodePageBundle
import codec.HexCodec
import codec.base64ToBytes
import schedule2.ScheduleRecordCodec

object BleNfcAccessCodeMapper {

  /**
   * Every record decoded from the hex payload yields one entry whose accessCode is the record's
   * accessCodeId written as decimal text, and all entries share the remote code's device id.
   */
  fun toRecords(remoteAccessCode: RemoteClientAccessCode): ArrayList<DecodedClientAccessCode> {
    val bytes = ScheduleRecordCodec.decode(
      HexCodec.hexToBytesSafe(
        remoteAccessCode.getAccessCode().toString()
      )
    )
    return bytes.map { byte ->
      DecodedClientAccessCode(
        deviceId = remoteAccessCode.getDeviceId(),
        accessCode = "${byte.accessCodeId}"
      )
    } as ArrayList<DecodedClientAccessCode>
  }

  fun toAccessCode(
    response: AccessCodeResponse
  ): SupervisedAccessCodePageBundle {

    val stringPendingCodeList = response.getPendingAccessCodeList() ?: emptyList()
    var pages = ArrayList<BleNfcAccessCodePage>()
    stringPendingCodeList.forEach { stringPendingCode ->
      val decodedPendingAccessCode = HexCodec.base64ToString(stringPendingCode)
      // The record part is everything before the last 88 characters, so a 100-character string
      // keeps characters 0 to 11. Strings of 88 characters or fewer give an empty record part.
      val decodedPendingAccessCodeRecord = decodedPendingAccessCode.substring(
        0,
        (decodedPendingAccessCode.length - 88).coerceAtLeast(0)
      )
      val decodedPendingAccessCodePageRecordSchedule =
        HexCodec.hexToBytesSafe(decodedPendingAccessCodeRecord)
      // Only strings longer than 88 characters carry a signature. Shorter ones get null here, and
      // that page is dropped.
      val decodedPendingAccessCodePageDigitalSignature = when (decodedPendingAccessCode.length) {
        in 89..Int.MAX_VALUE -> decodedPendingAccessCode.substring(
          decodedPendingAccessCode.length - 88,
          decodedPendingAccessCode.length
        )
        else -> null
      }
      // Byte.toInt is signed, so a first byte of 0x05 gives page 5 and bytes above 0x7F give
      // negative numbers.
      val decodedPendingAccessCodePageNumber =
        if (decodedPendingAccessCodePageRecordSchedule.isEmpty()) null else
          decodedPendingAccessCodePageRecordSchedule[0].toInt()
      // At least two bytes are needed so that one record byte remains after the page-number byte.
      val decodedPendingAccessCodePageRecords = when (decodedPendingAccessCodePageRecordSchedule.size) {
        in 2..Int.MAX_VALUE -> ScheduleRecordCodec.decode(
          decodedPendingAccessCodePageRecordSchedule.copyOfRange(
            1,
            decodedPendingAccessCodePageRecordSchedule.size
          )
        )
        else -> null
      }

      // A page missing its number, signature or records is skipped without any error.
      if (
        (decodedPendingAccessCodePageNumber != null) &&
        (decodedPendingAccessCodePageDigitalSignature != null) &&
        (decodedPendingAccessCodePageRecords != null)
      ) {
        pages.add(
          BleNfcAccessCodePage(
            pageNumber = decodedPendingAccessCodePageNumber,
            digitalSignature = decodedPendingAccessCodePageDigitalSignature,
            bleNfcAccessCodeRecords = decodedPendingAccessCodePageRecords
          )
        )
      }
    }
    val confirmationCode = response.getRequestCode() ?: ""
    // A missing current access code throws, and so does one that decodes to no records.
    val currentAccessCode = response.getCurrentAccessCode()?:
    throw Exception("Invalid access code")
    val decodedCurrentAccessCode = HexCodec.base64ToString(currentAccessCode)
    // The bundle's uuid is the accessCodeId of the first record decoded from the current access
    // code.
    val deviceIdEvent: Long = ScheduleRecordCodec.decode(
      HexCodec.hexToBytesSafe(decodedCurrentAccessCode)
    ).firstOrNull()?.accessCodeId
      ?: throw Exception("Invalid access code")
    // The count is read from the first page only, and it is 0 when no page survived.
    val accessCodeCount = pages.firstOrNull()?.bleNfcAccessCodeRecords?.size ?: 0
    // Page order is kept, and the page number is narrowed back to a byte.
    val pendingAccessCodePages = pages.map { bleAccessCodePage ->
      SupervisedAccessCodePage(
        data = ScheduleRecordCodec.encode(bleAccessCodePage.bleNfcAccessCodeRecords),
        index =  bleAccessCodePage.pageNumber.toByte(),
        signature = bleAccessCodePage.digitalSignature.base64ToBytes()
      )
    }
    return SupervisedAccessCodePageBundle(
      confirmationCode = confirmationCode,
      uuid = deviceIdEvent,
      accessCodeCount = accessCodeCount,
      accessCodePages = pendingAccessCodePages,
      removablePageIndexs = response.getPendingDeletePages()
    )
  }
}
