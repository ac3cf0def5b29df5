/*
 * Fetches the list of license plate issuers through Apollo. documentText supplies the query,
 * rootField describes its selections from LicensePlateIssuersSelections, and
 * LicensePlateIssuersAdapter parses the response into Data. The query declares no variables, so
 * serializeVariables writes nothing and all instances compare equal.
 */
package app.graphql.operations3

import app.graphql.adapters.LicensePlateIssuersAdapter
import app.graphql.operations.LicensePlateIssuersSelections
import app.graphql.schema.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

class LicensePlateIssuersQuery : Query<LicensePlateIssuersQuery.Data> {
  data class Data(
    val licensePlateIssuers: List<LicensePlateIssuer>,
  ) : Query.Data

  /**
   * All three fields are non-null, as is the list that holds them in Data.
   */
  data class LicensePlateIssuer(
    val id: String,
    val name: String,
    val country: String,
  )

  override fun id(): String = "94a893dca8001ccd05bd2493a9098bc447bc1a0971357cd1c4be3616ce0d0443"

  override fun name(): String = "LicensePlateIssuers"

  override fun document(): String = documentText()

  override fun adapter(): Adapter<Data> =
      LicensePlateIssuersAdapter.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", type = QueryType.type)
          .selections(selections = LicensePlateIssuersSelections.INSTANCE.selections)
          .build()

  /**
   * Writes nothing because the query text declares no variables.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
  }

  // Without variables, any two instances of this operation are equal.
  override fun equals(other: Any?): Boolean =
      other != null && other.javaClass == LicensePlateIssuersQuery::class.java

  /**
   * Every instance hashes to the same value, which keeps hashCode consistent with equals treating
   * all instances as equal.
   */
  override fun hashCode(): Int = LicensePlateIssuersQuery::class.hashCode()

  companion object {
    fun documentText(): String =
        "query LicensePlateIssuers { licensePlateIssuers { id name country } }"
  }
}
