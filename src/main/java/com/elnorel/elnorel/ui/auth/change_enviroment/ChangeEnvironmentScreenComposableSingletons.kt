/*
 * Keeps two composable lambdas as single shared objects so that they are not rebuilt on each use.
 * One draws the close icon in the theme's close tint, and the other renders
 * ChangeEnvironmentScreen with a fixed CUSTOM account state.
 */
package com.elnorel.elnorel.ui.auth.change_enviroment

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.preferences.AccountType
import designsystem.AppTheme
import environment.ChangeEnvironmentState

internal object ChangeEnvironmentScreenComposableSingletons {
    /**
     * With a null contentDescription, accessibility services treat the icon as decorative.
     */
    val lambda1: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(id = R.drawable.ic_close_x_bmx),
            contentDescription = null,
            tint = AppTheme.colors().icon.close
        )
    }
    /**
     * Builds the state from accountType alone and passes no onEvent.
     */
    val lambda2: @Composable () -> Unit = @Composable {
        ChangeEnvironmentScreen(
            state = ChangeEnvironmentState(
                accountType = AccountType.CUSTOM,
            ),
            modifier = Modifier.fillMaxSize())
    }
}
