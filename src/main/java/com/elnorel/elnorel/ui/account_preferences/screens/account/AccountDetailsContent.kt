/*
 * Draws the account details screen: a header with a back action above scrollable user content,
 * plus a bottom sheet picked by the current sheet value. The content and the name and delete
 * sheets all read the same loaded user result, so a failed load hides them. The phone and password
 * sheets open without the user. Every sheet gets the shared sheet state and dismiss callback, and
 * all but the delete sheet also get the view model.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.ExperimentalUnitApi
import androidx.navigation.NavController
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.user.BmxUser
import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel
import com.elnorel.elnorel.ui.account_preferences.AccountSheet
import com.elnorel.elnorel.ui.compose.components.header.BackAction
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionHeader
import com.elnorel.elnorel.utils.sendFirebaseEventEffect
import theme.AppTheme

@ExperimentalComposeUiApi
@ExperimentalUnitApi
@Composable
@ExperimentalMaterialApi
internal fun AccountDetailsContent(
    innerPadding: PaddingValues,
    controller: NavController,
    resultState: State<Result<BmxUser>>,
    sheetState: ModalBottomSheetState,
    sheetValueState: State<AccountSheet?>,
    onDismiss: () -> Unit,
    model: AccountPreferencesViewModel,
) {
    Box(modifier = Modifier.padding(innerPadding),
        contentAlignment = Alignment.TopStart
    ) {

        // The column has no size modifier of its own, so it takes its bounds from the padded Box.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Back pops the navigation back stack, returning to whichever destination sits below
            // this one.
            BmxDetailsActionHeader(
                title = stringResource(R.string.tab_activity_account),
                modifier = Modifier.fillMaxWidth(),
                onBack = BackAction(onClick = { controller.popBackStack() } )
            )

            // getOrNull gives null on failure, so a failed load leaves only the header on screen.
            resultState.value.getOrNull()?.let { user ->
                ScrollableContent(user, model,
                    Modifier.background(AppTheme.current.colors.background)
                )
            }

        }
    }

    // The sheet block sits after the Box and outside its padding; a null sheet value falls to the
    // else branch and shows no sheet.
    when (sheetValueState.value) {
        AccountSheet.EditNameSheet -> {
            val user = resultState.value.getOrNull()
            user?.let {
                // The event is sent only when a user is present, so a failed load sends nothing
                // for this sheet.
                sendFirebaseEventEffect("Edit Name")
                EditNameBottomSheet(sheetState = sheetState,
                    it, model, onDismiss)
            }
        }
        AccountSheet.EditPhoneSheet -> {
            // Phone and password need no loaded user, so these sheets and their events appear even
            // when the load failed.
            sendFirebaseEventEffect("Edit Phone Number")
            EditPhoneBottomSheet(sheetState = sheetState, model, onDismiss)
        }
        AccountSheet.EditPasswordSheet -> {
            sendFirebaseEventEffect("Change Password")
            EditPasswordBottomSheet(sheetState, model, onDismiss)
        }
        AccountSheet.DeleteAccountSheet -> {
            // Deletion needs the loaded user, like the name sheet; on failure nothing is shown
            // here.
            val user = resultState.value.getOrNull()

            user?.let {
                deleteAccountBottomSheet(sheetState, it, onDismiss)
            }
        }
        else -> Unit
    }
}
