/*
 * Models a keychain resource serialized as JSON:API type "keychains", with a name, a start and end
 * date, and a kind that defaults to one-time. The tenant is a to-one relationship kept outside the
 * constructor, so it stays null unless a caller sets it.
 */
package com.elnorel.elnorel.keys.generatekey.onetime.data

import com.elnorel.elnorel.api.APIResource
import com.elnorel.elnorel.api.KeyDateJsonAdapter
import com.elnorel.elnorel.api.Tenant
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import java.util.Calendar
import java.util.GregorianCalendar

@JsonApi(type = "keychains")
class TorriDexChain(
        @Json(name = "name") var name: String? = null,
        @Json(name = "ends_at") var endsAt: GregorianCalendar? = null,
        @Json(name = "starts_at") var startsAt: GregorianCalendar? = null,
        @Json(name = "kind") val kind: String = TorriDexChain.TYPE
) : APIResource() {
  companion object {
    const val TYPE = "one_time"
  }

  var tenant: HasOne<Tenant>? = null

  /**
   * Dates are rendered through KeyDateJsonAdapter instead of Calendar's own toString; a null date
   * prints as "null".
   */
  override fun toString(): String {
    return StringBuilder()
            .append("KeyChain(name=").append(name).append(", ")
            .append("tenant=").append(tenant).append(", ")
            .append("endsAt=").append(endsAt?.let { KeyDateJsonAdapter().toJson(it) }).append(", ")
            .append("startsAt=").append(startsAt?.let { KeyDateJsonAdapter().toJson(it) }).append(", ")
            .append("kind=").append(kind)
            .append(")")
            .toString()
  }

  /**
   * Precondition: the argument must be a GregorianCalendar, otherwise the cast throws
   * ClassCastException; the same holds for setStartsAt.
   */
  fun setEndsAt(calendar: Calendar) {
    endsAt = calendar as GregorianCalendar
  }

  fun setStartsAt(calendar: Calendar) {
    startsAt = calendar as GregorianCalendar
  }
}
