package app.doors.release

import com.elnorel.elnorel.model.domain.BmxDoorRelease

/**
 * The colour that marks this method, from its entry in DoorReleaseMethodDisplays.
 */
fun BmxDoorRelease.DoorReleaseMethod.toReleaseMethodId(): Int =
    DoorReleaseMethodDisplays.INSTANCE.getDisplay(this).code
