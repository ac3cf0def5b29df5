/*
 * Renders a modal bottom sheet that warns the user about deleting their account, shows their name
 * and email, and opens a web page to continue. DeleteAccountBottomSheet builds the sheet panel
 * from a close bar and DeleteAccountContent, then hands it to the reusable modal layout. The
 * caller's sheetState controls whether the sheet is shown. DeleteAccountContent lays out the
 * title, the warning card from WarningView and WarningViewHeader, the instructions and the user's
 * identity, and passes its button click to a callback. onDismiss is wired only to the close icon.
 */
package account.details.sheets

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import app.theme.ThemeAccessor
import app.ui.button.BmxButton as AppButton
import bottomsheet.BmxReusableModalBottomSheetLayout as ReusableModalBottomSheetLayout
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.components.bottom_sheets.WebViewBottomSheetDialogFragment
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import component.topbar.ModalTopBarWithIcon
import org.koin.compose.currentKoinScope

@Composable
fun DeleteAccountBottomSheet(sheetState: ModalBottomSheetState, currentUser : BmxUser, onDismiss : () -> Unit) {
    val scope = currentKoinScope()
     // remember keyed on scope resolves the repository once per Koin scope, so recompositions
     // reuse it; a different scope triggers a fresh lookup.
     val analyticsRepository = remember(scope) { scope.get<AnalyticsRepository>() }

    TrackScreenViewEffect(ScreenId.DELETE_ACCOUNT)

    //used to present child web view sheet as modal.
    val currentActivity = LocalContext.current as? FragmentActivity

    // The full-size centred Box hosts the modal layout, so the sheet and its scrim span the whole
    // screen area given to this composable.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {

        // panelContent is passed as sheetContent, so it is composed inside the sheet rather than
        // at this point; fillMaxHeight makes the panel as tall as the sheet allows.
        val panelContent = @Composable {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(color = ThemeAccessor.instance.colors.surface().sheet()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                val icon: Painter = painterResource(R.drawable.ic_close_x_bmx)
                // The top bar gets an empty title, so only the close icon shows; tapping it calls
                // onDismiss.
                ModalTopBarWithIcon(title = "", icon = icon, onClick = onDismiss)

                DeleteAccountContent(currentUser) {
                    // currentActivity comes from a safe cast, so it is null when the context is
                    // not a FragmentActivity; the click then does nothing, with no web sheet and
                    // no analytics event.
                    if(currentActivity == null) {
                        return@DeleteAccountContent
                    }

                    // The web sheet is a DialogFragment shown on the activity's support fragment
                    // manager under a fixed tag, so it appears as its own modal above this Compose
                    // sheet; the click event is logged after show is called.
                    WebViewBottomSheetDialogFragment.newInstance("https://preferences.example")
                        .show(currentActivity.supportFragmentManager, "WebViewBottomSheetDialogFragment")

                    analyticsRepository.logEvent(EventId.DELETE_ACCOUNT_BUTTON_CLICK)
                }
            }

        }

        // The trailing content lambda is empty, so the layout contributes only the sheet and its
        // scrim.
        ReusableModalBottomSheetLayout.ModalBottomSheetLayout(
            sheetState = sheetState ,
            sheetContent = panelContent
        ) {
            
        }
    }
}

@Composable
fun DeleteAccountContent(currentUser : BmxUser, onContinue : () -> Unit = {}) {
    // The name and email are read on each composition and rendered further down as one Text, split
    // onto two lines by a newline.
    val fullName = currentUser.joinName(" ")
    val email = currentUser.email

    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //title
        Text(text = stringResource(R.string.delete_account_title), color = ThemeAccessor.instance.colors.text().primary(), fontWeight = FontWeight.SemiBold, style = ThemeAccessor.instance.typography.title())
        Spacer(modifier = Modifier.height(18.dp))

        //warning
        WarningView()
        Spacer(modifier = Modifier.height(32.dp))

        //instructions
        Text(text = stringResource(R.string.delete_account_instructions_description), color = ThemeAccessor.instance.colors.text().primary(), style = ThemeAccessor.instance.typography.body())
        Spacer(modifier = Modifier.height(32.dp))

        //formatted name and email
        Text(text = "$fullName\n$email", color = ThemeAccessor.instance.colors.text().primary(), fontWeight = FontWeight.SemiBold, style = ThemeAccessor.instance.typography.body())
        // The weighted spacer takes whatever vertical space the Column has left, pushing the
        // button to the bottom; without extra height it shrinks to nothing.
        Spacer(modifier = Modifier.weight(1F))

        // onContinue defaults to an empty lambda, so a caller that omits it gets a button that
        // does nothing.
        AppButton.Button(
            onClick = onContinue,
            text = stringResource(R.string.delete_account_continue_button_title),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
fun WarningView() {
    // clip comes before background so the warning colour, and the header stripe drawn inside, are
    // cut to the 20dp rounded corners; reversing them would paint square corners.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(color = ThemeAccessor.instance.colors.surface().warningContainer()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WarningViewHeader()

        Text(
            modifier = Modifier.padding(24.dp),
            text = stringResource(R.string.delete_account_warning_description),
            color = ThemeAccessor.instance.colors.text().primary(),
            style = ThemeAccessor.instance.typography.body(),
            fontWeight = FontWeight.Medium,
        )
    }
}

@Composable
fun WarningViewHeader() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ThemeAccessor.instance.colors.surface().warningHeader())
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription marks the icon as decorative; the title text beside it carries
        // the meaning.
        Icon(
            painter = painterResource(id = R.drawable.ic_warning),
            contentDescription = null,
            tint = ThemeAccessor.instance.colors.surface().onWarning()
        )
        Spacer(modifier = Modifier.width(14.dp))
        // The 4dp top padding offsets the label slightly downward against the vertically centred
        // icon.
        Text(
            modifier = Modifier.padding(top = 4.dp),
            text = stringResource(R.string.delete_account_warning_title),
            color = ThemeAccessor.instance.colors.surface().onWarning(),
            style = ThemeAccessor.instance.typography.label()
        )
    }
}
