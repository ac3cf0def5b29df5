/*
 * Builds one player per holder that seeks 10 seconds either way and waits until told to play.
 */
package app.player

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer

class PlayerHolder(context: Context) {
    val player = ExoPlayer.Builder(context)
        .setSeekForwardIncrementMs(10000L)
        .setSeekBackIncrementMs(10000L)
        .build().apply {
            playWhenReady = false
        }
}
