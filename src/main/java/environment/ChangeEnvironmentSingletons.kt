/*
 * Holds fixed composable lambdas for the environment-change UI: a close icon drawn from a drawable
 * and tinted with the theme's primary icon color, and a full-size ChangeEnvironmentScreen rendered
 * with the CUSTOM environment selected.
 */
package environment

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.auth.change_enviroment.ChangeEnvironmentScreen
import com.elnorel.elnorel.feature.legacy.preferences.AccountType

object ChangeEnvironmentSingletons {
    /**
     * Built once with the object, so every caller receives the same lambda instance rather than a
     * new one on each composition.
     */
    val closeIconLambda: @Composable () -> Unit = {
        closeIconContent()
    }
    private val previewLambda: @Composable () -> Unit = {
        ChangeEnvironmentPreview()
    }

    @Composable
    private fun ChangeEnvironmentPreview() {
        ChangeEnvironmentScreen(
            state = ChangeEnvironmentState(selectedEnvironment = AccountType.CUSTOM),
            modifier = androidx.compose.ui.Modifier.fillMaxSize(),
        )
    }

    @Composable
    private fun closeIconContent() {
        Icon(
            painter = painterResource(R.drawable.ic_close_x_bmx),
            contentDescription = null,
            tint = ButterflyThemeAccessor.colors.icon.primary
        )
    }
}
