/*
 * Renders the account details screen from three view-model flows: the user result, the photo
 * upload state and a bottom-sheet event that picks which editing sheet is composed. Buttons in the
 * scrolling sections call showBottomSheet with one event each. That event then chooses the sheet
 * in AccountDetailsContent, and effects in AccountDetailsScreen use it to show or hide the modal
 * sheet and to report hides back through onBottomSheetHidden. A profile photo comes either from
 * the system content picker or from a camera capture written to a FileProvider uri, which is kept
 * across recreation and uploaded when the camera returns OK. The back button saves changes before
 * leaving.
 */
package com.elnorel.elnorel.feature.account.account_details

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elnorel.elnorel.R
import app.ui.button.BmxButton.Button
import appbar.BmxAppBar
import appbar.BmxAppBarDefaults
import com.elnorel.elnorel.feature.account.AccountPreferencesViewModel
import com.elnorel.elnorel.feature.account.AccountUiEvent
import com.elnorel.elnorel.feature.account.LoadState2
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import app.theme.ButterflyThemeAccessor
import theme.AppTheme
import analytics.events.StringUtils
import account.details.sheets.DeleteAccountBottomSheet as DeleteAccountSheet
import account.details.sheets.AddProfilePhotoBottomSheet
import account.details.sheets.EditNameBottomSheet
import app.component.BmxSwitcher
import app.component.HorizontalDivider
import com.fullstory.compose.fsMask
import java.io.File

/**
 * Collects the view-model flows as Compose State, builds the sheet state and both activity
 * launchers, then starts three effects that keep the modal sheet's visibility in step with the
 * event flow. Everything is then handed down to the scaffold.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AccountDetailsScreen(
    viewModel: AccountPreferencesViewModel,
    navController: NavController,
) {
    val context = LocalContext.current
    // The State objects, not their values, are passed down, so each child reads the latest value
    // itself when it recomposes.
    val userState = viewModel.user.collectAsState()
    val photoState = viewModel.photoUploadState.collectAsState()
    val editSheetState = viewModel.bottomSheetEvent.collectAsState()
    // skipHalfExpanded makes show() go straight to Expanded. The sheet starts hidden, so nothing
    // is visible until an event other than SubmitEvent arrives.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    val onSheetHideCallback = createOnSheetHideCallback(viewModel)
    // Shared between launchPhotoCapture, which writes the camera output uri here before launching,
    // and the camera result callback, which reads it to know what to upload.
    val cameraImageUri = createPhotoUriState()


    // rememberLauncherForActivityResult must be called during composition, so both launchers are
    // registered here on every composition, before any click can launch them.
    val photoUploaded = createPhotoPickedResult(viewModel, cameraImageUri)
    val imagePicker = createImagePickerResult(viewModel)

    // The effect below is keyed on this value, so it restarts only when the event changes, for
    // example from DismissEvent to CancelEvent. The same event arriving twice in a row does not
    // run it again.
    val sheetCreationState = getEditSheetState(editSheetState)
    LaunchedEffect(sheetCreationState) {
        // SubmitEvent hides the sheet and any other event value shows it. The State is read again
        // at run time rather than through the captured key.
        if (getEditSheetState(editSheetState) == AccountUiEvent.SubmitEvent) {
            sheetState.hide()
        } else {
            sheetState.show()
        }
    }

    // Runs each time the sheet settles on a new value. While the phone sheet is up (BackEvent),
    // settling on HalfExpanded is turned into a full hide, which then also reaches the effect
    // below.
    LaunchedEffect(sheetState.currentValue) {
        if (getEditSheetState(editSheetState) == AccountUiEvent.BackEvent &&
            sheetState.currentValue == ModalBottomSheetValue.HalfExpanded
        ) {
            sheetState.hide()
        }
    }
    // Any settle at Hidden that was not asked for through SubmitEvent is reported to the view
    // model as a dismissal. Because currentValue starts as Hidden, this effect also runs on first
    // composition and calls onBottomSheetHidden unless the event is already SubmitEvent.
    LaunchedEffect(sheetState.currentValue) {
        if (sheetState.currentValue == ModalBottomSheetValue.Hidden &&
            getEditSheetState(editSheetState) != AccountUiEvent.SubmitEvent
        ) {
            viewModel.onBottomSheetHidden()
        }
    }

    AppTheme {
        AccountDetailsScaffold(
            sheetState, viewModel, context, cameraImageUri, photoUploaded,
            imagePicker, onSheetHideCallback, navController, userState, photoState, editSheetState
        )
    }
}

/**
 * Opens the system content picker. The returned Uri is null when the user backs out, and then
 * nothing is uploaded; otherwise the chosen content uri goes straight to uploadPhoto.
 */
