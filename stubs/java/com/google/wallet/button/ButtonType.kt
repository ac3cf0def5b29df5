// Stand-in for Google's "Add to Google Wallet" button library, which the registry does not serve:
// the button kinds with their width and artwork (the app's Google Wallet placeholder image).
package com.google.wallet.button

import androidx.annotation.DrawableRes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R

enum class ButtonType(val width: Dp, @DrawableRes val resourceId: Int) {
    Add(200.dp, R.drawable.google_wallet),
}
