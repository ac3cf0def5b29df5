/*
 * Shows an access point's state as a coloured chip above a line of text. showStatus takes an
 * AccessWindow and picks the chip's visibility, colours and label and the text for Open, Reserved
 * and Closed windows. setCustomMessage shows only text and hides the chip. Both methods write the
 * same binding views, so whichever is called last decides what is on screen. The layout is
 * inflated once in init and attached to this view.
 */
package com.elnorel.elnorel.component.legacy.widget

import app.bmx.AccessWindow
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.elnorel.elnorel.R
import app.databinding.AccessPanelStateBinding
import app.datetime.DateFormatter
import app.datetime.RelativeDateTimeFormatter

/**
 * A widget that displays the state of an access point.
 *
 * @see [AccessWindow]
 */
class AccessPointStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val binding: AccessPanelStateBinding

    init {
        // Inflating with attachToParent true makes the inflated views children of this
        // ConstraintLayout.
        binding = AccessPanelStateBinding.inflate(inflater, this, true)
    }

    /** Updates the status chip and message based on the [AccessWindow]. */
    fun showStatus(accessPointStatus: AccessWindow, isViewingDoorDetail: Boolean = false) {
        // Each handled branch sets both the chip's visibility and titleText, so nothing shown by
        // an earlier call survives into the new state.
        when (accessPointStatus) {
            is AccessWindow.Open -> {
                // Only always-open windows show the chip. Other Open windows hide it and clear
                // titleText.
                if (accessPointStatus.isAlwaysOpen) {
                    binding.statusChip.visibility = View.VISIBLE
                    binding.statusChip.setChipBackgroundColorResource(R.color.open_badge_background)
                    binding.statusChip.setTextColor(resources.getColor(R.color.open_badge_text, context.theme))
                    binding.statusChip.text = resources.getString(R.string.fragment_panel_open)
                    binding.titleText.text = context.getString(R.string.access_panel_door_unlocked)
                } else {
                    binding.statusChip.visibility = View.GONE
                    binding.titleText.text = ""
                }
            }

            is AccessWindow.Reserved -> {
                binding.statusChip.visibility = View.VISIBLE

                // Both reservation cases label the chip as reserved. Only the colours differ:
                // reserved colours for an own reservation and closed colours for any other.
                if (accessPointStatus.isOwnReservation) {
                    binding.statusChip.setChipBackgroundColorResource(R.color.reserved_badge_background)
                    binding.statusChip.setTextColor(resources.getColor(R.color.reserved_badge_text, context.theme))
                    binding.statusChip.text = resources.getString(R.string.fragment_panel_reserved)
                } else {
                    binding.statusChip.setChipBackgroundColorResource(R.color.closed_badge_background)
                    binding.statusChip.setTextColor(resources.getColor(R.color.closed_badge_text, context.theme))
                    binding.statusChip.text = resources.getString(R.string.fragment_panel_reserved)
                }

                // An own reservation shows its start, formatted with RelativeDateTimeFormatter.
                // Any other reservation shows its end time inside access_time_message.
                binding.titleText.text =
                    if (accessPointStatus.isOwnReservation) {
                        DateFormatter.formatDateWith(
                            accessPointStatus.start,
                            RelativeDateTimeFormatter
                        )
                    } else {
                        resources.getString(R.string.access_time_message, (DateFormatter.formatTime(accessPointStatus.end)))
                    }
            }

            is AccessWindow.Closed -> {
                binding.statusChip.visibility = View.VISIBLE
                binding.statusChip.setChipBackgroundColorResource(R.color.closed_badge_background)
                binding.statusChip.setTextColor(resources.getColor(R.color.closed_badge_text, context.theme))
                binding.statusChip.text = resources.getString(R.string.fragment_panel_closed)
                // An opensAt of zero or less means there is no opening time to show, so titleText
                // is cleared.
                if (accessPointStatus.opensAt > 0) {
                    // opensAt is formatted with RelativeDateTimeFormatter and inserted into the
                    // same access_time_message string that the other-reservation branch uses.
                    binding.titleText.text = resources.getString(
                        R.string.access_time_message,
                        DateFormatter.formatDateWith(accessPointStatus.opensAt, RelativeDateTimeFormatter)
                    )
                } else {
                    binding.titleText.text = ""
                }
            }
        }
    }

    /** Sets a custom message and hides the status chip. */
    fun setCustomMessage(message: String) {
        // The chip's colours and label stay as they were. A later showStatus call makes the chip
        // visible again wherever its branch requires it.
        binding.statusChip.visibility = View.GONE
        binding.titleText.text = message
    }
}
