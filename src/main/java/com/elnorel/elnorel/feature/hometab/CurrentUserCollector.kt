/*
 * Stores each successfully observed user and refreshes the profile photo banner; failures are only
 * logged, so collection continues.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.model.domain.user.BmxUser
import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger

class CurrentUserCollector(
    private val model: HomeTabViewModel
) : FlowCollector<Result<BmxUser>> {
    
    override suspend fun emit(value: Result<BmxUser>) {
        value.onSuccess { user ->
            model.setCurrentUser(user)
            model.refreshProfilePhotoBanner()
        }.onFailure {
            AppLogger.uiLogger.logWarningMessage(model.tag, "Failed to observe current user: ${it.message}")
        }
    }
}
