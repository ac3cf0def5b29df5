/*
 * Static shortcuts that look up the display entry for a door release method in
 * DoorReleaseMethodDisplays and return either its code or its label, both as ints.
 */
package app.support;

import com.elnorel.elnorel.model.domain.BmxDoorRelease;

import app.doors.release.DoorReleaseMethodDisplays;

public final class DoorReleaseMapper {

    public static final DoorReleaseMapper INSTANCE = new DoorReleaseMapper();

    /**
     * Private constructor, so INSTANCE is the only instance.
     */
    private DoorReleaseMapper() {
    }

    public static final int getReleaseCode(BmxDoorRelease.DoorReleaseMethod doorReleaseMethod) {
        return DoorReleaseMethodDisplays.INSTANCE.getDisplay(doorReleaseMethod).getCode();
    }

    public static final int getReleaseLabel(BmxDoorRelease.DoorReleaseMethod doorReleaseMethod) {
        return DoorReleaseMethodDisplays.INSTANCE.getDisplay(doorReleaseMethod).getLabel();
    }
}
