/*
 * Holds the endpoints of one review app and derives fixed API and authorize URLs from them by
 * plain string concatenation.
 */
package app.review

data class ReviewApp(
    val id: Int,
    val name: String,
    val accountsUrl: String,
    val apiUrl: String,
    val createdAt: String,
    val updatedAt: String,
    val lastDeployedAt: String,
) {
    val mobileV3Url = apiUrl + "/mobile/v3/"
    val mobileV4Url = apiUrl + "/mobile/v4/"
    val v3Url = apiUrl + "/v3/"
    val authorizeUrl = accountsUrl + "/oauth/authorize"
}
