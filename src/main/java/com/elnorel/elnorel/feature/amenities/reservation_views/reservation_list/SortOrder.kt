/*
 * Two sort directions, ascending and descending, with no behaviour attached.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_list

enum class SortOrder {
    ASC,
    DESC
}
