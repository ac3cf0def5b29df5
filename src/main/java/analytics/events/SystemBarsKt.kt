@file:JvmName("SystemBarsKt")

package analytics.events

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import app.theme.AppColors

fun Activity.setSystemBarColors(
    @ColorInt statusBarColor: Int,
    @ColorInt navigationBarColor: Int
) {

    // let the window draw the system bar backgrounds:
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.apply {
        this.statusBarColor = statusBarColor
        this.navigationBarColor = navigationBarColor
    }

    // A light appearance gives dark icons, so each flag follows the luminance of its own bar
    // colour.
    WindowCompat.getInsetsController(window, window.decorView)?.apply {
        isAppearanceLightStatusBars = shouldUseDarkIcons(statusBarColor)
        isAppearanceLightNavigationBars = shouldUseDarkIcons(navigationBarColor)
    }
}

/**
 * The palette comes from the flag passed in, not from the current night mode.
 */
fun Activity.setSystemBarsForTheme(isLightTheme: Boolean) {
    val appColors = if (isLightTheme) AppColors.lightColors else AppColors.darkColors
    setSystemBarColors(
        statusBarColor = appColors.background.topBar.toArgb(),
        navigationBarColor = appColors.surface.toArgb()
    )
}

fun Activity.setThemeSystemBars() {
    val appColors = if (isDarkTheme()) AppColors.lightColors else AppColors.darkColors
    setSystemBarColors(
        statusBarColor = appColors.background.topBar.toArgb(),
        navigationBarColor = appColors.surface.toArgb()
    )
}

fun Activity.setStatusBarColorKeepingTheme(@ColorInt statusBarColor: Int) {
    val appColors = if (isDarkTheme()) AppColors.lightColors else AppColors.darkColors
    setSystemBarColors(
        statusBarColor = statusBarColor,
        navigationBarColor = appColors.surface.toArgb()
    )
}

/**
 * The status bar is fully transparent, so shouldUseDarkIcons picks its icons from the theme rather
 * than from the colour.
 */
fun Activity.enableEdgeToEdge() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val appColors = if (isDarkTheme()) AppColors.lightColors else AppColors.darkColors
    setSystemBarColors(
        statusBarColor = Color.TRANSPARENT,
        navigationBarColor = appColors.surface.toArgb()
    )
}

/**
 * Returns a bitmask combining the system bar inset types and the display cutout.
 */
private fun getSystemBarsInsetTypes(): Int =
    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()

/**
 * Default edge-to-edge: applies padding for system bars + display cutout to a view.
 * Use this on your root content view (e.g. CoordinatorLayout, ConstraintLayout).
 *
 * @param contentRoot The root content view (e.g. CoordinatorLayout, ConstraintLayout)
 */
fun Activity.applyEdgeToEdgeInsets(contentRoot: View) {
    // The view's own padding is read once, before zeroing, so every insets pass adds the insets to
    // these original values and never to padding from an earlier pass.
    val startPadding = contentRoot.paddingLeft
    val topPadding = contentRoot.paddingTop
    val endPadding = contentRoot.paddingRight
    val bottomPadding = contentRoot.paddingBottom

    // Zero out padding; the WindowInsets listener re-applies it with the insets added.
    contentRoot.setPadding(0, 0, 0, 0)

    WindowCompat.setDecorFitsSystemWindows(window, false)
    setThemeSystemBars()
    applyInsetPadding(
        contentRoot = contentRoot,
        spacerView = null,
        startPadding = startPadding,
        topPadding = topPadding,
        endPadding = endPadding,
        bottomPadding = bottomPadding
    )
}

/**
 * Applies inset padding to the content view and sizes a status bar spacer view
 * to the status bar height.
 *
 * @param contentRoot The root content view (e.g. CoordinatorLayout)
 * @param statusBarSpacerView A spacer view above the toolbar that matches the status bar height
 */
fun Activity.applyEdgeToEdgeWithSpacer(contentRoot: View, statusBarSpacerView: View) {
    // Padding defaults to zero here, so any existing side and bottom padding is replaced by the
    // inset sizes. Decor fitting and bar colours are left as they are.
    applyInsetPadding(
        contentRoot = contentRoot,
        spacerView = statusBarSpacerView
    )
}

private fun Activity.applyInsetPadding(
    contentRoot: View,
    spacerView: View?,
    startPadding: Int = 0,
    topPadding: Int = 0,
    endPadding: Int = 0,
    bottomPadding: Int = 0
) {
    ViewCompat.setOnApplyWindowInsetsListener(contentRoot) { view, windowInsets ->
        val insets = windowInsets.getInsets(getSystemBarsInsetTypes())
        // With a spacer, the top inset becomes the spacer's height instead of top padding, so it
        // is not applied twice. The view's top padding is left unchanged.
        if (spacerView != null) {
            spacerView.updateLayoutParams<ViewGroup.LayoutParams> {
                height = insets.top
            }
            view.updatePadding(
                left = startPadding + insets.left,
                right = endPadding + insets.right,
                bottom = bottomPadding + insets.bottom
            )
        } else {
            view.updatePadding(
                left = startPadding + insets.left,
                top = topPadding + insets.top,
                right = endPadding + insets.right,
                bottom = bottomPadding + insets.bottom
            )
        }
        // The insets are returned unconsumed, so child views still receive them.
        windowInsets
    }
    // This asks for a pass now, so the padding is applied even if insets were dispatched before
    // the listener was set.
    ViewCompat.requestApplyInsets(contentRoot)
}

/**
 * Returns whether the current UI mode is dark.
 */
fun Context.isDarkTheme(): Boolean {
    // An explicit AppCompat night mode wins. Follow-system and any other mode fall back to the
    // configuration's uiMode.
    return when (AppCompatDelegate.getDefaultNightMode()) {
        AppCompatDelegate.MODE_NIGHT_YES -> true
        AppCompatDelegate.MODE_NIGHT_NO -> false
        else -> {
            val mask = resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK
            mask == Configuration.UI_MODE_NIGHT_YES
        }
    }
}

private fun Activity.shouldUseDarkIcons(@ColorInt color: Int): Boolean {
    val alpha = Color.alpha(color)
    // A transparent bar shows the content behind it, so the colour's luminance says nothing about
    // contrast.
    return if (alpha == 0) {
        !isDarkTheme() // Transparent: resolve based on the current theme.
    } else {
        // Above half luminance the bar counts as light and gets dark icons. For example, white
        // (1.0) gets dark icons and black (0.0) gets light ones.
        ColorUtils.calculateLuminance(color) > 0.5
    }
}
