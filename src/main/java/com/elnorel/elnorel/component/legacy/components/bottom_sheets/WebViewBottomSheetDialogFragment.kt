/*
 * Shows a web page, passed as a URL argument, in a full-screen bottom sheet with a back button and
 * a progress bar. newInstance stores the URL in the arguments, and onCreateView makes the dialog
 * window transparent and title-less before inflating the layout. onViewCreated installs a
 * WebViewClient through FS, turns on JavaScript and DOM storage, and loads the URL. The progress
 * bar is hidden once loading finishes or fails, and failures are logged. The sheet cannot be
 * dragged down, because a callback added after expansion snaps it back.
 */
package com.elnorel.elnorel.component.legacy.components.bottom_sheets

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.widget.FullScreenBottomSheetDialogFragment
import com.fullstory.FS
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.databinding.WebviewBottomSheetBinding
import logging3.AppLogger

class WebViewBottomSheetDialogFragment : FullScreenBottomSheetDialogFragment() {
    private var _binding: WebviewBottomSheetBinding? = null

    private val binding: WebviewBottomSheetBinding
        get() = _binding!!

    override fun getTheme(): Int {
        return R.style.SupportBottomSheetTheme
    }

    /**
     * The callback is added only after the base class has expanded the sheet, so every later drag
     * returns it to expanded.
     */
    override fun expandSheet(behaviour: BottomSheetBehavior<*>) {
        super.expandSheet(behaviour)
        behaviour.addBottomSheetCallback(DraggingExpander(behaviour))
    }

    class DraggingExpander(private val behavior: BottomSheetBehavior<*>) :
        BottomSheetBehavior.BottomSheetCallback() {
        /**
         * Setting STATE_EXPANDED as soon as dragging starts cancels the drag, so the user cannot
         * swipe the sheet down to collapse or hide it.
         */
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) behavior.state =
                BottomSheetBehavior.STATE_EXPANDED
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires requestFeature to be called before the window's content is set, so it
        // runs here, before the view is returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        _binding = WebviewBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.backImageView.setOnClickListener { dialog?.dismiss() }


        FS.setWebViewClient(binding.webview, object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Uses _binding rather than binding because the page can finish after
                // onDestroyView has cleared it, and binding would then throw.
                _binding?.progressBar?.visibility = View.GONE
            }

            override fun onReceivedError(status: WebView?, reaction: WebResourceRequest?, e: WebResourceError?) {
                super.onReceivedError(status, reaction, e)
                AppLogger.getCoreLogger().logErrorMessage("WebViewBottomSheetDialogFragment", "Web view error! Error code: ${e?.errorCode}, Description: ${e?.description}")
                _binding?.progressBar?.visibility = View.GONE
            }

        })
        val webSettings = binding.webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // The default in getString covers a missing key, and the elvis operator covers absent
        // arguments.
        val url = arguments?.getString("url_param", "") ?: ""
        val webView = binding.webview
        FS.trackWebView(webView)
        webView.loadUrl(url)
    }


    companion object {
        fun newInstance(url: String): WebViewBottomSheetDialogFragment {
            return WebViewBottomSheetDialogFragment().apply {
                arguments = bundleOf("url_param" to url)
            }
        }
    }
}
