/*
 * Shows a modal bottom sheet that warns the user before account deletion and shows their name and
 * phone number. Its continue button opens a web view dialog at a fixed preferences URL and logs an
 * analytics event. DeleteAccountBottomSheet hosts the sheet and supplies the continue action.
 * DeleteAccountContent lays out the title, warning card, instructions, user details and button,
 * and WarningView and WarningViewHeader build the warning card. The caller's ModalBottomSheetState
 * controls whether the sheet is visible, and closing is routed through onDismiss.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity

import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.user.BmxUser
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ReusableModalBottomSheetLayout
import com.elnorel.elnorel.ui.compose.components.button.ActionButton
import com.elnorel.elnorel.ui.common.components.bottom_sheets.WebViewBottomSheetDialogFragment
import com.elnorel.elnorel.utils.logFirebaseEvent
import com.elnorel.elnorel.utils.sendFirebaseEventEffect
import com.elnorel.elnorel.widgets.composables.ModalTopBar

import theme.AppTheme

@Composable
fun DeleteAccountBottomSheet(
    sheetState: ModalBottomSheetState,
    currentUser: BmxUser,
    onDismiss: () -> Unit,
){
    sendFirebaseEventEffect("Delete Account")
    // The safe cast yields null when the composition's context is not a FragmentActivity, and then
    // the continue button does nothing: the let below skips both the dialog and the log event.
    val context = LocalContext.current as? FragmentActivity
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ){
        // The empty content lambda means nothing is drawn behind the sheet; only the sheet content
        // is rendered.
        ReusableModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(AppTheme.colors.palette().sheetBackground()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val closeIcon = painterResource(R.drawable.ic_close_x_bmx)
                    // The empty title leaves only the close icon. This composable never changes
                    // sheetState itself, so hiding the sheet depends on what the caller does in
                    // onDismiss.
                    ModalTopBar("",closeIcon) { onDismiss() }

                    // The trailing lambda becomes DeleteAccountContent's onContinueClick, so the
                    // button opens the dialog rather than using the default no-op.
                    DeleteAccountContent(currentUser = currentUser){
                        context?.let {
                            // The dialog is attached to the activity's supportFragmentManager
                            // under a fixed tag, and the analytics event is logged only after show
                            // has been called.
                            WebViewBottomSheetDialogFragment
                                .newInstance("https://preferences.vendor.example")
                                .show(it.supportFragmentManager, "WebViewBottomSheetDialogFragment")

                            "Privacy request button".logFirebaseEvent()
                        }
                    }
                }
            },
            content = {}
        )

    }
}

@Composable
fun DeleteAccountContent(
    currentUser: BmxUser,
    onContinueClick: () -> Unit = {}
){
    val userFullName = currentUser.fullName(" ")

    val phoneNumber = currentUser.phoneNumber()
    Column(
        modifier = Modifier
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.delete_account_title),
            color = AppTheme.colors.text().primary(),
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.title(),
        )
        
        Spacer(modifier = Modifier.height(18.dp))
        
        WarningView()
        
        Spacer(modifier = Modifier.height(32.dp))

        Text(
            text = stringResource(R.string.delete_account_instructions_description),
            color = AppTheme.colors.text().primary(),
            style = AppTheme.typography.body(),
        )

        Spacer(modifier = Modifier.height(32.dp))

        // Name and phone number share one Text, split by a newline, so both lines use the same
        // semibold body style.
        Text(
            text = "$userFullName\n$phoneNumber",
            color = AppTheme.colors.text().primary(),
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.body(),
        )

        // The weighted spacer takes whatever height is left after the fixed children, which pushes
        // the continue button to the bottom of the full-height sheet. If no height were left, the
        // button would sit directly under the user details.
        Spacer(modifier = Modifier.weight(1f))

        ActionButton(
            text = stringResource(id = R.string.delete_account_continue_button_title),
            modifier = Modifier.fillMaxWidth(),
            onClick = onContinueClick
        )

    }
}

@Composable
fun WarningView(){
    // Clipping comes before the background and applies to the children too, so the header's
    // coloured strip also gets the rounded top corners.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(AppTheme.colors.palette().warningBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WarningViewHeader()
        Text(
            text = stringResource(R.string.delete_account_warning_description),
            modifier = Modifier.padding(24.dp),
            color = AppTheme.colors.text().primary(),
            fontWeight = FontWeight.Medium,
            style = AppTheme.typography.body()
        )
    }
}

@Composable
fun WarningViewHeader(){
    val warningDrawable = painterResource(R.drawable.ic_warning)
    // The background is applied before the padding, so the header colour also covers the 24dp and
    // 12dp padded area, across the card's full width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.palette().warningHeaderBackground())
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // A null contentDescription marks the icon as decorative for accessibility services; the
        // title text beside it carries the warning.
        Icon(
            painter = warningDrawable,
            tint = AppTheme.colors.palette().warning(),
            contentDescription = null
        )

        Spacer(modifier = Modifier.width(14.dp))

        Text(
            text = stringResource(R.string.delete_account_warning_title),
            modifier = Modifier.padding(top = 4.dp),
            color = AppTheme.colors.palette().warning(),
            style = AppTheme.typography.subtitle()
        )
    }
}
