/*
 * Holds one serializable string field, encoded under the property name randomchallenge.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class GetRandomChallengeResponse(
    val randomchallenge: String,
)
