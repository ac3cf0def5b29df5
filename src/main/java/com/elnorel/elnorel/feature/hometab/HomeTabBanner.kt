/*
 * Models the mutually exclusive banners the home tab can show, each a singleton that draws its own
 * NotificationBanner through Content. A caller collects the banners that currently apply, passes
 * them to select, and renders only the one returned, passing optional primary and secondary
 * callbacks. Where a banner uses a callback, null is replaced by a no-op of its own.
 */
package com.elnorel.elnorel.feature.hometab

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Watch
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import app.banner.NotificationBanner
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R

/**
 * Smaller values rank higher; select compares them with a strict greater-than, so of two equal
 * values the earlier one in the list wins.
 */
sealed class HomeTabBanner(
    val priority: Int,
) {
    @Composable
    abstract fun Content(
        primaryAction: (() -> Unit)?,
        secondaryAction: (() -> Unit)?
    )

    /**
     * Int.MAX_VALUE makes None lose to any other banner, and its Content draws nothing.
     */
    object None : HomeTabBanner(Int.MAX_VALUE) {
        @Composable
        override fun Content(primaryAction: (() -> Unit)?, secondaryAction: (() -> Unit)?) {}
    }

    /**
     * Priority 0 ranks this above every other banner here; it ignores both callbacks and passes
     * neither to NotificationBanner.
     */
    object BuildingSuspension : HomeTabBanner(0) {
        @Composable
        override fun Content(primaryAction: (() -> Unit)?, secondaryAction: (() -> Unit)?) {
            NotificationBanner(
                title = stringResource(R.string.building_suspension_banner_message),
                icon = Icons.Filled.Info,
                containerColor = ButterflyThemeAccessor.colors.warning,
                useCard = false,
            )
        }
    }

    object ProfilePhoto : HomeTabBanner(1) {
        @Composable
        override fun Content(
            primaryAction: (() -> Unit)?,
            secondaryAction: (() -> Unit)?
        ) {
            NotificationBanner(
                title = stringResource(R.string.add_profile_photo_banner_title),
                message = stringResource(R.string.add_profile_photo_banner_message),
                actionText = stringResource(R.string.add_photo),
                icon = Icons.Filled.AccountCircle,
                onAction = primaryAction ?: ::defaultPrimaryAction,
                onDismiss = secondaryAction ?: ::defaultSecondaryAction,
            )
        }

        private fun defaultPrimaryAction() {}

        private fun defaultSecondaryAction() {}
    }

    /**
     * Only primaryAction is forwarded; secondaryAction is ignored and no onDismiss is passed.
     */
    object WearOSSetup : HomeTabBanner(2) {
        @Composable
        override fun Content(
            primaryAction: (() -> Unit)?,
            secondaryAction: (() -> Unit)?
        ) {
            NotificationBanner(
                title = stringResource(R.string.wear_os_setup_title),
                message = stringResource(R.string.wear_os_setup_message),
                icon = Icons.Default.Watch,
                onAction = primaryAction ?: ::defaultAction,
            )
        }

        private fun defaultAction() {}
    }

    /**
     * Priority 3 ranks below every other visible banner; like ProfilePhoto, it maps null callbacks
     * to no-ops for both action and dismiss.
     */
    object MaintenanceAIOnboarding : HomeTabBanner(3) {
        @Composable
        override fun Content(primaryAction: (() -> Unit)?, secondaryAction: (() -> Unit)?) {
            NotificationBanner(
                title = stringResource(R.string.maintenance_ai_banner_title),
                actionText = stringResource(R.string.maintenance_ai_banner_get_started),
                icon = ImageVector.vectorResource(R.drawable.ic_maintenance_ai),
                onAction = primaryAction ?: ::defaultPrimaryAction,
                onDismiss = secondaryAction ?: ::defaultSecondaryAction,
            )
        }

        private fun defaultPrimaryAction() {}

        private fun defaultSecondaryAction() {}
    }

    companion object {
        // Picks the first banner with the lowest priority value, or None if there is none
        fun select(activeBanners: List<HomeTabBanner>): HomeTabBanner {
            var result: HomeTabBanner? = null
            for (banner in activeBanners) {
                // For [ProfilePhoto (1), WearOSSetup (2), BuildingSuspension (0)], result becomes
                // ProfilePhoto, stays on 2 > 1 failing, then becomes BuildingSuspension.
                if (result == null || result.priority > banner.priority) {
                    result = banner
                }
            }
            // An empty list leaves result null, so None is returned.
            return result ?: None
        }
    }
}
