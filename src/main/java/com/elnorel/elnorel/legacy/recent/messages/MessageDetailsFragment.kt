/*
 * Shows a single Message in a full-screen bottom sheet dialog. The caller builds it with
 * newInstance, which stores the message in the arguments bundle. Once the view exists,
 * onViewCreated reads the message back and fills in the image, sender name, title, body and logged
 * time. It also logs a screen view, and the close button dismisses the dialog.
 */
package com.elnorel.elnorel.legacy.recent.messages

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Message
import com.elnorel.elnorel.model.dto.MessageOrigin
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.widgets.FullScreenBottomSheetDialogFragment
import databinding.FragmentMessageDetailsBinding
import java.text.SimpleDateFormat
import java.util.Locale

class MessageDetailsFragment : FullScreenBottomSheetDialogFragment() {

    companion object {
        val logTag: String
            get() = TAG

        private val TAG = MessageDetailsFragment::class.java.simpleName

        private const val PARAM_MESSAGE = "message_param"

        /**
         * The message travels in the arguments bundle, so it is restored with the fragment, and
         * Message has to be a type that bundleOf accepts.
         */
        fun newInstance(message: Message) = MessageDetailsFragment().apply {
            arguments = bundleOf(PARAM_MESSAGE to message)
        }
    }

    /**
     * Uses Locale.US and a 12-hour clock with an AM/PM marker, so day names and the marker stay in
     * English on any device.
     */
    private val dateFormat = SimpleDateFormat("EEE, MM/dd/yyyy 'at' hh:mm a", Locale.US)

    private var _binding: FragmentMessageDetailsBinding? = null
    /**
     * Reading binding before onCreateView has assigned _binding throws a NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows. The
        // no-title feature has to be requested before the dialog's content is set, which is why it
        // happens here.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        _binding = FragmentMessageDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument, or one of another type, becomes null through as?. bindMessage then
        // returns early and the views keep their layout defaults.
        bindMessage(arguments?.get(PARAM_MESSAGE) as? Message)
        AnalyticsTracker2.trackScreen(this, "View Message")
    }

    private fun bindMessage(message: Message?) {
        if (message == null) return

        binding.run {
            // An FDS message whose image is only the logo shows no image.
            val imageUrl = if (message.isFdsMessage && message.imageMediumUrl == message.logoMediumUrl) null else message.imageMediumUrl

            // The image is shown only when the URL is non-empty and the sender is not property
            // management. For example, a property management message with an image URL still hides
            // the image.
            val validImage = imageUrl != null && !TextUtils.isEmpty(imageUrl) && message.origin != MessageOrigin.PROPERTY_MANAGEMENT
            if (validImage) {
                Glide.with(image)
                    .load(imageUrl)
                    .j()
                    .V(ContextCompat.getDrawable(image.context, R.drawable.logo_padding))
                    .into(image)
            } else {
                // GONE rather than INVISIBLE, so the image takes no space in the layout.
                image.setVisibility(View.GONE)
            }
            originNameText.setText(message.originName)
            val titleStr = message.title
            // A title that is null, empty or only whitespace hides the view.
            if (titleStr.isNullOrBlank()) titleText.setVisibility(View.GONE)
            else {
                titleText.apply {
                    setVisibility(View.VISIBLE)
                    setText(message.title)
                }
            }
            messageText.setText(message.message)
            // A message without loggedAt throws here, so callers must pass messages that have a
            // logged time.
            dateText.setText(dateFormat.format(message.loggedAt!!.time))
            closeButton.setOnClickListener { this@MessageDetailsFragment.dialog?.dismiss() }
        }
    }
}
