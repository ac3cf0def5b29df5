/*
 * Shows a full-height bottom-sheet dialog whose Compose content hosts a single WebView, sets a
 * session cookie for the configured base URL and loads either a pushed path or a tenant-specific
 * start page. renderContent resolves the URL, MaintenanceAiWebviewContent creates the WebView once
 * and starts the load, and the two inner client classes report loading state, keep navigation on
 * one domain and close the sheet on main-frame or SSL errors. The file-input flow goes from
 * onShowFileChooser to an option dialog, an optional permission request and one of three activity
 * launchers, all sharing filePathCallback and the pending capture URIs. Every path ends by
 * answering that callback once with URIs or null and then clearing it. A global-layout listener
 * watches for the soft keyboard and injects scroll scripts; it is attached when the WebView is
 * handed over and removed on dispose or onDestroyView.
 */
package com.elnorel.elnorel.feature.hometab

import analytics.events.ErrorUtils
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.BaseBottomSheetDialogFragment
import com.fullstory.FS
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.camera.MaintenanceApiUrls
import logging3.AppLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import permissions.PermissionSets
import app.support.PermissionsManager
import app.support.TenantHolder
import app.theme.ButterflyThemeAccessor
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose
import java.io.File

/**
 * Koin injects the URL/cookie configuration and the permission manager lazily through
 * KoinComponent, so they are resolved on first use rather than at construction.
 */
class MaintenanceAiWebview : BaseBottomSheetDialogFragment(), KoinComponent {

    /**
     * Supplies both the base URL and the cookie header; both are read again on every recomposition
     * of renderContent.
     */
    private val aiConfig: MaintenanceApiUrls by inject()
    private val permissionHelper: PermissionsManager by inject()

