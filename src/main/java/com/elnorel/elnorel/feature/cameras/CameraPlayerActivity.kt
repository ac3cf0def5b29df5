package com.elnorel.elnorel.feature.cameras

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import app.compose.cameras.FullscreenPlayerScreen
import theme.AppTheme

/**
 * Plays a camera recording full screen. The detail screen passes the recording's URL in
 * "RECORDING_URL" and its player's position in "START_POSITION"; leaving hands the position
 * reached back in "END_POSITION", so the embedded player continues from there.
 */
class CameraPlayerActivity : ComponentActivity() {

    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("RECORDING_URL") ?: run {
            finish()
            return
        }
        val exoPlayer = ExoPlayer.Builder(this).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            seekTo(intent.getLongExtra("START_POSITION", 0L))
            playWhenReady = true
        }
        player = exoPlayer
        onBackPressedDispatcher.addCallback(this) { finishWithPosition() }
        setContent {
            AppTheme {
                FullscreenPlayerScreen(player = exoPlayer, onDismiss = ::finishWithPosition)
            }
        }
    }

    private fun finishWithPosition() {
        setResult(RESULT_OK, Intent().putExtra("END_POSITION", player?.currentPosition ?: -1L))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }
}