@Composable
private fun createImagePickerResult(model: AccountPreferencesViewModel) =
    rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { photoPicked ->
        photoPicked?.let(model::uploadPhoto)
    }

/**
 * The camera writes into the uri passed as EXTRA_OUTPUT, so the returned Intent is ignored and
 * only the result code is checked. A cancelled capture uploads nothing, and on RESULT_OK the
 * upload uses the uri stored in shared state before launch; a null stored uri is skipped.
 */
@Composable
private fun createPhotoPickedResult(
    model: AccountPreferencesViewModel,
    uri: MutableState<Uri?>,
) = rememberLauncherForActivityResult(
    contract = ActivityResultContracts.StartActivityForResult(),
    onResult = { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            uri.value?.let(model::uploadPhoto)
        }
    }
)

/**
 * rememberSaveable keeps the pending capture uri through a configuration change or activity
 * recreation while the camera app is in front. A plain remember would come back as null, and the
 * OK result would then upload nothing. Uri is Parcelable, so the default saver can store it.
 */
@Composable
private fun createPhotoUriState(): MutableState<Uri?> {
    return rememberSaveable { mutableStateOf<Uri?>(null) }
}

/**
 * remember(model) returns the same lambda instance across recompositions, so every sheet gets a
 * stable onDismiss value. A new lambda is built only when a different model instance is passed.
 */
