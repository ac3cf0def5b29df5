/*
 * Renders the home-tab row of shortcut tiles, driven by four visibility flags and a thermostat
 * state that counts only when it is ready. HomeTabShortcutsSection counts the visible tiles to
 * choose between equal-weight tiles across the full width and fixed-width tiles in a horizontally
 * scrolling row, then emits them in a fixed order. When the thermostat is the only tile, it
 * becomes an expanded card with indoor temperature, setpoint summary and humidity; otherwise it is
 * a compact text tile. Private helpers map the thermostat's online status and mode to strings,
 * icons and colors, and both tile forms share them.
 */
package app.hometab.shortcuts

import analytics.events.ensureTrailingSpace
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material.icons.rounded.AcUnit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.support.TemperatureUtils
import app.theme.AppThemeAccessor
import app.ui.button.IconTileButton
import app.ui.button.TextTileButton
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.ThermostatMode
import com.elnorel.elnorel.model.dto.ThermostatInfo

@Composable
public fun HomeTabShortcutsSection(
  showVisitorPass: Boolean,
  showDeliveryPass: Boolean,
  showLornenoFob: Boolean,
  showMaintenance: Boolean,
  state: ThermostatInfo.State?,
  onClickVisitorPass: () -> Unit,
  onClickDeliveryPass: () -> Unit,
  onClickLornenoFob: () -> Unit,
  onClickMaintenance: () -> Unit,
  onClickThermostat: () -> Unit,
  modifier: Modifier = Modifier,
  maintenanceEnabled: Boolean = false,
) {
  val gap = AppThemeAccessor.dimens.spacing.large
  // Null when the state is null or not ready, and every later thermostat check uses this value, so
  // a non-ready thermostat neither draws a tile nor counts toward shortcutKindCount.
  val thermostatState = state?.takeIf { it.isReady }
  // True only when all four flags are false and a ready thermostat exists, which makes the
  // thermostat the single tile and switches it to the expanded card.
  val isThermostatOnly = !showLornenoFob && !showMaintenance && !showVisitorPass && !showDeliveryPass && thermostatState != null
  // Counts the tiles that will actually be drawn; for example, fob, thermostat and visitor give 3
  // (weighted layout), and adding delivery gives 4 (compact layout).
  val shortcutKindCount = listOf(
    showLornenoFob,
    showMaintenance,
    thermostatState != null,
    showVisitorPass,
    showDeliveryPass,
  ).count { it }
  // With more than three shortcuts the row scrolls horizontally and tiles get a fixed width
  val displayCompact = shortcutKindCount > 3
  val scrollState = rememberScrollState()
  val screenWidthDp = LocalConfiguration.current.screenWidthDp
  // Compact tile width comes from the screen width, not the tile count; for example, 360dp gives
  // 96dp per tile.
  val compactColumnWidth = (screenWidthDp.dp) / 3.75f
  // IntrinsicSize.Min height lets every fillMaxHeight tile stretch to the same height, set by the
  // tallest tile's minimum intrinsic height.
  Row(
    modifier = modifier
      .then(if (displayCompact) Modifier else Modifier.fillMaxWidth())
      .then(if (displayCompact) Modifier.horizontalScroll(scrollState) else Modifier)
      .padding(horizontal = AppThemeAccessor.dimens.spacing.medium)
      .height(IntrinsicSize.Min),
    horizontalArrangement = Arrangement.Absolute.spacedBy(gap),
    verticalAlignment = Alignment.Top,
  ) {
    // One modifier shared by every standard tile; in the non-compact case, weight(1f) splits the
    // row width equally among however many tiles are shown.
    val columnMod = if (displayCompact) {
      Modifier
        .width(compactColumnWidth)
        .fillMaxHeight()
    } else {
      Modifier
        .fillMaxHeight()
        .weight(1f)
    }
    // Tiles always appear in this order: fob, maintenance, thermostat, visitor pass, delivery
    // pass.
    if (showLornenoFob) {
      IconTileButton(
        title = stringResource(R.string.shortcut_lorneno_fob),
        icon = ImageVector.vectorResource(R.drawable.ic_lorneno_fob),
        onClick = onClickLornenoFob,
        modifier = columnMod,
      )
    }
    // The maintenance tile can be shown yet disabled, because maintenanceEnabled defaults to
    // false.
    if (showMaintenance) {
      IconTileButton(
        title = stringResource(R.string.shortcut_maintenance_ai),
        icon = ImageVector.vectorResource(R.drawable.ic_maintenance_ai),
        onClick = onClickMaintenance,
        modifier = columnMod,
        enabled = maintenanceEnabled,
      )
    }
    if (thermostatState != null) {
      if (isThermostatOnly) {
        // Uses weight(1f) directly instead of columnMod; isThermostatOnly implies a count of 1, so
        // the layout is never compact here and the box takes the whole row width.
        Box(
          modifier = Modifier
            .fillMaxHeight()
            .weight(1f),
          contentAlignment = Alignment.TopStart,
        ) {
          FullThermostatTileButton(
            state = thermostatState,
            onClick = onClickThermostat,
          )
        }
      } else {
        // When offline, the tile shows the dashdash string in the neutral color instead of a
        // temperature.
        val (temperatureText, temperatureTint) = indoorTemperatureDisplay(thermostatState)
        TextTileButton(
          title = stringResource(R.string.thermostat),
          displayText = temperatureText,
          onClick = onClickThermostat,
          modifier = columnMod,
          textColor = temperatureTint,
        )
      }
    }
    if (showVisitorPass) {
      IconTileButton(
        title = stringResource(R.string.obtaria),
        icon = ImageVector.vectorResource(R.drawable.key_vertical),
        onClick = onClickVisitorPass,
        modifier = columnMod,
      )
    }
    if (showDeliveryPass) {
      IconTileButton(
        title = stringResource(R.string.delivery_pass),
        icon = Icons.Outlined.LocalShipping,
        onClick = onClickDeliveryPass,
        modifier = columnMod,
      )
    }
  }
}

