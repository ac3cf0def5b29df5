/*
 * Converts door releases from two sources, REST Door records and a GraphQL tenant query result,
 * into BmxDoorRelease objects. The REST path maps each Door on its own, filling missing names with
 * a localized visitor label and missing URLs with empty strings. The GraphQL path walks every
 * tenant node's release list and builds each release before setting its panel name. It then
 * returns a PaginationList with duplicate ids removed and the last cursor seen. Both paths read
 * the label from the application instance's resources.
 */
package com.elnorel.elnorel.model.domain

import analytics.events.withTenantTimeZone
import app.doors.release.DoorReleaseMethodMapper
import app.doors.release.DoorReleaseMethodMapper2
import app.graphql.operations3.TenantDoorReleasesQuery
import app.support.DateTimeUtils
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Door
import com.elnorel.elnorel.model.dto.PaginationList
import com.elnorel.elnorel.model.dto.PanelUserType
import com.elnorel.elnorel.model.dto.toDoorReleaseMethod
import java.util.Calendar

/**
 * Maps a REST [Door] to [BmxDoorRelease].
 */
fun Door.toBmxDoorRelease(): BmxDoorRelease {
    // A null loggedAt falls back to the current time, with no tenant time zone applied; the one
    // Calendar object is shared by both timestamp fields, so changing one changes the other.
    val loggedAtDefault: Calendar = loggedAt?.let { it.withTenantTimeZone() }
        ?: Calendar.getInstance()

    // The visitor name prefers qrKeyName over visitorName, so a door with both shows the key name
    // twice; REST releases always get an empty license plate.
    return BmxDoorRelease(
        releaseId = id,
        releaseMethod = DoorReleaseMethodMapper.toDomainReleaseMethod(method),
        visitorType = visitorType,
        panelUserType = panelUserType,
        qrKeyName = qrKeyName ?: ElnoRelApplication.getInstance().resources.getString(R.string.door_viewer_activity_visitor_cap),
        visitorName = qrKeyName
            ?: visitorName
            ?: ElnoRelApplication.getInstance().resources.getString(R.string.door_viewer_activity_visitor_cap),
        panelName = getPanel()?.name ?: panelName ?: "",
        imageThumbUrl = imageThumbUrl ?: "",
        imageMediumUrl = imageMediumUrl ?: "",
        licensePlate = "",
        timestampLoggedAt = loggedAtDefault,
        timestampCreatedAt = loggedAtDefault
    )
}

fun List<Door>.toBmxDoorReleases(): List<BmxDoorRelease> = map { it.toBmxDoorRelease() }

/**
 * Maps the GraphQL door releases to a page of [BmxDoorRelease], keeping the cursor of a page
 * that reports more results and dropping releases with a repeated id.
 */
fun TenantDoorReleasesQuery.Data2.toDoorReleasePage(): PaginationList<BmxDoorRelease> {
    val aggregated = mutableListOf<BmxDoorRelease>()
    // Stays null unless some release list reports hasNextPage; with several tenant nodes, the last
    // such list's endCursor wins.
    var nextPageCursor: String? = null

    nodes.filterNotNull().forEach { node ->
        node.onTenant?.doorReleases?.let { doorReleases ->
            doorReleases.nodes?.let { doorReleaseNodes ->
                doorReleaseNodes.forEach { doorReleaseNode ->
                    val fragment = doorReleaseNode?.tenantDoorReleaseFragment ?: return@forEach
                    // The creation time goes through its string form; a value that fails to parse
                    // becomes the current time.
                    val timestamp = fragment.createdAt
                        .toString()
                        .let { createdAtString ->
                            DateTimeUtils.instance.parseDateTimeOrNull(createdAtString)
                        }
                        ?.run { withTenantTimeZone() }
                        ?: Calendar.getInstance()

                    // Only digits are kept, so "Release:123" becomes "123"; an id without digits
                    // becomes empty, and distinct ids that share the same digits collapse in the
                    // de-duplication below.
                    val releaseId = fragment.id.filter { character ->
                        character.isDigit()
                    }
                    val reason = DoorReleaseMethodMapper2.INSTANCE.toDoorReleaseMethod(fragment.method)

                    // A missing type maps to UNKNOWN.
                    val visitorType: Door.VisitorType = fragment.type
                        ?.let { type ->
                            type.toDoorReleaseMethod()
                        } ?: Door.VisitorType.UNKNOWN

                    val type = PanelUserType.DEFAULT
                    // Every GraphQL release gets the localized label, passed positionally for both
                    // name arguments.
                    val visitorName = ElnoRelApplication
                        .getInstance()
                        .resources
                        .getString(R.string.door_viewer_activity_visitor_cap)
                    // The one image URL serves as both thumbnail and medium image.
                    val thumbnailUrl = fragment.imageUrl
                    val fullSizeImageUrl = fragment.imageUrl
                    val licensePlate = fragment.licensePlate?.number

                    // The panel name keeps its default here and is set from the access point or device below
                    val bmxDoorRelease = BmxDoorRelease(
                        releaseId,
                        reason,
                        visitorType,
                        type,
                        visitorName,
                        visitorName,
                        imageMediumUrl = fullSizeImageUrl,
                        imageThumbUrl = thumbnailUrl,
                        licensePlate = licensePlate,
                        timestampLoggedAt = timestamp,
                        timestampCreatedAt = timestamp
                    )

                    // A present access point wins even when its name is null; the device name is
                    // then not used.
                    if (fragment.accessPoint != null) {
                        bmxDoorRelease.panelName = fragment.accessPoint?.accessPointNameFragment?.name
                    } else {
                        bmxDoorRelease.panelName = fragment.device?.deviceFragment?.name
                    }

                    aggregated.add(bmxDoorRelease)
                    // Checked once per mapped release, so a list that yields no release never sets
                    // the cursor, even if it has a next page.
                    if (doorReleases.pageInfo.pageInfoFragment.hasNextPage) {
                        nextPageCursor = doorReleases.pageInfo.pageInfoFragment.endCursor
                    }
                }
            }
        }
    }
    // The filter keeps the first release for each id, in its original order.
    val uniqueIds: MutableSet<String> = HashSet()
    val builder = aggregated.filter { bmxDoorRelease ->
        uniqueIds.add(bmxDoorRelease.releaseId)
    }
    return PaginationList(builder, nextPageCursor)
}