@Composable
private fun createOnSheetHideCallback(model: AccountPreferencesViewModel) = remember(model) {
    { model.onBottomSheetHidden() }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun AccountDetailsScaffold(
    sheetState: ModalBottomSheetState,
    model: AccountPreferencesViewModel,
    context: Context,
    uri: MutableState<Uri?>,
    photoUploaded: ManagedActivityResultLauncher<Intent, ActivityResult>,
    imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    onSheetHideCallback: () -> Unit,
    controller: NavController,
    userState: State<Result<BmxUser>>,
    photoState: State<LoadState2?>,
    editSheetState: State<AccountUiEvent?>,
) {
    // Only supplies the full-size surface and the base background colour, and forwards the
    // scaffold's inner padding to the content.
    Scaffold(
        modifier = Modifier
            .fillMaxSize(),
        backgroundColor = ButterflyThemeAccessor.colors.base.background
    ) { innerPadding: PaddingValues ->
        AccountDetailsContent(
            sheetState, model, context, uri, photoUploaded,
            imagePicker, onSheetHideCallback, controller, userState, photoState, editSheetState,
            innerPadding
        )
    }
}

/**
 * The primary content of AccountDetails screen
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun AccountDetailsContent(
    sheetState: ModalBottomSheetState,
    model: AccountPreferencesViewModel,
    context: Context,
    uri: MutableState<Uri?>,
    photoUploaded: ManagedActivityResultLauncher<Intent, ActivityResult>,
    imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    onSheetHideCallback: () -> Unit,
    controller: NavController,
    userState: State<Result<BmxUser>>,
    photoState: State<LoadState2?>,
    editSheetState: State<AccountUiEvent?>,
    paddingValues: PaddingValues
) {
    // The active bottom sheet is composed after the column inside this Box, so it is drawn on top
    // of the screen content.
    Box(
        modifier = Modifier
            .padding(paddingValues)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BmxAppBar(
                title = stringResource(id = R.string.tab_activity_account),
                modifier = Modifier.fillMaxWidth(),
                navigationButton = BmxAppBarDefaults.NavigationButton {
                    onSavedAndPop(model, controller)
                },
            )
            // While the user Result is a failure, getOrNull gives null and only the app bar is
            // shown. The sections appear once a success value arrives.
            getUserFromState(userState)?.let { user ->
                val photoValue = getPhotoUploadState(photoState)
                ScrollableContent(
                    user = user,
                    uploadState = photoValue,
                    model = model,
                    modifier = Modifier
                        .background(ButterflyThemeAccessor.colors.base.surface)
                )
            }
        }

        val editSheetValue = getEditSheetState(editSheetState)
        // At most one sheet is composed, chosen by the current event. SubmitEvent, null and any
        // other unmatched value compose none. This mapping must stay in step with the click
        // handlers at the end of the file: for example, onEditPhoneClicked sends BackEvent, which
        // lands on EditPhoneBottomSheet.
        when (editSheetValue) {
            AccountUiEvent.DismissEvent -> {
                // Take photo goes through the permission-checked camera path and Choose existing
                // through the content picker. Both end in uploadPhoto, through the launchers
                // registered in AccountDetailsScreen.
                AddProfilePhotoBottomSheet(
                    state = sheetState,
                    onClickTakePhoto = {
                        onTakePhoto(model, context, uri, photoUploaded)
                    },
                    onClickChooseExisting = {
                        onPickPhoto(imagePicker)
                    },
                    onDismiss = onSheetHideCallback
                )
            }

            AccountUiEvent.CancelEvent -> {
                // The name and delete sheets need a loaded user. If the user Result is a failure,
                // the event is set but no sheet content is composed, and TrackScreenViewEffect for
                // EDIT_NAME is not composed either.
                getUserFromState(userState)?.let { user ->
                    TrackScreenViewEffect(screenId = ScreenId.EDIT_NAME)
                    EditNameBottomSheet(
                        sheetState,
                        user,
                        model,
                        onSheetHideCallback,
                    )
                }
            }

            AccountUiEvent.BackEvent -> {
                // The phone and password sheets take no user, so their TrackScreenViewEffect is
                // composed whatever the user state is.
                TrackScreenViewEffect(ScreenId.EDIT_PHONE_NUMBER)
                EditPhoneBottomSheet(
                    sheetState,
                    model,
                    onSheetHideCallback,
                )
            }

            AccountUiEvent.RefreshEvent -> {
                TrackScreenViewEffect(ScreenId.EDIT_PASSWORD)
                EditPasswordBottomSheet(
                    sheetState,
                    model,
                    onSheetHideCallback,
                )
            }

            AccountUiEvent.ConfirmEvent -> {
                getUserFromState(userState)?.let { user ->
                    DeleteAccountSheet(
                        sheetState,
                        user,
                        onSheetHideCallback,
                    )
                }
            }

            else -> {
                // do nothing
            }
        }
    }
}

/**
 * saveChanges returns before popBackStack runs. Nothing here waits on any work it may start, so
 * the screen leaves right after the call.
 */
private fun onSavedAndPop(
    model: AccountPreferencesViewModel,
    controller: NavController,
) {
    model.saveChanges()
    controller.popBackStack()
}

private fun onTakePhoto(
    model: AccountPreferencesViewModel,
    context: Context,
    uri: MutableState<Uri?>,
    launcher: ActivityResultLauncher<Intent>,
) {
    // Passes its arguments straight on to launchPhotoCapture, which does the permission check and
    // the capture.
    launchPhotoCapture(model, context, uri, launcher)
}

private fun onPickPhoto(imagePicker: ActivityResultLauncher<String>) {
    launchImagePicker(imagePicker)
}

/**
 * getOrNull turns a failed Result into null, which every caller treats as no user loaded.
 */
private fun getUserFromState(userState: State<Result<BmxUser>>) = userState.value.getOrNull()

/**
 * Reads .value at call time. Inside a LaunchedEffect this gives the current event, not the one
 * seen when the effect started.
 */
private fun getEditSheetState(
    editSheetState: State<AccountUiEvent?>,
) = editSheetState.value

private fun getPhotoUploadState(
    photoState: State<LoadState2?>,
) = photoState.value

/**
 * Delete account is only a clickable text, not a button. Tapping it sends ConfirmEvent, which
 * composes DeleteAccountSheet in AccountDetailsContent. minHeight keeps this section at least
 * 180.dp tall even when both texts are short.
 */
@Composable
private fun DeleteAccountView(
    model: AccountPreferencesViewModel,
) = Box(
    modifier = Modifier
        .padding(
            start = ButterflyThemeAccessor.dimens.spacing.large,
            top = ButterflyThemeAccessor.dimens.spacing.medium,
            end = ButterflyThemeAccessor.dimens.spacing.large,
            bottom = ButterflyThemeAccessor.dimens.spacing.extraLarge,
        )
        .background(ButterflyThemeAccessor.colors.base.surface)
        .fillMaxWidth()
        .sizeIn(minHeight = 180.dp),
    contentAlignment = Alignment.TopStart
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.account_delete),
            color = ButterflyThemeAccessor.colors.brand.action,
            style = ButterflyThemeAccessor.typography.action,
            modifier = Modifier.clickable {
                onDeleteClicked(model)
            }
        )
        Text(
            text = stringResource(id = R.string.account_delete_disclaimer),
            color = ButterflyThemeAccessor.colors.base.secondary,
            style = ButterflyThemeAccessor.typography.caption,
            modifier = Modifier
                .padding(top = ButterflyThemeAccessor.dimens.spacing.medium)
        )
    }
}

