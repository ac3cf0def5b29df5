/*
 * Converts a user object between JSON and UserFragment, covering identity and contact fields, a
 * smart-lock flag, a call preference, an accepted privacy policy version and a nested two-factor
 * configuration. fromJson fills local variables as names match, then builds the fragment once the
 * object has no more names. The nested configuration is read through
 * TwoFactorAuthenticationConfigAdapter wrapped with obj(true), which buffers that object so the
 * inner adapter can rewind over it. toJson writes every field in the order of RESPONSE_NAMES.
 */
package app.gql.fragments

import app.gql.adapter.TenantCallPreferenceAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum

/**
 * Adapter for UserFragment. The when branches in fromJson depend on the order of RESPONSE_NAMES.
 */
object TenantAdapter2 : Adapter<UserFragment> {
  private val RESPONSE_NAMES: List<String> = listOf(
    "id",
    "firstName",
    "lastName",
    "email",
    "phoneNumber",
    "avatarUrl",
    "hasSollaviaSmartLock",
    "contactPreference",
    "acknowledgedPrivacyPolicyVersion",
    "twoFactorAuthenticationConfig"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserFragment {
    var id: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var phoneNumber: String? = null
    var avatarUrl: String? = null
    var hasSollaviaSmartLock: Boolean? = null
    var contactPreference: TenantCallPreferenceEnum? = null
    var acknowledgedPrivacyPolicyVersion: String? = null
    var twoFactorAuthenticationConfig: UserFragment.TwoFactorAuthenticationConfig? = null
    // A selectName result outside 0 to 9 ends the loop, after which the collected values are used.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> firstName = StringAdapter.fromJson(reader, customScalarAdapters)
        2 -> lastName = StringAdapter.fromJson(reader, customScalarAdapters)
        3 -> email = StringAdapter.fromJson(reader, customScalarAdapters)
        // phoneNumber, avatarUrl and acknowledgedPrivacyPolicyVersion accept JSON null and may
        // also be missing entirely; both cases leave them null.
        4 -> phoneNumber = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        5 -> avatarUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        6 -> hasSollaviaSmartLock = BooleanAdapter.fromJson(reader, customScalarAdapters)
        7 -> contactPreference =
            TenantCallPreferenceAdapter.fromJson(reader, customScalarAdapters)
        8 -> acknowledgedPrivacyPolicyVersion =
            NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // obj(true) buffers the nested object before TwoFactorAuthenticationConfigAdapter reads
        // it, which that adapter needs because it calls rewind to read the same fields twice.
        9 -> twoFactorAuthenticationConfig =
            TwoFactorAuthenticationConfigAdapter.obj(true).fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // The seven non-nullable fields use !!, so a response lacking, for example, email or
    // contactPreference throws NullPointerException here rather than producing a fragment.
    return UserFragment(
      id = id!!,
      firstName = firstName!!,
      lastName = lastName!!,
      email = email!!,
      phoneNumber = phoneNumber,
      avatarUrl = avatarUrl,
      hasSollaviaSmartLock = hasSollaviaSmartLock!!,
      contactPreference = contactPreference!!,
      acknowledgedPrivacyPolicyVersion = acknowledgedPrivacyPolicyVersion,
      twoFactorAuthenticationConfig = twoFactorAuthenticationConfig!!
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UserFragment
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("firstName")
    StringAdapter.toJson(writer, customScalarAdapters, value.firstName)
    writer.name("lastName")
    StringAdapter.toJson(writer, customScalarAdapters, value.lastName)
    writer.name("email")
    StringAdapter.toJson(writer, customScalarAdapters, value.email)
    // Nullable fields are still written with their name, so a null phoneNumber appears as an
    // explicit JSON null rather than being left out.
    writer.name("phoneNumber")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.phoneNumber)
    writer.name("avatarUrl")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatarUrl)
    writer.name("hasSollaviaSmartLock")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.hasSollaviaSmartLock)
    writer.name("contactPreference")
    TenantCallPreferenceAdapter.toJson(writer, customScalarAdapters,
        value.contactPreference)
    writer.name("acknowledgedPrivacyPolicyVersion")
    NullableStringAdapter.toJson(writer, customScalarAdapters,
        value.acknowledgedPrivacyPolicyVersion)
    writer.name("twoFactorAuthenticationConfig")
    // obj(true) also writes the nested object's braces, since the inner adapter only writes names
    // and values.
    TwoFactorAuthenticationConfigAdapter.obj(true).toJson(writer, customScalarAdapters,
        value.twoFactorAuthenticationConfig)
  }
}
