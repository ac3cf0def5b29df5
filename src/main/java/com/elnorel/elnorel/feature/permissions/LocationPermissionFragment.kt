/*
 * Shows a location-permission prompt as a full-screen, transparent dialog whose content is a
 * Compose screen. The geofence radius and the allow callback come only through the constructor, so
 * an instance rebuilt without them is closed in onCreate. onStart restyles the dialog window so
 * that only the Compose content is visible. Tapping allow runs the callback and then dismisses,
 * while tapping not now only dismisses.
 */
package com.elnorel.elnorel.feature.permissions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import app.permissions.ui.LocationPermissionScreen
import app.theme.AppTheme

class LocationPermissionFragment(
    private val geofenceRadiusInFeet: Int = 0,
    private val onClickAllowPermission: (() -> Unit)? = null,
) : DialogFragment() {

    /**
     * Rebuilt by the fragment manager (after a rotation or a process restart), the dialog has
     * neither the radius nor the callback, so it closes without showing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onClickAllowPermission == null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // The fragment's own content; the view's Content() would call this lambda again.
                this@LocationPermissionFragment.Content()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when showsDialog was turned off in onCreate, so none of this styling runs
        // for a rebuilt instance.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Removing the decor padding lets the content reach the screen edges.
            decorView.setPadding(0, 0, 0, 0)
            // The activity's status bar color is copied so the bar does not change while the
            // dialog is showing.
            statusBarColor = requireActivity().window.statusBarColor
            setDimAmount(0f)
        }
    }

    @Composable
    private fun Content() {
        AppTheme {
            PermissionContent()
        }
    }

    @Composable
    private fun PermissionContent() {
        // When no radius is passed, distanceFeet is 0.
        LocationPermissionScreen(
            distanceFeet = geofenceRadiusInFeet,
            onClickAllowPermissions = ::onAllowClicked,
            onClickNotNow = ::onDismissClicked
        )
    }

    private fun onAllowClicked() {
        // The callback runs before dismiss, and dismiss still runs when the callback is null.
        onClickAllowPermission?.invoke()
        dismiss()
    }

    private fun onDismissClicked() {
        dismiss()
    }
}
