/*
 * Carries a nullable success flag, so an absent value stays distinct from false.
 */
package app.blockcard

data class ConfirmBlockListResponse(
    val success: Boolean?,
)
