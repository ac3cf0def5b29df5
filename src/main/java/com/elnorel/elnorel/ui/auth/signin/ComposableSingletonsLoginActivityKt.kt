/*
 * Holds fixed composable content for a wrong-time dialog: a title, a message and a dismiss label.
 * Each is created once as an object property, so callers share the same lambda instances. The
 * title and message read text from string resources and colors from AppTheme, with 8 dp padding;
 * the label is a literal.
 */
package com.elnorel.elnorel.ui.auth.signin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import theme.AppTheme

object ComposableSingletonsLoginActivityKt {
    /** Composable lambdas used by [LoginActivity] to show the wrong-time message. */
    val wrongTimeTitleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.wrong_time_title),
            modifier = Modifier.padding(8.dp),
            color = AppTheme.colors.title.value,
            style = MaterialTheme.typography.h6
        )
    }

    /**
     * Body color and body2 style set the message apart from the h6 title.
     */
    val wrongTimeMessageLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.wrong_time_error_message),
            modifier = Modifier.padding(8.dp),
            color = AppTheme.colors.body.value,
            style = MaterialTheme.typography.body2
        )
    }

    /**
     * The RowScope receiver matches the content parameter of Material's Button. Unlike the other
     * two lambdas, the label is hard-coded rather than loaded with stringResource.
     */
    val dismissButtonLambda: @Composable RowScope.() -> Unit = {
        androidx.compose.material.Text("Dismiss")
    }
}
