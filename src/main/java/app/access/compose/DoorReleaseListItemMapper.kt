package app.access.compose

import app.datetime.DateFormatter
import app.support.DoorReleaseMapper
import com.elnorel.elnorel.model.domain.BmxDoorRelease

/**
 * Mapper that converts BmxDoorRelease domain models to DoorReleaseListItem UI models.
 * Handles all formatting and transformation logic.
 */
class DoorReleaseListItemMapper {
    
    /**
     * A null panel name becomes the fixed title "Unknown Door". The subtitle is a string resource
     * id resolved by the UI. The thumbnail uses the medium image URL.
     */
    fun toListItem(domain: BmxDoorRelease): DoorReleaseListItem {
        return DoorReleaseListItem(
            id = domain.releaseId,
            title = domain.panelName ?: "Unknown Door",
            subtitleResId = DoorReleaseMapper.getReleaseLabel(domain.releaseMethod),
            dateFormatted = DateFormatter.formatDate(domain.timestampCreatedAt),
            thumbnailUrl = domain.imageMediumUrl,
            releaseMethod = domain.releaseMethod
        )
    }
}
