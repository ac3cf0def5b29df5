/*
 * Shows an access point's state as a coloured chip plus a one-line message, all driven by
 * updateState. The layout is inflated into this view when it is built. Each updateState call picks
 * a branch from the AccessPointStatus subtype and rewrites the message and, where shown, the
 * chip's visibility, colours and label. No state is kept between calls.
 */
package com.elnorel.elnorel.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.AccessPointStatus
import com.elnorel.elnorel.utils.DurationUtils
import databinding.AccessPointStateBinding

class AccessPointStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)
    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * ConstraintLayout and binding is ready before any updateState call.
     */
    private val binding = AccessPointStateBinding.inflate(inflater, this, true)

    /**
     * Every branch sets stateMessage, so message text from an earlier status never survives. The
     * chip's colours and label are rewritten only where the chip is made visible, so a hidden chip
     * keeps what it showed last.
     */
    fun updateState(accessPointStatus: AccessPointStatus, canOpenIfOpen: Boolean = false) {
        when (accessPointStatus) {
            is AccessPointStatus.OpenStatus -> {
                if (accessPointStatus.isOpen) {
                    binding.stateChip.visibility = VISIBLE
                    binding.stateChip.setChipBackgroundColorResource(R.color.open_badge_background)
                    // The theme-aware getColor overload resolves the colour against the context's
                    // current theme.
                    binding.stateChip.setTextColor(
                        resources.getColor(
                            R.color.open_badge_text,
                            context.theme
                        )
                    )
                    binding.stateChip.text = resources.getString(R.string.fragment_panel_open)
                    binding.stateMessage.text = context.getString(R.string.access_panel_door_unlocked)
                } else {
                    // The chip is hidden and stateMessage is cleared.
                    binding.stateChip.visibility = GONE
                    binding.stateMessage.text = ""
                }
            }

            is AccessPointStatus.Reserved -> {
                // Both reservation cases show the chip; they differ only in colours and message.
                binding.stateChip.visibility = VISIBLE
                if (accessPointStatus.isActive) {
                    binding.stateChip.setChipBackgroundColorResource(R.color.reserved_badge_background)
                    binding.stateChip.setTextColor(
                        resources.getColor(
                            R.color.reserved_badge_text,
                            context.theme
                        )
                    )
                    binding.stateChip.text = resources.getString(R.string.fragment_panel_reserved)
                    // reservationTime is formatted twice: once as a date through formatDate with
                    // the flags false and true, and once as a time of day.
                    binding.stateMessage.text = resources.getString(
                        R.string.access_point_reserved_time,
                        DurationUtils.formatDate(
                            accessPointStatus.reservationTime,
                            context,
                            false,
                            true
                        ),
                        DurationUtils.formatTime(accessPointStatus.reservationTime)
                    )
                } else {
                    // An inactive reservation still carries the reserved label, but it uses the
                    // closed badge colours. Its message gives nextOpenTime instead of the
                    // reservation time.
                    binding.stateChip.setChipBackgroundColorResource(R.color.closed_badge_background)
                    binding.stateChip.setTextColor(
                        resources.getColor(
                            R.color.closed_badge_text,
                            context.theme
                        )
                    )
                    binding.stateChip.text = resources.getString(R.string.fragment_panel_reserved)
                    binding.stateMessage.text = resources.getString(
                        R.string.access_point_next_time_opens,
                        DurationUtils.formatTime(accessPointStatus.nextOpenTime)
                    )
                }
            }

            is AccessPointStatus.ClosedStatus -> {
                binding.stateChip.visibility = VISIBLE
                binding.stateChip.setChipBackgroundColorResource(R.color.closed_badge_background)
                binding.stateChip.setTextColor(resources.getColor(R.color.closed_badge_text, context.theme))
                binding.stateChip.text = resources.getString(R.string.fragment_panel_closed)

                // With an openTime of zero or less, stateMessage is cleared.
                if (accessPointStatus.openTime > 0) {
                    // The message passes the formatted openTime and the status's own timeLabel to
                    // access_time_message.
                    binding.stateMessage.text = resources.getString(
                        R.string.access_time_message,
                        DurationUtils.formatTime(
                            accessPointStatus.openTime
                        ),
                        accessPointStatus.timeLabel
                    )
                } else {
                    binding.stateMessage.text = ""
                }
            }
        }
    }

}
