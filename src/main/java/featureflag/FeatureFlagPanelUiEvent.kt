package featureflag

import java.util.Date

/**
 * An event of the feature flag panel; the lock SDK's utilities log under its name. As a lock's
 * event log entry (`restful.services.proxy.RestfulUnitLockProxier` sends them to the cloud) it
 * gives when it happened, its index, its subtype and the user it names.
 */
interface FeatureFlagPanelUiEvent {
    fun dateTime(): Date

    fun eventIndex(): Int

    fun subType(): Any

    fun userId(): String?
}
