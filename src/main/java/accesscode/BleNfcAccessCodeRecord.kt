/*
 * Describes one access-code record taken from a page. It always reports MIFARE DESFire card
 * technology, whatever values the constructor receives.
 */
package accesscode

import schedule.AccessSchedule2

internal data class BleNfcAccessCodeRecord(
  override val enabled: Boolean,
  override val schedule: AccessSchedule2,
  override val accessCodeId: Long,
  override val nfcRfidCredential: UniteAuthHandler?,
  override val userType: UniteAccessUserType) : AccessCodeRecordType {
  override val cardTechnology: CardTechnology = CardTechnology.MifareDESFire
}
