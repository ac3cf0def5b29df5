/*
 * Reads a TenantRemoteLocksQuery node as its __typename plus a RemoteLockFragment, and parses the
 * fragment for every node. After __typename is taken, the reader is rewound so
 * RemoteLockFragmentAdapter reads the whole object again. toJson likewise writes __typename and
 * then lets the fragment adapter add its fields into the same object.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRemoteLocksQuery
import app.gql.fragments.RemoteLockFragmentAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameNodeAdapter2 : Adapter<TenantRemoteLocksQuery.Node1> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantRemoteLocksQuery.Node1 {
    var __typename: String? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Rewinding needs a reader that can replay the current object. A missing __typename is
    // detected only at the !! below, after the fragment has already been read.
    reader.rewind()
    val remoteLockFragment = RemoteLockFragmentAdapter.fromJson(reader, customScalarAdapters)

    return TenantRemoteLocksQuery.Node1(
        __typename = __typename!!,
        remoteLockFragment = remoteLockFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantRemoteLocksQuery.Node1
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    RemoteLockFragmentAdapter.toJson(writer, customScalarAdapters, value.remoteLockFragment)
  }

  private val RESPONSE_NAMES: List<String> = listOf("__typename")
}
