/*
 * Reads and writes MobileCredentialSollaviaFragment.MobileCredential, which holds the object's
 * __typename and an OnSollaviaMobileCredential that CredentialNodeAdapter parses from the same
 * object. fromJson reads __typename first, rewinds, then delegates. write emits __typename and
 * passes the credential to CredentialNodeAdapter.toJson on the same writer.
 */
package app.gql.fragments

import app.gql.fragments.MobileCredentialSollaviaFragment.MobileCredential
import app.gql.fragments.MobileCredentialSollaviaFragment.OnSollaviaMobileCredential
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object MobileCredentialAdapter : Adapter<MobileCredential> {
  private val TYPENAME_LIST = listOf("__typename")

  /**
   * Reads __typename, then always parses OnSollaviaMobileCredential from the same object. A
   * credential of any other type still goes through CredentialNodeAdapter.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MobileCredential {
    var typename: String? = null
    var onSollaviaMobileCredential: OnSollaviaMobileCredential? = null

    while (true) {
      // Only "__typename" is matched, and the loop stops at the first other result of selectName.
      when (reader.selectName(TYPENAME_LIST)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Returns the reader to the start of the object, so CredentialNodeAdapter sees every field,
    // including those the scan moved past.
    reader.rewind()
    // OnSollaviaMobileCredential
    onSollaviaMobileCredential = CredentialNodeAdapter.fromJson(reader, customScalarAdapters)

    // A missing __typename throws NullPointerException here.
    return MobileCredential(
        __typename = typename!!,
        onSollaviaMobileCredential = onSollaviaMobileCredential
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MobileCredential) =
    write(writer, customScalarAdapters, value)

  fun write(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: MobileCredential
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    CredentialNodeAdapter.toJson(writer, customScalarAdapters, value.onSollaviaMobileCredential)
  }
}
