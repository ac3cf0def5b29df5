package com.elnorel.elnorel.feature.legacy.recent.messages

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.analytics.AnalyticsTracker
import app.databinding.MessageDetailsBinding
import app.datetime.formatDate
import com.bumptech.glide.Glide
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.widget.FullScreenBottomSheetDialogFragment
import com.elnorel.elnorel.model.domain.BmxMessage
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.MessageOrigin
import com.fullstory.FS
import org.koin.android.ext.android.inject

/**
 * A separate fragment for displaying [BmxMessage] item details
 */
class MessageDetailsFragment : FullScreenBottomSheetDialogFragment() {

    companion object {
        /** Bundle key of the clicked BmxMessage item argument */
        private const val MESSAGE_PARAM = "message_param"

        val TAG: String = MessageDetailsFragment::class.java.simpleName

        /**
         * Creates a new instance of this fragment
         * @param message A clicked message item
         * @return A new instance with the [message] item data as an argument
         */
        fun newInstance(message: BmxMessage) = MessageDetailsFragment().apply {
            arguments = bundleOf(MESSAGE_PARAM to message)
        }
    }

    private var _binding: MessageDetailsBinding? = null

    /**
     * Throws NullPointerException while _binding is null, for example before onCreateView has run.
     */
    private val binding get() = _binding!!

    /**
     * [AnalyticsTracker] used to track some actions and screen events occurrences.
     */
    private val tracker: AnalyticsTracker by inject()

    /**
     * Creates a new instance of the [MessageDetailsBinding] class and
     * returns UI to be used in this Fragment
     * @param inflater a LayoutInflater to be used to create View objects from xml parsing
     * @param container parent container to be used to attach the UI to, not attaching if null
     * @param savedInstanceState bundle with the saved state of this Fragment (recreating)
     * @return A root View object
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.apply {
            // Transparent dialog background without a title bar
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Android requires requestFeature before the window's content is set, which is why it
            // runs here before inflating.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        _binding = MessageDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Binds a clicked message item as an argument
     * Additionally tracks a screen display event
     * @param view A raw view returned earlier from the [onCreateView] callback
     * @param savedInstanceState saved Fragment state from recreating
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument, or one that is not a BmxMessage, becomes null. The views are then
        // masked but left empty.
        bindMessage(arguments?.get(MESSAGE_PARAM) as? BmxMessage)
        tracker.trackScreen(ScreenId.USER_ACTIVITY_MESSAGE_DETAILS, MessageDetailsFragment::class.java)
    }

    /**
     * Fills the UI with the message item content
     * Displays message's date, text and an image if there is one
     * Note: use [FS.mask] on those fields which may contain any sensitive data to be shared
     * @param message the message to display, nothing is bound if null
     */
    private fun bindMessage(message: BmxMessage?) {
        // Masking runs before the null check, so the views stay masked even when no message is
        // bound.
        maskSensitiveViews()
        message ?: return
        binding.apply {
            // Messages carry no login kind or default image, so each message keeps its own imageUrl.
            val imageUrl = message.imageUrl
            // Property management messages never show an image, even when a URL is present.
            if (imageUrl == null || TextUtils.isEmpty(imageUrl) || message.origin == MessageOrigin.PROPERTY_MANAGEMENT) {
                contentImageView.visibility = View.GONE
            } else {
                Glide.with(contentImageView).load(imageUrl).fitCenter()
                    .placeholder(
                        ContextCompat.getDrawable(
                            contentImageView.context,
                            R.drawable.logo_padding
                        )
                    )
                    .into(contentImageView)
            }

            titleTextView.text = message.title

            // Displays the subtitle view only if it's not null or blank
            message.subtitle?.takeUnless { it.isBlank() }?.let {
                subtitleTextView.visibility = View.VISIBLE
                // This is the non-blank subtitle that passed the check above.
                subtitleTextView.text = message.subtitle
            } ?: kotlin.run {
                subtitleTextView.visibility = View.GONE
            }

            messageTextView.text = message.body
            // A null date shows empty text, not whatever the layout held before.
            dateTextView.text = message.date?.let { formatDate(it) } ?: ""

            closeImageView.setOnClickListener { _ ->
                dialog?.dismiss()
            }
        }
    }

    /**
     * Disables a sensitive data capturing from the message item view fields,
     * due to sharing of PII (personally identifiable information) over FullStory
     */
    private fun maskSensitiveViews() {
        // These view items may expose PII
        FS.mask(binding.contentImageView)
        FS.mask(binding.titleTextView)
        FS.mask(binding.subtitleTextView)
        FS.mask(binding.messageTextView)
    }
}
