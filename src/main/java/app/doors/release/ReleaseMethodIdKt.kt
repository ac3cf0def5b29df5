package app.doors.release

import com.elnorel.elnorel.model.domain.BmxDoorRelease

/**
 * The id comes from this method's entry in DoorReleaseMethodDisplays.
 */
fun BmxDoorRelease.DoorReleaseMethod.toReleaseMethodId(): Int =
    DoorReleaseMethodDisplays.INSTANCE.getDisplay(this).id
