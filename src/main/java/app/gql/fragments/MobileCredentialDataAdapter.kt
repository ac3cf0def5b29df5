/*
 * Converts the credential wrapper fragment by reading or writing its single key, handing the
 * nested object to MobileCredentialAdapter. An empty JSON object yields a fragment whose
 * mobileCredential is null.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Wraps the single optional mobileCredential object of MobileCredentialSollaviaFragment, which
 * has no required field.
 */
object MobileCredentialDataAdapter : Adapter<MobileCredentialSollaviaFragment> {
  const val BUFFER_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf("mobileCredential")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      MobileCredentialSollaviaFragment {
    var mobileCredential: MobileCredentialSollaviaFragment.MobileCredential? = null

    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        // obj(true) gives MobileCredentialAdapter a buffered object it may read more than once,
        // and nullable() turns a JSON null into a null value.
        0 -> mobileCredential =
            MobileCredentialAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return MobileCredentialSollaviaFragment(
      mobileCredential = mobileCredential
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: MobileCredentialSollaviaFragment
  ) {
    writer.name("mobileCredential")
    // The key is written even when the value is null, so the output always contains
    // mobileCredential.
    MobileCredentialAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.mobileCredential)
  }
}
