/*
 * Holds an access token string together with an optional expiresIn value.
 */
package app.bmx

data class YaleAuthToken(
        val accessToken: String,
        val expiresIn: Int?
)
