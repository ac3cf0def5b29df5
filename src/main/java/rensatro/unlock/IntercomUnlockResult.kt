/*
 * Carries an intercom unlock reply: raw status JSON, status field, optional tenant id.
 */
package rensatro.unlock

data class IntercomUnlockResult(
    val statusRawJson: String?,
    val statusField: String?,
    val tenantIdFromPayload: String? = null,
)