private fun onDeleteClicked(model: AccountPreferencesViewModel) {
    model.showBottomSheet(AccountUiEvent.ConfirmEvent)
}

/**
 * The email is read-only: unlike name, phone and password it has no edit button. fsMask marks the
 * value so FullStory masks it in session capture.
 */
@Composable
private fun EmailView(user: BmxUser) = Box(
    modifier = Modifier
        .padding(
            start = ButterflyThemeAccessor.dimens.spacing.large,
            top = ButterflyThemeAccessor.dimens.spacing.extraLarge,
            end = ButterflyThemeAccessor.dimens.spacing.large,
            bottom = ButterflyThemeAccessor.dimens.spacing.medium,
        )
        .background(ButterflyThemeAccessor.colors.base.surface)
        .fillMaxWidth(),
    contentAlignment = Alignment.TopStart
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.account_details),
            color = ButterflyThemeAccessor.colors.brand.heading,
            style = ButterflyThemeAccessor.typography.title
        )
        Text(
            text = stringResource(id = R.string.account_details_email_disclaimer),
            color = ButterflyThemeAccessor.colors.base.secondary,
            style = ButterflyThemeAccessor.typography.caption
        )
        Text(
            text = stringResource(id = R.string.notifications_messages_activity_summary_email),
            color = ButterflyThemeAccessor.colors.base.secondary,
            style = ButterflyThemeAccessor.typography.label,
            modifier = Modifier
                .padding(top = ButterflyThemeAccessor.dimens.spacing.large)
        )
        Text(
            text = user.email,
            color = ButterflyThemeAccessor.colors.brand.heading,
            style = ButterflyThemeAccessor.typography.label,
            textAlign = TextAlign.Start,
            modifier = Modifier.fsMask()
        )
    }
}

