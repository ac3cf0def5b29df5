/*
 * Shows a modal bottom sheet that asks the user to take a new profile photo, pick one from the
 * library, or cancel. AddProfilePhotoBottomSheet puts themed styling on a ModalBottomSheetLayout
 * and fills it through SheetContent, while the caller owns the sheet state. Each photo button runs
 * its own action callback and then onDismiss, in that order. Cancel calls only onDismiss.
 */
package account.details.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.elnorel.elnorel.R

import app.theme.ButterflyThemeAccessor

import button.PrimaryButton

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AddProfilePhotoBottomSheet(
    state: ModalBottomSheetState,
    onClickTakePhoto: () -> Unit,
    onClickChooseExisting: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The trailing content lambda is empty, so the layout draws nothing behind the sheet. Whether
    // the sheet shows depends only on the state the caller passes in. SheetContent takes onDismiss
    // as its second argument, so these positional arguments must follow its parameter order.
    ModalBottomSheetLayout(
        sheetState = state,
        modifier = modifier,
        sheetContent = {
            SheetContent(
                onClickTakePhoto,
                onDismiss,
                onClickChooseExisting,
            )
        },
        sheetShape = ButterflyThemeAccessor.shapes.bottomSheet,
        sheetBackgroundColor = ButterflyThemeAccessor.colors.background.sheet,
    ) {}
}

@Composable
private fun ColumnScope.SheetContent(
    onClickTakePhoto: () -> Unit,
    onDismiss: () -> Unit,
    onClickChooseExisting: () -> Unit,
) {
    // The horizontal padding reuses the sheet spacing value, so the side margins match the gaps
    // between the title and the buttons.
    Column(
        modifier = Modifier.padding(
            horizontal = ButterflyThemeAccessor.dimens.sheet.spacing,
            vertical = ButterflyThemeAccessor.dimens.sheet.verticalPadding
        ),
        verticalArrangement = Arrangement.Absolute.spacedBy(ButterflyThemeAccessor.dimens.sheet.spacing),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.add_profile_photo_bottom_sheet_title),
            color = ButterflyThemeAccessor.colors.text.primary,
            style = ButterflyThemeAccessor.typography.title,
            textAlign = TextAlign.Center,
        )
        PrimaryButton(
            text = stringResource(R.string.take_photo),
            onClick = { onTakePhotoClicked(onClickTakePhoto, onDismiss) },
        )
        PrimaryButton(
            text = stringResource(R.string.choose_from_library),
            onClick = { onChooseExistingClicked(onClickChooseExisting, onDismiss) },
        )
        // Cancel passes onDismiss straight through, so neither photo action runs.
        TextButton(onClick = onDismiss) {
            Text(
                text = stringResource(id = R.string.cancel),
                style = ButterflyThemeAccessor.typography.button,
            )
        }
    }
}

/**
 * The photo action is called before the sheet is asked to close. Swapping the two calls would
 * dismiss first and then start the action.
 */
private fun onTakePhotoClicked(
    onClickTakePhoto: () -> Unit,
    onDismiss: () -> Unit,
) {
    onClickTakePhoto()
    onDismiss()
}

/**
 * Uses the same order as onTakePhotoClicked: the action first, then dismissal.
 */
private fun onChooseExistingClicked(
    onClickChooseExisting: () -> Unit,
    onDismiss: () -> Unit,
) {
    onClickChooseExisting()
    onDismiss()
}
