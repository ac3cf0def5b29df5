package app.access.compose

import app.datetime.DateFormatter
import app.datetime.RelativeDateTimeFormatter
import com.elnorel.elnorel.model.domain.BmxDoorRelease

/**
 * An Mapper with the sole responsibility to convert a BmxDoorRelease object to an AccessDetailsUi
 * */
class AccessDetailsMapper {
    /**
     * A null panel name or licence plate becomes an empty string. imageUrl stays nullable and uses
     * the thumbnail URL.
     */
    fun toAccessDetailsUi(doorRelease: BmxDoorRelease): AccessDetailsUi {
        return AccessDetailsUi(
            dateTimeText = DateFormatter.formatDateTime(
                doorRelease.timestampCreatedAt,
                RelativeDateTimeFormatter
            ),
            accessPointName = doorRelease.panelName ?: "",
            licensePlate = doorRelease.licensePlate ?: "",
            imageUrl = doorRelease.imageThumbUrl
        )
    }
}