@Composable
private fun ScrollableContent(
    user: BmxUser,
    uploadState: LoadState2?,
    model: AccountPreferencesViewModel,
    modifier: Modifier = Modifier,
) {
    // The section order here is the order on screen. One rememberScrollState covers all four
    // sections and keeps the scroll position across recomposition and saved-state restore.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        EmailView(user)
        HorizontalDivider()
        NamePhonePasswordView(user, uploadState, model)
        HorizontalDivider()
        SecurityView(user, model)
        HorizontalDivider()
        DeleteAccountView(model)
    }
}

@Composable
private fun NamePhonePasswordView(
    user: BmxUser,
    uploadState: LoadState2?,
    model: AccountPreferencesViewModel,
) = Box(
    modifier = Modifier
        .padding(
            horizontal = ButterflyThemeAccessor.dimens.spacing.large,
            vertical = ButterflyThemeAccessor.dimens.spacing.medium,
        )
        .background(ButterflyThemeAccessor.colors.base.surface)
        .fillMaxWidth(),
    contentAlignment = Alignment.TopStart
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(id = R.string.photo),
                    color = ButterflyThemeAccessor.colors.base.secondary,
                    style = ButterflyThemeAccessor.typography.label,
                    modifier = Modifier
                        .padding(bottom = ButterflyThemeAccessor.dimens.spacing.small)
                )
                // The grey circle background and the outline are drawn first, then clip keeps the
                // image inside the 80.dp circle. fsMask masks the whole avatar area in session
                // capture.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .background(color = Color(0xFF848993), shape = CircleShape)
                        .border(
                            width = ButterflyThemeAccessor.dimens.border.thin,
                            color = ButterflyThemeAccessor.colors.outline,
                            shape = CircleShape
                        )
                        .clip(CircleShape)
                        .size(80.dp)
                        .fsMask()
                ) {
                    // Box children stack in order: the initials first, with the image over them.
                    // The initials stay visible until the image paints something over them.
                    Text(
                        text = user.initials,
                        color = Color.White,
                        style = ButterflyThemeAccessor.typography.avatar
                    )
                    AsyncImage(
                        model = user.avatarUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )

                    // Depending on the upload state, the error icon at 0.6 alpha or the spinner is
                    // drawn over the image. A null state, or any state other than these two, shows
                    // neither.
                    if (uploadState is LoadState2.ErrorState) {
                        Image(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_bottom_error),
                            contentDescription = null,
                            alpha = 0.6f,
                        )
                    }
                    if (uploadState is LoadState2.LoadingState2) {
                        CircularProgressIndicator(modifier = Modifier.size(40.dp))
                    }
                }

                // A failed upload shows both the icon over the avatar and this caption below the
                // circle.
                if (uploadState is LoadState2.ErrorState) {
                    Text(
                        text = stringResource(R.string.error_photo_upload),
                        color = ButterflyThemeAccessor.colors.status.error,
                        style = ButterflyThemeAccessor.typography.caption,
                        modifier = Modifier
                            .padding(top = ButterflyThemeAccessor.dimens.spacing.small)
                    )
                }
            }

            // A null or empty avatarUrl gives the Add label and anything else gives Update. Either
            // label opens the same photo sheet through DismissEvent.
            val photoActionText =
                stringResource(if (user.avatarUrl.isNullOrEmpty()) R.string.add else R.string.update)
            Button(
                text = photoActionText,
                modifier = Modifier
                    .padding(end = ButterflyThemeAccessor.dimens.spacing.small),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ButterflyThemeAccessor.colors.base.buttonBackground,
                    contentColor = ButterflyThemeAccessor.colors.base.buttonContent
                )
            ) {
                onEditPhotoClicked(model)
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = ButterflyThemeAccessor.dimens.spacing.medium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(id = R.string.name),
                    color = ButterflyThemeAccessor.colors.base.secondary,
                    style = ButterflyThemeAccessor.typography.label
                )
                Text(
                    text = user.firstName + " " + user.lastName,
                    color = ButterflyThemeAccessor.colors.base.primary,
                    style = ButterflyThemeAccessor.typography.body,
                    modifier = Modifier.fsMask()
                )
            }
            Button(
                text = stringResource(R.string.edit),
                modifier = Modifier
                    .padding(end = ButterflyThemeAccessor.dimens.spacing.small),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ButterflyThemeAccessor.colors.base.buttonBackground,
                    contentColor = ButterflyThemeAccessor.colors.base.buttonContent
                )
            ) {
                onEditNameClicked(model)
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = ButterflyThemeAccessor.dimens.spacing.medium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(id = R.string.phone),
                    color = ButterflyThemeAccessor.colors.base.secondary,
                    style = ButterflyThemeAccessor.typography.label
                )
                // A null phone number shows the not-defined text instead of the number.
                Text(
                    text = user.phoneNumber
                        ?: stringResource(id = R.string.account_phone_number_not_defined),
                    color = ButterflyThemeAccessor.colors.base.primary,
                    style = ButterflyThemeAccessor.typography.body,
                    modifier = Modifier.fsMask()
                )
            }
            Button(
                text = stringResource(id = R.string.edit),
                modifier = Modifier
                    .padding(end = ButterflyThemeAccessor.dimens.spacing.small),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ButterflyThemeAccessor.colors.base.buttonBackground,
                    contentColor = ButterflyThemeAccessor.colors.base.buttonContent
                )
            ) {
                onEditPhoneClicked(model)
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = ButterflyThemeAccessor.dimens.spacing.medium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(id = R.string.password),
                    color = ButterflyThemeAccessor.colors.base.secondary,
                    style = ButterflyThemeAccessor.typography.label
                )
                // The bullets are built from a fixed literal, not from the user's password. The
                // count is the same for every account and says nothing about the real password
                // length.
                Text(
                    text = StringUtils.maskAsBullets("dummypa"),
                    color = ButterflyThemeAccessor.colors.base.primary,
                    style = ButterflyThemeAccessor.typography.body,
                    modifier = Modifier.fsMask()
                )
            }
            Button(
                text = stringResource(id = R.string.edit),
                modifier = Modifier.padding(end = ButterflyThemeAccessor.dimens.spacing.small),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ButterflyThemeAccessor.colors.base.buttonBackground,
                    contentColor = ButterflyThemeAccessor.colors.base.buttonContent
                )
            ) {
                onEditPasswordClicked(model)
            }
        }
    }
}

