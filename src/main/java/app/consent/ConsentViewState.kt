/*
 * Two flags, both false by default, for the consent dialog and consent settings.
 */
package app.consent

data class ConsentViewState(
    val showDialog: Boolean = false,
    val showConsentSettings: Boolean = false,
)
