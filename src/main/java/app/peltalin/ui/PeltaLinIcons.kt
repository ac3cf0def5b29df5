package app.peltalin.ui

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.elnorel.elnorel.R

/** The icons of the visitor log rows. */
object PeltaLinIcons {
    /** Stands for the visitor while the row's picture loads, or when there is none. */
    @Composable
    fun resident() {
        Icon(painter = painterResource(R.drawable.ic_user_filled), contentDescription = null)
    }
}
