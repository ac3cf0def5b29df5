/*
 * Contact keyed by lookupKey with a display name; the phone and email fields are mutable and
 * default to null.
 */
package app.bmx

import widgets.AccessSchedule2

data class BmxContact(
        val lookupKey: String,
        val displayName: String,
        var displayPhoneNumber: String? = null,
        var normalizedPhoneNumber: String? = null,
        var email: String? = null,
        val photoThumbUri: String? = null
) :
        AccessSchedule2
