/*
 * Immutable holder for one notification's title, message, icon, permission key and optional button
 * text.
 */
package com.elnorel.elnorel.model.dto

import androidx.compose.ui.graphics.vector.ImageVector

data class NotificationData(
    val title: String,
    val message: String,
    val icon: ImageVector,
    val permissionKey: String,
    val buttonText: String = ""
)
