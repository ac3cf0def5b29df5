/*
 * Holds a preview lambda that renders AddProfilePhotoBottomSheet half expanded, with every
 * callback a no-op.
 */
package account.details.sheets

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Density

@ExperimentalMaterialApi
object ComposableSingletons {

    val previewLambda: @Composable () -> Unit =
        @Composable {
            // The state is built directly, not remembered, so each recomposition makes a new one.
            // A fixed density and font scale of 1 keep it independent of the device.
            val state = ModalBottomSheetState(
                initialValue = ModalBottomSheetValue.HalfExpanded,
                density = Density(density = 1f, fontScale = 1f),
            )
            AddProfilePhotoBottomSheet(
                state = state,
                onClickTakePhoto = {},
                onClickChooseExisting = {},
                onDismiss = {},
            )
        }
}
