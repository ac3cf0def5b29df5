/*
 * Wraps responses whose payload sits under a single data field.
 */
package restful.common

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class EnvelopedResponse<T>(val data: T)
