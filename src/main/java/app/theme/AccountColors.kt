/*
 * Groups the Compose colours used by account screens into one value, covering backgrounds, text,
 * buttons, icons, warnings, bottom sheets and the smart-lock and away-message views, so a theme
 * can pass them around together.
 */
package app.theme

import androidx.compose.ui.graphics.Color

data class AccountColors(
    var modalTopBar: Color,
    val mainBackground: Color,
    val screenBackground: Color,
    val itemBackground: Color,
    val title: Color,
    val text: Color,
    val copyText: Color,
    val textSelected: Color,
    val inputText: Color,
    val action: Color,
    val icons: Color,
    val divider: Color,
    val editButtonBackground: Color,
    val editButtonText: Color,
    val warningHeaderBackground: Color,
    val warningHeaderText: Color,
    val warningBodyBackground: Color,
    val labelColor: Color,
    val buttonBackground: Color,
    val whiteText: Color,
    val backArrow: Color,
    val accessBackground: Color,
    val pinCodeText: Color,
    val iconDisabledBackground: Color,
    val iconEnabledBackground: Color,
    val iconEyeColor: Color,
    val smartLockCardBackground: Color,
    val smartLockText: Color,
    val bottomSheetBackground: Color,
    val bottomSheetBodyText: Color,
    val warningMessageBackground: Color,
    val warningMessageText: Color,
    val validationStatus: Color,
    val awayMessageDescription: Color,
    val awayMessageInputBackground: Color,
)
