/*
 * Holds one page of cameras with nullable paging counts and an empty default list.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep

@Keep
data class CamerasResponse(
    val data: List<Camera> = emptyList(),
    val page: Int?,
    val pageSize: Int?,
    val totalItems: Int?,
    val totalPages: Int?
)
