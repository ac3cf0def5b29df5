/*
 * Defines the UpdateProfilePhoto GraphQL mutation, which sends photoId as the avatarId input of
 * updateMe. serializeVariables writes photoId and clientMutationId through PhotoIdInputAdapter,
 * and adapter() reads the reply into Data through UpdateMeAdapter.
 */
package app.graphql.operations3

import app.graphql.adapters.PhotoIdInputAdapter
import app.graphql.adapters.UpdateMeAdapter
import app.graphql.operations.UpdateMeSelections
import app.graphql.schema.MutationRoot
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * photoId is required, matching ID! in DOCUMENT, and it is renamed to avatarId only inside the
 * query text. clientMutationId is Optional.
 */
data class UpdateProfilePhotoMutation(
  val photoId: String,
  val clientMutationId: Optional<String?>,
) : Mutation<UpdateProfilePhotoMutation.Data> {
  override fun adapter(): Adapter<Data> = UpdateMeAdapter.obj() 

  override fun document(): String = 
    // id: 1acfb52bc621190b6f2d9f621e9c5f03f9debb85a3c0d12f8d561fd7b4937172
    DOCUMENT

  override fun id(): String = "1acfb52bc621190b6f2d9f621e9c5f03f9debb85a3c0d12f8d561fd7b4937172"

  override fun name(): String = "UpdateProfilePhoto"

  override fun rootField(): CompiledField = CompiledField.Builder("data", MutationRoot.type)
    .selections(UpdateMeSelections.instance.updateMeField)
    .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    PhotoIdInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * The reply selects only clientMutationId, so the result carries no updated profile fields.
   */
  data class UpdateMe(
    val clientMutationId: String?,
  )

  data class Data(
    val updateMe: UpdateMe?,
  ) : Mutation.Data

  companion object {
    val DOCUMENT: String
      get() = "mutation UpdateProfilePhoto(\$photoId: ID!, \$clientMutationId: String) { updateMe(input: { avatarId: \$photoId clientMutationId: \$clientMutationId } ) { clientMutationId } }"
  }
}
