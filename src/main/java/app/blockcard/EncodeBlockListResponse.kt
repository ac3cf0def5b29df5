/*
 * Carries an optional card list as one string, null when absent.
 */
package app.blockcard

data class EncodeBlockListResponse(
    val cardList: String?,

    )
