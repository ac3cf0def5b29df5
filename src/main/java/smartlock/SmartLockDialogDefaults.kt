package smartlock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R

/**
 * The texts of the smart lock screens' error dialog: its title and its confirm button's label.
 */
object SmartLockDialogDefaults {
    fun dialogTitle(): @Composable () -> Unit = { Text(text = stringResource(R.string.something_went_wrong)) }

    fun confirmLabel(): @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.ok)) }
}
