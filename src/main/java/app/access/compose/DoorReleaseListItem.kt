package app.access.compose

import com.elnorel.elnorel.model.domain.BmxDoorRelease

/**
 * Pre-processed door release list item for UI consumption.
 * Contains formatted data ready for display.
 */
data class DoorReleaseListItem(
    val id: String,
    val title: String,
    val subtitleResId: Int,
    val dateFormatted: String,
    val thumbnailUrl: String?,
    val releaseMethod: BmxDoorRelease.DoorReleaseMethod,
)
