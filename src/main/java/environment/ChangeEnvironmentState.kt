/*
 * Immutable UI state for picking an environment; by default PROD is selected, credentials are
 * empty, there are no apps and nothing is loading.
 */
package environment

import app.review.ReviewApp
import com.elnorel.elnorel.feature.legacy.preferences.AccountType

data class ChangeEnvironmentState(
    val selectedEnvironment: AccountType = AccountType.PROD,
    val reviewUsername: String = "",
    val reviewPassword: String = "",
    val reviewApps: List<ReviewApp> = emptyList(),
    val selectedApp: ReviewApp? = null,
    val reviewAppsLoading: Boolean = false
)