    /**
     * Held so the dialog's back handler can walk the page history; set when the content effect
     * runs and cleared in onDestroyView.
     */
    private var webView: WebView? = null
    /**
     * Callback from the page's file input that is still waiting for an answer; each chooser path
     * must call it exactly once, with URIs or null, and then drop it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * FileProvider URI the camera app writes the photo into; cameraLauncher reads it back, since
     * the capture result carries no data of its own.
     */
    private var cameraImageUri: Uri? = null
    private var videoUri: Uri? = null
    /**
     * Kept so the same listener instance can be removed from the decor view's tree observer later.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Launchers are registered as field initializers because the Activity Result API requires
     * registration before the fragment reaches the started state.
     */
    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = cameraImageUri
            // With EXTRA_OUTPUT set, a successful capture only signals RESULT_OK, so the stored
            // URI is what gets handed to the page; a cancel or missing URI answers null so the
            // file input is released.
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                filePathCallback?.onReceiveValue(arrayOf(uri))
            } else {
                filePathCallback?.onReceiveValue(null)
            }
            // The callback has already been answered above, so it is only nulled here rather than
            // answered a second time through resetFileCallback.
            clearPendingUris()
        }

    private val videoLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = videoUri
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                filePathCallback?.onReceiveValue(arrayOf(uri))
            } else {
                filePathCallback?.onReceiveValue(null)
            }
            clearPendingUris()
        }

    /**
     * GetContent takes the MIME filter string as its launch input and yields one URI, or null when
     * the user backs out.
     */
    private val fileLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            filePathCallback?.onReceiveValue(if (uri != null) arrayOf(uri) else null)
            clearPendingUris()
        }

    @Composable
    override fun renderContent() {
        // Remembered for the lifetime of this composition, so the argument and tenant are read
        // once even if renderContent recomposes.
        val initialUrl = remember { arguments?.getString(ARG_MAINTENANCE_URL) }
        val hasPushUrl = !initialUrl.isNullOrEmpty()
        val currentTenantId = remember { TenantHolder.getCurrentTenant()?.id }

        // Without a pushed URL and without a tenant there is nothing to load, so the sheet closes.
        // Past this guard, an empty initialUrl implies a non-empty tenant id, which is what makes
        // the later non-null assertion hold.
        if (initialUrl.isNullOrEmpty() && currentTenantId.isNullOrEmpty()) {
            // Side effects run in LaunchedEffect rather than directly in composition, so the toast
            // and dismiss happen once instead of on every recomposition.
            LaunchedEffect(Unit) {
                AppLogger.coreLogger.logWarningMessage(TAG, "Maintenance WebView: no current tenant, dismissing")
                Toast.makeText(
                    requireContext(),
                    R.string.maintenance_ai_tenant_unavailable,
                    Toast.LENGTH_LONG,
                ).show()
                dialog?.dismiss()
            }
            return
        }

        var isLoading by remember { mutableStateOf(true) }
        // Read on every recomposition; if the cookie value changes, the loading effect below is
        // keyed on it and runs again, resetting the cookie and reloading.
        val authCookie = aiConfig.sessionCookieHeader()
        val maintenanceAiBaseUrl = aiConfig.maintenanceBaseUrl()

        // Recomputed only when the base URL changes. For a base B, a pushed "/jobs/7" and a pushed
        // "jobs/7" both become "B/jobs/7", because a slash is added only when the pushed value
        // lacks one.
        val finalUrl = remember(maintenanceAiBaseUrl) {
            if (!initialUrl.isNullOrEmpty()) {
                val full = if (initialUrl.startsWith("/")) "$maintenanceAiBaseUrl$initialUrl" else "$maintenanceAiBaseUrl/$initialUrl"
                val host = Uri.parse(full).host.orEmpty()
                // Push URLs are only accepted on the allowed domain or its subdomains
                if (host.endsWith(".vendor.example") || host == "vendor.example") {
                    full
                } else {
                    AppLogger.coreLogger.logErrorMessage(
                        TAG,
                        "Push notification URL failed domain validation, falling back to base. host=$host",
                    )
                    maintenanceAiBaseUrl
                }
            } else {
                "$maintenanceAiBaseUrl/?tenantId=${Uri.encode(currentTenantId!!)}"
            }
        }

        // Keyed on finalUrl, so the source and URL are logged once per distinct URL, not on every
        // recomposition.
        LaunchedEffect(finalUrl) {
            val urlSource = if (hasPushUrl) "push" else "app"
            AppLogger.coreLogger.logInfo(TAG, "Maintenance WebView URL (source=$urlSource): $finalUrl")
        }

        // Loading state lives here and is pushed down; the WebView client flips it through
        // onLoadingStateChanged, which recomposes the spinner.
        MaintenanceAiWebviewContent(
            isLoading = isLoading,
            authCookie = authCookie,
            initialUrl = finalUrl,
            maintenanceAiBaseUrl = maintenanceAiBaseUrl,
            onLoadingStateChanged = { isLoading = it },
            onClosePressed = { dialog?.dismiss() },
            onWebViewCreated = { wv ->
                webView = wv
                attachLayoutListener(wv)
            },
            onWebViewReady = { },
            onDispose = { disposeLayoutListener() },
        )
    }

    @Composable
    fun MaintenanceAiWebviewContent(
        isLoading: Boolean,
        authCookie: String,
        initialUrl: String,
        maintenanceAiBaseUrl: String,
        onLoadingStateChanged: (Boolean) -> Unit,
        onClosePressed: () -> Unit,
        onWebViewCreated: (WebView) -> Unit,
        onWebViewReady: (WebView) -> Unit,
        onDispose: () -> Unit,
    ) {
        val context = LocalContext.current

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ButterflyThemeAccessor.colors.background.primary),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BmxTopBarWithBackAndClose(
                null,
                title = getString(R.string.shortcut_maintenance_ai),
                onCloseClick = onClosePressed,
            )

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ButterflyThemeAccessor.colors.background.primary),
                contentAlignment = Alignment.TopStart,
            ) {
                // Remembered so the same WebView, with its clients and history, survives
                // recomposition; the AndroidView factory only hands this instance back.
                val webViewInstance = remember { createWebView(context, onLoadingStateChanged) }

                AndroidView(
                    factory = { webViewInstance },
                    modifier = Modifier.fillMaxSize(),
                    update = { wv ->
                        wv.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                    },
                )

                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }

                // Runs once initially and again whenever any key changes, each time re-sending the
                // WebView to the fragment, resetting the cookie and reloading the URL.
                LaunchedEffect(webViewInstance, authCookie, initialUrl, maintenanceAiBaseUrl) {
                    // Stores the fragment's WebView reference and attaches the keyboard layout
                    // listener before any page loads.
                    onWebViewCreated(webViewInstance)
                    if (authCookie.isNotEmpty()) {
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.setAcceptCookie(true)
                        // Third-party cookie acceptance is set per WebView, so it is applied to
                        // this instance specifically.
                        cookieManager.setAcceptThirdPartyCookies(webViewInstance, true)
                        // The cookie is set on the configured base URL, not on the loaded URL
                        val cookieUrl = "$maintenanceAiBaseUrl/"
                        cookieManager.setCookie(cookieUrl, authCookie)
                        // Flushes the cookie store so the cookie is persisted before the load
                        // begins.
                        cookieManager.flush()
                        AppLogger.coreLogger.logInfo(TAG, "Maintenance WebView loading URL: $initialUrl")
                        FS.trackWebView(webViewInstance)
                        // The load starts only after the cookie is in place, so the first request
                        // can carry it.
                        webViewInstance.loadUrl(initialUrl)
                        onWebViewReady(webViewInstance)
                    } else {
                        // With no cookie nothing is loaded: the failure is logged and reported,
                        // the user sees a toast and the sheet closes.
                        AppLogger.coreLogger.logErrorMessage(TAG, "Auth cookie is empty, user may not be authenticated")
                        ErrorUtils.reportError(Exception("MaintenanceAiWebview launched with empty auth cookie"), TAG)
                        Toast.makeText(context, R.string.maintenance_ai_auth_error, Toast.LENGTH_LONG).show()
                        onClosePressed()
                    }
                }
                // When the WebView leaves the composition, onDispose removes the layout listener
                // and cancels any pending file chooser.
                DisposableEffect(webViewInstance) {
                    this.onDispose { onDispose() }
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A BottomSheetDialog subclass is returned so back presses can be routed into the WebView
        // before closing the sheet.
        return object : BottomSheetDialog(requireContext(), theme) {
            /**
             * Back first steps through the page's own history; the sheet closes only when there is
             * no history or the WebView reference is already gone.
             */
            override fun onBackPressed() {
                // Check if WebView can go back in history
                val currentWebView = webView
                if (currentWebView != null) {
                    if (currentWebView.canGoBack()) {
                        AppLogger.coreLogger.logDebug(TAG, "Back pressed - navigating back in WebView history")
                        currentWebView.goBack()
                        return
                    } else {
                        AppLogger.coreLogger.logDebug(TAG, "Back pressed - no history, dismissing dialog")
                        super.onBackPressed()
                    }
                } else {
                    AppLogger.coreLogger.logDebug(TAG, "Back pressed - WebView is null, dismissing dialog")
                    super.onBackPressed()
                }
            }
        }.apply {
            // Adjust-resize makes the window shrink above the soft keyboard, which changes the
            // visible display frame the layout listener measures.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * DialogFragment.onStart shows the dialog, so the bottom-sheet view exists only after
     * super.onStart and can be configured here.
     */
    override fun onStart() {
        super.onStart()
        setupBottomSheet()
    }

    override fun onDestroyView() {
        // Runs before super because DialogFragment releases its dialog in onDestroyView, and the
        // listener can only be removed through the dialog's decor view.
        disposeLayoutListener()
        super.onDestroyView()
        // After this, a back press falls straight through to dismissing the dialog.
        webView = null
    }

    private fun setupBottomSheet() {
        // Looks up Material's bottom-sheet container inside the dialog; if it is not found, the
        // sheet keeps its default behaviour.
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).apply {
                // Expanded, not collapsible, not draggable and not hideable, so scrolling or
                // dragging inside the page cannot pull the sheet down.
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
                isDraggable = false
                isHideable = false
            }
            // Set height to MATCH_PARENT for full-screen dialog
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            bottomSheet.layoutParams = layoutParams
        }
    }

    private fun attachLayoutListener(webView: WebView) {
        // Without a dialog window no listener is attached, and layoutListener stays null.
        val decorView = dialog?.window?.decorView?.rootView ?: return
        // Captured by this listener instance only; it remembers the last keyboard height so the
        // script runs once per height change.
        var lastKeyboardHeight = 0

        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = decorView.height
            // For example, a decor height of 2000 and a visible bottom of 1200 give 800, above the
            // 300 threshold, so the keyboard counts as shown.
            val keyboardHeight = screenHeight - rect.bottom

            // Keyboard is likely visible if height > 15% of screen
            val isKeyboardVisible = keyboardHeight > screenHeight * 0.15

            // Injecting only on a new height avoids re-running the scroll script on every layout
            // pass while the keyboard stays the same size.
            if (isKeyboardVisible && keyboardHeight != lastKeyboardHeight) {
                lastKeyboardHeight = keyboardHeight
                // Inject JS to scroll focused input into view
                injectFocusScrollScript(webView)
            } else if (!isKeyboardVisible && lastKeyboardHeight > 0) {
                lastKeyboardHeight = 0
            }
        }

        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun disposeLayoutListener() {
        // If the window is already gone the listener cannot be unregistered, but the field is
        // still cleared.
        val decorView = dialog?.window?.decorView?.rootView
        layoutListener?.let {
            decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        layoutListener = null
        // Disposal also answers any pending file chooser with null, so the page's file input is
        // not left waiting.
        resetFileCallback()
    }

    private fun createWebView(context: Context, onLoadingStateChanged: (Boolean) -> Unit): WebView {
        return WebView(context).apply {
            // Renders the WebView on a hardware layer.
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            configureWebView(this, onLoadingStateChanged)
        }
    }

    private fun configureWebView(webView: WebView, onLoadingStateChanged: (Boolean) -> Unit) {
        // The client is installed through FS rather than assigned directly, and carries the
        // loading callback.
        FS.setWebViewClient(webView, createWebViewClient(webView, onLoadingStateChanged))
        webView.webChromeClient = createChromeClient()
        configureSettings(webView)
    }

    private fun configureSettings(webView: WebView) {
        webView.settings.apply {
            // JavaScript is needed both for the page and for the scroll scripts injected through
            // evaluateJavascript.
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        webView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    private fun createWebViewClient(webView: WebView, onLoadingStateChanged: (Boolean) -> Unit): LoadingWebViewClient {
        return LoadingWebViewClient(onLoadingStateChanged, webView)
    }

    /**
     * Inner so it can use the fragment's context, dialog and startActivity when it blocks a link
     * or closes on errors.
     */
    private inner class LoadingWebViewClient(
        private val onLoadingStateChanged: (Boolean) -> Unit,
        private val webView: WebView,
    ) : WebViewClient() {

        /**
         * Applies the same domain rule as the pushed-URL check in renderContent, but to every
         * navigation the page starts.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Without a request URL, returning false lets the WebView load as usual.
            val url = request?.url ?: return false
            val host = url.host.orEmpty()
            // A URL with no host, such as a non-web scheme, yields an empty host and is therefore
            // treated as external.
            val isAllowed = host.endsWith(".vendor.example") || host == "vendor.example"
            return if (!isAllowed) {
                AppLogger.coreLogger.logWarningMessage(
                    TAG,
                    "shouldOverrideUrlLoading: external URL blocked from WebView, opening in browser. host=$host",
                )
                try {
                    // Blocked URLs are handed to whichever app handles ACTION_VIEW; if none
                    // exists, the link is only logged.
                    startActivity(Intent(Intent.ACTION_VIEW, url))
                } catch (e: ActivityNotFoundException) {
                    AppLogger.coreLogger.logWarningMessage(TAG, "No app can open external URL. host=$host")
                }
                // True tells the WebView not to load the URL itself; false lets allowed hosts load
                // in place.
                true
            } else {
                false
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            AppLogger.coreLogger.logDebug(TAG, "onPageFinished: $url")
            onLoadingStateChanged(false)
            // Injected after every finished page, since each new document starts without the
            // earlier listeners.
            injectScrollScript(webView)
        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            AppLogger.coreLogger.logDebug(TAG, "onPageStarted: $url")
            // Each page start shows the spinner again, including navigations inside the allowed
            // domain.
            onLoadingStateChanged(true)
        }
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only a failed main document closes the sheet; failed images or scripts are logged at
            // debug level and the page stays open.
            val isMainFrame = request?.isForMainFrame == true
            if (isMainFrame) {
                AppLogger.coreLogger.logErrorMessage(TAG, "onReceivedError (main frame): code=${error?.errorCode} desc=${error?.description}")
                ErrorUtils.reportError(Exception("MaintenanceAiWebview main frame error: ${error?.description}"), TAG)
                onLoadingStateChanged(false)
                Toast.makeText(context, R.string.maintenance_ai_network_error, Toast.LENGTH_LONG).show()
                dialog?.dismiss()
            } else {
                AppLogger.coreLogger.logDebug(TAG, "onReceivedError (subresource): ${error?.description} url=${request?.url}")
            }
        }
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Cancelling refuses the connection instead of proceeding over the invalid
            // certificate; the sheet then closes with a network error toast.
            handler?.cancel()
            AppLogger.coreLogger.logErrorMessage(TAG, "onReceivedSslError: $error")
            ErrorUtils.reportError(Exception("MaintenanceAiWebview SSL error: $error"), TAG)
            onLoadingStateChanged(false)
            Toast.makeText(context, R.string.maintenance_ai_network_error, Toast.LENGTH_LONG).show()
            dialog?.dismiss()
        }
    }

    private fun createChromeClient(): ChromeClient {
        return ChromeClient()
    }

    /**
     * Inner so it can reach the fragment's permission and file-chooser handling and the shared
     * callback field.
     */
    private inner class ChromeClient : WebChromeClient() {

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            consoleMessage?.let {
                // Maps console levels to three labels; every level other than error and warning is
                // logged as LOG.
                val level = when (it.messageLevel()) {
                    ConsoleMessage.MessageLevel.ERROR -> "ERROR"
                    ConsoleMessage.MessageLevel.WARNING -> "WARNING"
                    else -> "LOG"
                }
                AppLogger.coreLogger.logDebug(TAG, "Console [$level] ${it.message()}")
            }
            // Returning true marks the message as handled.
            return true
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            request?.let { handleWebPermissionRequest(it) }
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathFromChooser: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?,
        ): Boolean {
            // Any older pending callback is answered with null first, so only one chooser is ever
            // outstanding.
            resetFileCallback()
            filePathCallback = filePathFromChooser
            showFileChooser(fileChooserParams)
            // True tells the WebView that the app now owns the callback and will answer it.
            return true
        }
    }

    /**
     * Translates web media requests into Android runtime permissions: video capture maps to the
     * camera permission set and audio capture to RECORD_AUDIO.
     */
    private fun handleWebPermissionRequest(request: PermissionRequest) {
        val requiredPermissions = mutableSetOf<String>()
        val requestedResources = request.resources

        if (requestedResources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            requiredPermissions.addAll(PermissionSets.INSTANCE.cameraPermissions as Set<String>)
        }
        if (requestedResources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            requiredPermissions.add(Manifest.permission.RECORD_AUDIO)
        }

        // A request containing neither video nor audio capture has no mapped permission and is
        // denied outright.
        if (requiredPermissions.isEmpty()) {
            AppLogger.coreLogger.logWarningMessage(
                TAG,
                "handlePermissionRequest: unrecognized resources ${requestedResources.joinToString()}, denying",
            )
            request.deny()
            return
        }

        // When permissions are already held the request is granted at once; otherwise the answer
        // arrives later through the permission callback.
        if (permissionHelper.hasPermissions(requiredPermissions)) {
            grantOrDenyRequest(request, true)
        } else {
            permissionHelper.requestPermissions(
                permissions = requiredPermissions,
            ) { granted -> grantOrDenyRequest(request, granted) }
        }
    }

    private fun grantOrDenyRequest(request: PermissionRequest, granted: Boolean) {
        if (granted) {
            // Grants every resource the page asked for, in one call.
            request.grant(request.resources)
        } else {
            request.deny()
        }
    }

    private fun showFileChooser(fileChooserParams: WebChromeClient.FileChooserParams?) {
        val acceptTypes = fileChooserParams?.acceptTypes?.filter { !it.isNullOrBlank() }
        val acceptedTypes = acceptTypes?.joinToString(", ") ?: "none"
        AppLogger.coreLogger.logDebug(TAG, "onShowFileChooser called - Requested MIME types: $acceptedTypes")

        // Determine what types to show (default to */* which allows all files)
        val requestedImages = acceptTypes?.any { it?.contains("image", ignoreCase = true) == true } ?: false
        val requestedVideos = acceptTypes?.any { it?.contains("video", ignoreCase = true) == true } ?: false

        // Determine appropriate MIME type filter to ensure file picker shows correct files
        val mimeType = when {
            acceptTypes.isNullOrEmpty() || acceptTypes.contains("*/*") -> "*/*"
            requestedImages -> "image/*"
            requestedVideos -> "video/*"
            acceptTypes.any { it?.contains("audio", ignoreCase = true) == true } -> "audio/*"
            acceptTypes.any { it?.contains("pdf", ignoreCase = true) == true } -> "application/pdf"
            acceptTypes.any { it?.contains("text", ignoreCase = true) == true } -> "text/*"
            else -> acceptTypes.lastOrNull() ?: "*/*"
        }

        // Labels and actions are appended in pairs, so the index of a tapped option is also the
        // index of its action.
        val options = mutableListOf<String>()
        val actions = mutableListOf<() -> Unit>()

        // Photo capture is offered when images were requested or when no specific type limits the
        // input.
        if (requestedImages || acceptTypes.isNullOrEmpty() || acceptTypes.contains("*/*")) {
            options.add(getString(R.string.take_photo))
            actions.add { ensureCameraPermission() }
        }
        if (requestedVideos || acceptTypes.isNullOrEmpty() || acceptTypes.contains("*/*")) {
            options.add(getString(R.string.record_video))
            actions.add { ensureVideoPermission() }
        }
        // Picking an existing file is always offered, filtered by the MIME type chosen above.
        options.add(getString(R.string.choose_file))
        actions.add { fileLauncher.launch(mimeType) }

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.select_file))
            .setItems(options.toTypedArray()) { _, which ->
                if (which < actions.size) {
                    actions[which]()
                }
            }
            .setNegativeButton(getString(android.R.string.cancel)) { _, _ ->
                resetFileCallback()
            }
            .setOnCancelListener {
                resetFileCallback()
            }
            .show()
    }

    private fun ensureCameraPermission() {
        // Uses the shared camera permission set; if it is refused, the pending callback is
        // answered with null.
        val required = PermissionSets.INSTANCE.cameraPermissions as Set<String>
        if (permissionHelper.hasPermissions(required)) {
            launchCamera()
            return
        }
        permissionHelper.requestPermissions(required, true) { granted ->
            if (granted) launchCamera() else resetFileCallback()
        }
    }

    /**
     * Any failure while building or launching the capture intent is reported, shown as a toast,
     * and answered with null so the page's input is released.
     */
    private fun launchCamera() {
        try {
            val context = requireContext()
            // A timestamped name in the app-specific pictures directory gives each capture its own
            // file.
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "maintenance_ai_photo_${System.currentTimeMillis()}.jpg",
            )
            // The authority must match a FileProvider declared with the package name plus
            // ".fileprovider", or getUriForFile throws and the catch block handles it.
            cameraImageUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                // The grant flags let the camera app write into the app's file through the content
                // URI.
                addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                )
            }
            cameraLauncher.launch(intent)
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage(TAG, "Error launching camera: ${e.message}", e)
            ErrorUtils.reportError(e, TAG)
            Toast.makeText(context, R.string.maintenance_ai_camera_error, Toast.LENGTH_LONG).show()
            resetFileCallback()
            cameraImageUri = null
        }
    }

    private fun ensureVideoPermission() {
        // Video capture asks for both camera and microphone, since the recording includes sound.
        val required = CAMERA_PERMISSIONS
        if (permissionHelper.hasPermissions(required)) {
            launchVideoCapture()
            return
        }
        permissionHelper.requestPermissions(required, true) { granted ->
            if (granted) launchVideoCapture() else resetFileCallback()
        }
    }

    private fun launchVideoCapture() {
        try {
            val context = requireContext()
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                "maintenance_ai_video_${System.currentTimeMillis()}.mp4",
            )
            videoUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
            // Built the same way as the photo intent, with its own file and URI slot so a photo
            // and a video result never share state.
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                )
                // A quality value of 1 asks the capture app for high quality.
                putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            }
            videoLauncher.launch(intent)
        } catch (e: Exception) {
            AppLogger.coreLogger.logErrorMessage(TAG, "Error launching video: ${e.message}", e)
            ErrorUtils.reportError(e, TAG)
            Toast.makeText(context, R.string.maintenance_ai_camera_error, Toast.LENGTH_LONG).show()
            resetFileCallback()
            videoUri = null
        }
    }

    /**
     * Cancels: answers the pending callback with null and drops it; calling it with nothing
     * pending does nothing.
     */
    private fun resetFileCallback() {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    /**
     * Used only after a launcher has already answered the callback, so it clears the callback and
     * both capture URIs without answering again.
     */
    private fun clearPendingUris() {
        filePathCallback = null
        cameraImageUri = null
        videoUri = null
    }

    /**
     * Adds focus listeners to every input and textarea and re-adds them whenever the DOM changes.
     * On focus, after 300 ms it assumes the keyboard covers 30% of the viewport: with innerHeight
     * 800, the visible bottom is 560, so an element ending at 700 scrolls by 700 - 560 + 20 = 160
     * before being centred.
     */
    private fun injectScrollScript(webView: WebView) {
        val script = """
            (function() {
                function scrollInputIntoView(element) {
                    if (!element) return;
                    
                    setTimeout(function() {
                        var rect = element.getBoundingClientRect();
                        var windowHeight = window.innerHeight;
                        var keyboardHeight = windowHeight * 0.3;
                        var visibleBottom = windowHeight - keyboardHeight;
                        var elementBottom = rect.bottom;
                        var elementTop = rect.top;
                        
                        if (elementBottom > visibleBottom) {
                            var scrollAmount = elementBottom - visibleBottom + 20;
                            window.scrollBy(0, scrollAmount);
                        } else if (elementTop < 0) {
                            window.scrollBy(0, elementTop - 20);
                        }
                        
                        element.scrollIntoView({ behavior: 'smooth', block: 'center', inline: 'nearest' });
                    }, 300);
                }
                
                function setupInputListeners() {
                    var inputs = document.querySelectorAll('input, textarea');
                    inputs.forEach(function(input) {
                        input.addEventListener('focus', function() {
                            scrollInputIntoView(this);
                        });
                    });
                }
                
                if (document.readyState === 'loading') {
                    document.addEventListener('DOMContentLoaded', setupInputListeners);
                } else {
                    setupInputListeners();
                }
                
                var observer = new MutationObserver(function(mutations) {
                    setupInputListeners();
                });
                
                observer.observe(document.body, {
                    childList: true,
                    subtree: true
                });
            })();
        """.trimIndent()

        // The script's return value is not needed, so no result callback is given.
        webView.evaluateJavascript(script, null)
    }

    /**
     * One-off version for the element focused when the keyboard appears: only INPUT or TEXTAREA
     * elements are scrolled, using the same 30% keyboard estimate and 20-pixel margin, and then
     * centred.
     */
    private fun injectFocusScrollScript(webView: WebView) {
        val script = """
            (function() {
                var activeElement = document.activeElement;
                if (activeElement && (activeElement.tagName === 'INPUT' || activeElement.tagName === 'TEXTAREA')) {
                    var rect = activeElement.getBoundingClientRect();
                    var windowHeight = window.innerHeight;
                    var keyboardHeight = windowHeight * 0.3;
                    var elementBottom = rect.bottom;
                    var visibleBottom = windowHeight - keyboardHeight;
                    
                    if (elementBottom > visibleBottom) {
                        var scrollAmount = elementBottom - visibleBottom + 20;
                        window.scrollBy(0, scrollAmount);
                    }
                    
                    activeElement.scrollIntoView({ behavior: 'smooth', block: 'center', inline: 'nearest' });
                }
            })();
        """.trimIndent()

        webView.evaluateJavascript(script, null)
    }

    companion object {
        private const val TAG = "MaintenanceAiWebview"

        /**
         * Argument key for the optional pushed path; a missing or empty value selects the tenant
         * start page.
         */
        private const val ARG_MAINTENANCE_URL = "arg_maintenance_url"

        /**
         * Permissions checked and requested before video capture starts.
         */
        private val CAMERA_PERMISSIONS = setOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
        )
    }
}
