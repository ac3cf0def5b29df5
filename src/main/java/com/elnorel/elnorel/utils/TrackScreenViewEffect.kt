package com.elnorel.elnorel.utils

import androidx.compose.runtime.Composable
import com.elnorel.elnorel.model.domain.analytics.ScreenId

/** Logs a view of the screen once, when it enters composition. */
@Composable
fun TrackScreenViewEffect(screenId: ScreenId) = sendFirebaseEventEffect(screenId.firebaseValue)
