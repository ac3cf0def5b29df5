/*
 * Turns review app DTOs into ReviewApp models. A DTO is kept only if it has a Core service with a
 * URL containing "api" and an Accounts service with at least one URL. Any other DTO is logged as
 * an error and dropped.
 */
package app.doors.release

import app.review.ReviewApp
import com.elnorel.elnorel.model.dto.ReviewAppDto
import logging3.AppLogger

class ReviewAppMapper {

    fun toReviewApps(dtoList: List<ReviewAppDto>): List<ReviewApp> {
        // Failed conversions return null and are skipped, so the result can be shorter than the
        // input. Order is kept.
        return dtoList.mapNotNull { toReviewApp(it) }
    }

    private fun toReviewApp(dto: ReviewAppDto): ReviewApp? {
        // With a non-null services list, firstOrNull yields null when no Core service
        // or no url containing "api" exists.
        val apiUrl = dto.services
            ?.firstOrNull { it.name == "Core" }
            ?.urls
            ?.firstOrNull { it.contains("api") }
        // The first URL of the Accounts service is taken, with no filter.
        val accountsUrl = dto.services
            ?.firstOrNull { it.name == "Accounts" }
            ?.urls
            ?.firstOrNull()

        return if (apiUrl == null || accountsUrl == null) {
            AppLogger.coreLogger.logErrorMessage(
                "ReviewAppsMapper",
                "api url or accounts url == null for $dto"
            )
            null
        } else {
            ReviewApp(
                id = dto.id,
                name = dto.name,
                accountsUrl = "https://$accountsUrl",
                apiUrl = "https://$apiUrl",
                createdAt = dto.createdAt ?: "",
                updatedAt = dto.updatedAt ?: "",
                lastDeployedAt = dto.lastDeployedAt ?: "",
            )
        }
    }
}