/**
 * Full-width thermostat card with zero content padding: the left column shows indoor temperature
 * over a label, and the right column, after a divider, shows either the setpoint and humidity
 * summary or a status label.
 */
@Composable
private fun FullThermostatTileButton(
  state: ThermostatInfo.State,
  onClick: () -> Unit,
) {
  val dimens = AppThemeAccessor.dimens
  val colors = AppThemeAccessor.colors
  Button(
    onClick = onClick,
    modifier = Modifier
      .fillMaxWidth()
      .wrapContentHeight(),
    shape = RoundedCornerShape(8.dp),
    contentPadding = PaddingValues(0.dp),
    colors = ButtonDefaults.buttonColors(
      containerColor = colors.primary,
      contentColor = colors.onSurface,
    ),
  ) {
    val online = state.isOnline
    val (temperatureText, temperatureTint) = indoorTemperatureDisplay(state)
    // Intrinsic minimum height lets the two fillMaxHeight columns and the divider all match the
    // taller column.
    val contentRowHeight = Modifier.height(IntrinsicSize.Min)
    Row(
      modifier = Modifier
        .padding(vertical = dimens.spacing.medium)
        .then(contentRowHeight),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      Column(
        modifier = Modifier
          .fillMaxHeight()
          .weight(1f),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Text(
          text = temperatureText,
          color = temperatureTint,
          modifier = Modifier.padding(bottom = dimens.spacing.small),
          style = AppThemeAccessor.typography.bodyLarge,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
        Text(
          text = stringResource(R.string.thermostat),
          style = AppThemeAccessor.typography.bodySmall,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
      }

      VerticalDivider()
      Column(
        modifier = Modifier
          .fillMaxHeight()
          .padding(vertical = dimens.spacing.large)
          .weight(1f),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // Offline state skips the setpoint and humidity rows entirely and shows only a status
        // label.
        if (online) {
          ThermostatSetpointSummaryRow(state = state)

          // The humidity row is omitted when indoorHumidity is null; otherwise the value fills the
          // humidity percentage format.
          state.indoorHumidity?.let { humidity ->
            Row(
              verticalAlignment = Alignment.CenterVertically,
            ) {
              Icon(
                imageVector = Icons.Outlined.WaterDrop,
                contentDescription = null,
                modifier = Modifier
                  .padding(end = dimens.spacing.small)
                  .size(dimens.icon.large),
                tint = colors.neutral,
              )
              Text(
                text = stringResource(R.string.format_humidity_percentage, humidity),
                color = colors.onSurface,
                style = AppThemeAccessor.typography.bodySmall,
              )
            }
          }
        } else {
          Text(
            text = thermostatUnavailableStatusLabel(state = state),
            color = colors.onSurface,
            style = AppThemeAccessor.typography.bodySmall,
          )
        }
      }
    }
  }
}

/**
 * Shows an optional mode icon and mode label followed by the setpoint text; for OFF there is no
 * icon style, so only the off text from getDisplayTemp appears.
 */
@Composable
private fun ThermostatSetpointSummaryRow(state: ThermostatInfo.State) {
  val dimens = AppThemeAccessor.dimens
  val colors = AppThemeAccessor.colors
  val modeStyle = thermostatModeIconStyle(mode = state.mode)
  Row(
    modifier = Modifier.padding(bottom = dimens.spacing.small),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    if (modeStyle != null) {
      // The icon tint comes from the mode (cool, heat or neutral colors), while the text stays
      // onSurface.
      val (imageVector, tint) = modeStyle
      Row(
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Icon(
          imageVector = imageVector,
          contentDescription = null,
          modifier = Modifier
            .padding(end = dimens.spacing.small)
            .size(dimens.icon.large),
          tint = tint,
        )

        Text(
          text = getModeText(state = state),
          color = colors.onSurface,
          style = AppThemeAccessor.typography.bodySmall,
        )
      }
    }
    Text(
      text = getDisplayTemp(state = state),
      color = colors.onSurface,
      style = AppThemeAccessor.typography.bodySmall,
    )
  }
}

/**
 * Offline takes precedence over mode; an online thermostat in OFF mode gives the off label, and
 * any other online mode falls back to the offline label.
 */
@Composable
private fun thermostatUnavailableStatusLabel(state: ThermostatInfo.State): String =
  when {
    !state.isOnline -> stringResource(R.string.offline)
    state.mode == ThermostatMode.OFF -> stringResource(R.string.off)
    else -> stringResource(R.string.offline)
  }

/**
 * HEAT and COOL show their single setpoint; AUTO fills the range format with the heat setpoint
 * (formatted with an extra false argument) and the cool setpoint; OFF shows the off label, and an
 * offline state shows the offline label whatever the mode.
 */
@Composable
private fun getDisplayTemp(state: ThermostatInfo.State): String =
  if (state.isOnline) {
    when (state.mode) {
      ThermostatMode.HEAT -> TemperatureUtils.getFormattedTemp(state.heatSetpoint, state.temperatureUnit)
      ThermostatMode.COOL -> TemperatureUtils.getFormattedTemp(state.coolSetpoint, state.temperatureUnit)
      // The heat value is passed false as a third argument while the cool value uses the
      // two-argument form, so the two ends of the range can be formatted differently.
      ThermostatMode.AUTO -> stringResource(
        R.string.format_temperature_range,
        TemperatureUtils.getFormattedTemp(state.heatSetpoint, state.temperatureUnit, false),
        TemperatureUtils.getFormattedTemp(state.coolSetpoint, state.temperatureUnit),
      )
      ThermostatMode.OFF -> stringResource(R.string.off)
    }
  } else {
    stringResource(R.string.offline)
  }

@Composable
private fun getModeText(state: ThermostatInfo.State): String =
  when (state.mode) {
    // ensureTrailingSpace keeps the mode label from running into the setpoint text that follows it
    // in the same Row.
    ThermostatMode.HEAT -> stringResource(R.string.heat_to).ensureTrailingSpace()
    ThermostatMode.COOL -> stringResource(R.string.cool_to).ensureTrailingSpace()
    ThermostatMode.AUTO -> stringResource(R.string.auto).ensureTrailingSpace()
    // Empty for OFF; the summary row never shows this, because thermostatModeIconStyle returns
    // null for OFF.
    ThermostatMode.OFF -> ""
  }

/**
 * Returns the text and tint pair shared by the compact tile and the expanded card: the formatted
 * indoor temperature in textPrimary when online, otherwise the dashdash string in neutral.
 */
@Composable
private fun indoorTemperatureDisplay(state: ThermostatInfo.State): Pair<String, Color> =
  when {
    state.isOnline ->
      TemperatureUtils.getFormattedTemp(state.indoorTemperature, state.temperatureUnit) to
        AppThemeAccessor.colors.textPrimary
    else -> stringResource(R.string.dashdash) to
      AppThemeAccessor.colors.neutral
  }

/**
 * Returns null for OFF, which makes ThermostatSetpointSummaryRow skip both the icon and the mode
 * label; AUTO's icon is a vector resource, while COOL and HEAT use built-in Material icons.
 */
@Composable
private fun thermostatModeIconStyle(mode: ThermostatMode): Pair<ImageVector, Color>? =
  when (mode) {
    ThermostatMode.COOL -> Icons.Rounded.AcUnit to AppThemeAccessor.colors.cool
    ThermostatMode.HEAT -> Icons.Outlined.LocalFireDepartment to AppThemeAccessor.colors.heat
    ThermostatMode.AUTO -> ImageVector.vectorResource(R.drawable.rotate_auto) to AppThemeAccessor.colors.neutral
    ThermostatMode.OFF -> null
  }
