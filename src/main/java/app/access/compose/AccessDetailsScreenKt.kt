/*
 * Renders a read-only details screen for a single access event. A Scaffold holds a top bar whose
 * back action calls onBack. Below it sits a scrolling column with label/value rows for date and
 * time, access point and licence plate, then a 16:9 photo card and a tappable "report an issue"
 * text. Every displayed value comes from the AccessDetailsUi passed in, and the only state these
 * composables remember is the scroll position. The photo path runs PhotoCard → PhotoCardContent,
 * which loads the URL with Coil, shows PhotoLoading while the request is pending, and falls back
 * to PhotoPlaceholder on failure or when there is no usable URL.
 */
package app.access.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.component.HorizontalDivider
import app.theme.ButterflyThemeAccessor
import app.theme.swatch109
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.elnorel.elnorel.R
import com.fullstory.compose.fsMask
import component.topbar.AppTopBar

/**
 * onReportIssue defaults to a no-op, so a caller can omit it; the report text is then still shown
 * and clickable but a tap does nothing.
 */
@Composable
fun AccessDetailsScreen(
    state: AccessDetailsUi,
    onBack: () -> Unit,
    onReportIssue: () -> Unit = {}
) {
    // Padding by the system bar insets keeps both the top bar and the content clear of the status
    // and navigation bars.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.systemBars),
        topBar = {
            AccessDetailsHeader(onBack)
        },
        backgroundColor = ButterflyThemeAccessor.colors.background.primary,
    ) { inner ->
        AccessDetailsContent(
            state = state,
            onReportIssue = onReportIssue,
            inner = inner,
        )
    }
}

@Composable
internal fun AccessDetailsHeader(
    onBack: () -> Unit
) {
    // Zero elevation leaves the bar flat against the screen background instead of casting a shadow
    // over the first row.
    AppTopBar(
        title = stringResource(R.string.access_details_header),
        onBackButtonClick = { onBack() },
        elevation = 0.dp
    )
}

@Composable
internal fun AccessDetailsContent(
    state: AccessDetailsUi,
    onReportIssue: () -> Unit,
    inner: PaddingValues
) {
    // padding(inner) comes after verticalScroll, so the Scaffold's inner padding offsets the
    // content inside the scrollable area rather than shrinking the scroll viewport itself.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(inner),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Values are shown exactly as they arrive in the UI state, so any date or plate formatting
        // must happen before AccessDetailsUi is built.
        KeyValueRow(stringResource(R.string.my_vehicle_access_details_date_and_time), state.dateTimeText)
        HorizontalDivider.divider()
        KeyValueRow(stringResource(R.string.my_vehicle_access_details_access_point), state.accessPointName)
        HorizontalDivider.divider()
        KeyValueRow(stringResource(R.string.my_vehicle_access_details_license_plate), state.licensePlate)
        HorizontalDivider.divider()

        Spacer(Modifier.height(ButterflyThemeAccessor.dimens.spacing.medium))
        // aspectRatio after fillMaxWidth derives the height from the width, so a card 320dp wide
        // is drawn 180dp tall.
        PhotoCard(state.imageUrl,
            modifier = Modifier
                .padding(horizontal = ButterflyThemeAccessor.dimens.spacing.medium)
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
        )
        Spacer(Modifier.height(ButterflyThemeAccessor.dimens.spacing.large))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ButterflyThemeAccessor.dimens.spacing.medium),
            contentAlignment = Alignment.Center
        ) {
            // The click handler sits on the Text, not the full-width Box, so only the text's own
            // bounds respond to taps.
            Text(
                text = stringResource(R.string.report_an_issue),
                modifier = Modifier.clickable { onReportIssue() },
                color = swatch109,
                style = ButterflyThemeAccessor.typography.labelLarge
            )
        }
        Spacer(Modifier.height(ButterflyThemeAccessor.dimens.spacing.large))
    }
}

/**
 * The two weights split the row 40/60 between label and value. The value is right-aligned and cut
 * to one line with an ellipsis, and fsMask flags it for masking by FullStory session capture.
 */
@Composable
private fun KeyValueRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = ButterflyThemeAccessor.dimens.spacing.medium, vertical = ButterflyThemeAccessor.dimens.spacing.medium),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier
                .weight(0.4f),
            color = ButterflyThemeAccessor.colors.text.secondary,
            style = ButterflyThemeAccessor.typography.bodyMedium
        )
        Text(
            text = value,
            modifier = Modifier
                .weight(0.6f)
                .fsMask(),
            color = ButterflyThemeAccessor.colors.text.primary,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ButterflyThemeAccessor.typography.bodyMedium
        )
    }
}

@Composable
private fun PhotoCard(
    imageUrl: String?,
    modifier: Modifier = Modifier
) {
    // The same shape is passed to both clip and Surface so the loaded image's corners are cut to
    // match the card outline.
    val shape = RoundedCornerShape(16.dp)

    Surface(
        modifier = modifier.clip(shape),
        shape = shape,
        elevation = 1.dp
    ) {
        PhotoCardContent(imageUrl)
    }
}

@Composable
private fun PhotoCardContent(imageUrl: String?) {
    // isNullOrBlank sends null, empty and whitespace-only URLs straight to the placeholder without
    // issuing any image request.
    if (!imageUrl.isNullOrBlank()) {
        val context = LocalContext.current
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .crossfade(true)
            .build()

        // Crop scales the image to fill the 16:9 card and trims whatever overflows. A null
        // contentDescription leaves the photo unannounced by accessibility services.
        SubcomposeAsyncImage(
            model = request,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            loading = { PhotoLoading() },
            error = { PhotoPlaceholder() },
            contentScale = ContentScale.Crop
        )
    } else {
        PhotoPlaceholder()
    }
}

@Composable
internal fun PhotoLoading() {
    // Fills the card and centres the spinner, so the card keeps its size while the image loads.
    Box(
        modifier = Modifier.Companion.fillMaxSize(),
        contentAlignment = Alignment.Companion.Center
    ) {
        CircularProgressIndicator()
    }
}

@Composable
internal fun PhotoPlaceholder() {
    // The placeholder sets its own width, 16:9 ratio and 16dp rounded clip, so it keeps the card's
    // shape even when shown outside PhotoCard. It is also masked for session capture like the real
    // photo.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF34343D))
            .fsMask(),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_camera_offline),
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            contentScale = ContentScale.Fit
        )
    }
}
