/*
 * Renders one camera as a tappable card row: the shortened camera name on the left, and a snapshot
 * thumbnail plus an online or offline badge on the right. CameraItem works out the name, the
 * status label and both badge colours from the Camera, then passes the label and colours to
 * CameraStatusBadge. A tap anywhere on the card calls onClick with this camera.
 */
package app.compose.cameras

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Camera
import com.fullstory.compose.fsMask
import analytics.events.StringUtils
import app.theme.ButterflyThemeAccessor
import coil.request.ImageRequest

@Composable
fun CameraItem(camera: Camera, onClick: (Camera) -> Unit) {
	val context = LocalContext.current
	// A null camera name falls back to the localized unnamed label, so the remembered truncation
	// below always gets a non-null string.
	val name = camera.name ?: stringResource(id = R.string.unnamed_camera)
	val statusText = stringResource(id = if (camera.isOnline) R.string.online else R.string.offline)
	// This light tint becomes the badge fill, while statusBackgroundColor is drawn as the badge
	// text colour.
	val statusColor = Color(if (camera.isOnline) 0xFFF2FDFA else 0xFFFFE5E5)
	val statusBackgroundColor = if (camera.isOnline) ButterflyThemeAccessor.colors.success else ButterflyThemeAccessor.colors.onWarning
	// Keyed on name, so StringUtils.ellipsizeMiddle runs again only when the resolved name
	// changes, not on every recomposition.
	val truncatedName = remember(name) { StringUtils.ellipsizeMiddle(name, 10, 11) }

	// The click uses this source with a null indication, so a tap shows no ripple or other press
	// feedback.
	val interactionSource = remember { MutableInteractionSource() }

	Box(
		modifier = Modifier
			.fillMaxWidth()
			.clickable(
				interactionSource = interactionSource,
				indication = null,
				onClick = remember(onClick, camera) { { onClick(camera) } }
			)
			.background(ButterflyThemeAccessor.colors.background.card),
		contentAlignment = Alignment.TopStart
	) {
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.padding(
					horizontal = ButterflyThemeAccessor.dimens.spacing.medium,
					vertical = ButterflyThemeAccessor.dimens.spacing.small
				),
			verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small)
		) {
			Row(
				modifier = Modifier.fillMaxWidth(),
				verticalAlignment = Alignment.CenterVertically,
				horizontalArrangement = Arrangement.SpaceBetween
			) {
				// The weight gives the name all the width left after the thumbnail and badge, and
				// any text past that single line is clipped.
				Text(
					text = truncatedName,
					modifier = Modifier
						.weight(1f)
						.padding(end = ButterflyThemeAccessor.dimens.spacing.medium),
					color = ButterflyThemeAccessor.colors.text.primary,
					overflow = TextOverflow.Clip,
					maxLines = 1,
					style = ButterflyThemeAccessor.typography.title
				)

				Row(
					verticalAlignment = Alignment.CenterVertically,
					horizontalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small)
				) {
					// A fixed 72 by 48 dp frame with 6 dp rounded corners; the gray fill shows
					// wherever the image does not cover the frame.
					Box(
						modifier = Modifier
							.size(72.dp, 48.dp)
							.clip(RoundedCornerShape(6.dp))
							.background(Color.Gray)
							.fsMask(),
						contentAlignment = Alignment.TopStart,
					) {
						// Coil uses the in-memory entry under "thumb-" plus the camera id, for
						// example "thumb-42", as the placeholder while the snapshot loads. If
						// there is no such entry, it shows the unavailable icon, which is also
						// what a failed load shows.
						AsyncImage(
							model = ImageRequest.Builder(context)
								.data(camera.snapshotUrl)
								.crossfade(true)
								.diskCachePolicy(CachePolicy.ENABLED)
								.memoryCachePolicy(CachePolicy.ENABLED)
								.placeholderMemoryCacheKey("thumb-${camera.id}")
								.build(),
							placeholder = painterResource(R.drawable.ic_video_unavailable),
							error = painterResource(R.drawable.ic_video_unavailable),
							contentScale = ContentScale.Crop,
							contentDescription = null,
							modifier = Modifier.fillMaxSize()
						)
					}
					CameraStatusBadge(statusText = statusText, statusColor = statusColor, statusBackgroundColor = statusBackgroundColor)
				}
			}
		}
	}
}

@Composable
private fun CameraStatusBadge(statusText: String, statusColor: Color, statusBackgroundColor: Color) {
	// Fixed at 25 dp tall and at least 63 dp wide. Longer labels make it wider, and
	// RoundedCornerShape(40) rounds each corner by 40 percent of the shorter side.
	Box(
		modifier = Modifier
			.height(25.dp)
			.defaultMinSize(minWidth = 63.dp)
			.background(statusColor, RoundedCornerShape(40)),
		contentAlignment = Alignment.Center
	) {
		Text(
			text = statusText,
			color = statusBackgroundColor,
			fontSize = 12.sp
		)
	}
}