@Composable
private fun SecurityView(
    user: BmxUser,
    model: AccountPreferencesViewModel,
) {
    val mfaConfig = user.mfaConfig

    Box(
        modifier = Modifier
            .padding(
                horizontal = ButterflyThemeAccessor.dimens.spacing.large,
                vertical = ButterflyThemeAccessor.dimens.spacing.medium,
            )
            .background(ButterflyThemeAccessor.colors.base.surface)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //Security heading
            Text(
                text = stringResource(id = R.string.preferences_security),
                color = ButterflyThemeAccessor.colors.brand.heading,
                style = ButterflyThemeAccessor.typography.title
            )
            //Security disclaimer
            Text(
                text = stringResource(id = R.string.account_security_disclaimer),
                color = ButterflyThemeAccessor.colors.base.secondary,
                style = ButterflyThemeAccessor.typography.caption
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = ButterflyThemeAccessor.dimens.spacing.medium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                //MFA label
                val mfaLabel = stringResource(id = R.string.mfa_preference)
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = mfaLabel,
                        color = ButterflyThemeAccessor.colors.base.primary,
                        style = ButterflyThemeAccessor.typography.subtitle
                    )
                }
                // The switch gets mfaConfig.enabled first and the negation of mfaConfig.required
                // second, so a required MFA passes false for the second flag. onCheckedChange
                // ignores the new checked value and only calls toggleMfa. The first value passed
                // in changes only when the view model emits an updated user.
                BmxSwitcher(
                    mfaConfig.enabled,
                    !mfaConfig.required,
                    35.dp,
                    5.dp,
                    onCheckedChange = { onMfaToggled(model) }
                )
            }
            // Change method is offered only while MFA is enabled. It calls changeMfaMethod
            // directly and sends no sheet event.
            if (mfaConfig.enabled) {
                Button(
                    text = stringResource(id = R.string.mfa_preference_change_method),
                    modifier = Modifier.padding(
                        top = ButterflyThemeAccessor.dimens.spacing.medium,
                        end = ButterflyThemeAccessor.dimens.spacing.small
                    ),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ButterflyThemeAccessor.colors.base.buttonBackground,
                        contentColor = ButterflyThemeAccessor.colors.base.buttonContent
                    )
                ) {
                    onChangeMfaMethodClicked(model)
                }
            }
        }
    }
}

