/*
 * Holds one shared composable lambda that draws what shows behind a door log row while it is
 * swiped away to delete. It fills the whole area with the theme's swipe-delete background color,
 * applies the theme's horizontal padding, and pins a white delete icon to the end edge.
 */
package app.access.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import theme.AppTheme as ThemeAccessor
import com.elnorel.elnorel.R

/**
 * Composable singletons for the door logs swipe-to-dismiss background
 */
internal object DoorLogsComposableSingletons {
    /**
     * Declared as a RowScope extension so it fits slots that take row-scoped content, and kept in
     * an object so each use shares this one lambda instance.
     */
    val deleteMessageIcon: @Composable RowScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeAccessor.colors.swipeDelete().background())
                .padding(horizontal = ThemeAccessor.dimens.padding().horizontal(), vertical = 0.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            // A null contentDescription marks the icon as decorative for accessibility services.
            Icon(
                painter = painterResource(id = R.drawable.ic_delete_message),
                contentDescription = null,
                tint = Color.White
            )
        }
    }
}