private fun onChangeMfaMethodClicked(model: AccountPreferencesViewModel) {
    model.changeMfaMethod()
}

/**
 * Each handler sends exactly one AccountUiEvent. CancelEvent maps to the name sheet, DismissEvent
 * to photo, BackEvent to phone and RefreshEvent to password. Changing an event here also needs the
 * when in AccountDetailsContent and, for BackEvent, the HalfExpanded effect to change with it.
 */
private fun onEditNameClicked(model: AccountPreferencesViewModel) {
    model.showBottomSheet(AccountUiEvent.CancelEvent)
}

private fun onEditPhotoClicked(model: AccountPreferencesViewModel) {
    model.showBottomSheet(AccountUiEvent.DismissEvent)
}

private fun onEditPhoneClicked(model: AccountPreferencesViewModel) {
    model.showBottomSheet(AccountUiEvent.BackEvent)
}

private fun onEditPasswordClicked(model: AccountPreferencesViewModel) {
    model.showBottomSheet(AccountUiEvent.RefreshEvent)
}

private fun onMfaToggled(model: AccountPreferencesViewModel) {
    model.toggleMfa()
}

/**
 * Either launches the camera at once, or asks for permission and, on a grant, calls itself again
 * from the start.
 */
private fun launchPhotoCapture(
    model: AccountPreferencesViewModel,
    context: Context,
    uri: MutableState<Uri?>,
    launcher: ActivityResultLauncher<Intent>,
) {
    if (model.hasCameraPermission()) {
        // The file goes in the app-specific external Pictures directory. The millisecond timestamp
        // gives each capture its own name of the form photo_<millis>.jpg, so a new capture never
        // reuses an earlier file.
        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "photo_${System.currentTimeMillis()}.jpg"
        )
        // The authority must equal the one declared for the app's FileProvider, and the file's
        // directory must be among that provider's configured paths. Otherwise getUriForFile throws
        // IllegalArgumentException.
        val photoURI = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )

        // Stored before launching, because the result callback gets only a result code and reads
        // this state to find the photo.
        uri.value = photoURI

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // These grant flags apply to the uris in the Intent's ClipData, so together with the
            // ClipData set below they give the camera app read and write access to this content
            // uri.
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            clipData = ClipData.newUri(context.contentResolver, "profile_photo", photoURI)

            putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // These extras ask for the front camera. They are not MediaStore constants, so a
            // camera app may ignore them.
            putExtra("android.intent.extras.CAMERA_FACING", 1)
            putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
            putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
        }

        launcher.launch(intent)
        // Returning here skips the permission request below once the camera has been launched.
        return
    }
    // Once permission is granted, start over so the check runs again
    model.requestCameraPermission {
        // On a denial this function does nothing more: there is no retry and no message.
        if (it) {
            launchPhotoCapture(model, context, uri, launcher)
        }
    }
}

private fun launchImagePicker(imagePicker: ActivityResultLauncher<String>) {
    imagePicker.launch("image/*")
}
