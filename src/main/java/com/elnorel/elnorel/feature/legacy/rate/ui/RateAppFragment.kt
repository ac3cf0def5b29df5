/*
 * Shows a rate-the-app bottom sheet with three buttons and reports each choice to the view model.
 * When the sheet starts, it asks the Play review manager for review info in the background. The
 * like button can launch the in-app review only if that info has arrived by the time it is
 * clicked. The dislike button opens the support sheet for a new request instead, and
 * don't-ask-again just records the choice. When finishOnClose is set, the host activity is
 * finished once the sheet closes, either from a button handler or from onDestroy.
 */
package com.elnorel.elnorel.feature.legacy.rate.ui

import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Handler
import android.view.View
import android.widget.Button
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.support.FragmentMessageTag
import com.elnorel.elnorel.feature.account.support.SupportDestination
import com.elnorel.elnorel.feature.account.support.SupportFragment
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import logging.Logger2
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.rating.viewmodel.AnalyticsViewModelState

class RateAppFragment : BottomSheetDialogFragment() {
    /**
     * Set by the caller before showing the sheet; when true, closing the sheet also finishes the
     * host activity.
     */
    var finishOnClose = false
    private var reviewManager: ReviewManager? = null
    /**
     * Stays null until the review request started in onStart succeeds; while it is null, the like
     * button launches no review.
     */
    private var reviewInfo: ReviewInfo? = null
    private val tag = "RateAppFragment"
    private var dialogView: View? = null
    private val rateViewModel: AnalyticsViewModelState by viewModel()
    private val analytics: AnalyticsTracker by inject()

    companion object {
        const val SUPPORT_FRAGMENT_TAG = "SupportFragment"
    }

    private fun finishIfRequested() {
        if (finishOnClose) {
            activity?.finish()
        }
    }

    /**
     * A failed request leaves reviewInfo as it was, so on a first start it stays null.
     */
    private fun onReviewInfoRequested(request: Task<ReviewInfo>) {
        Logger2.debug(tag, request)
        if (request.isSuccessful) {
            Logger2.debug(tag, "prepare reviewInfo object successful")
            reviewInfo = request.result
        } else {
            Logger2.debug(tag, "prepare reviewInfo object unsuccessful")
        }
    }

    private fun onDontAskAgainClicked(@Suppress("UNUSED_PARAMETER") it: View) {
        dismiss()
        rateViewModel.onNeverAskAgainClicked()
        finishIfRequested()
    }

    private fun onDontLikeClicked(@Suppress("UNUSED_PARAMETER") it: View) {
        // Cleared before dismiss so that onDestroy does not finish the activity that must host the
        // support sheet shown next.
        finishOnClose = false
        dismiss()
        SupportFragment.newInstance(
            SupportDestination.NewRequestDestination.path,
            FragmentMessageTag.REVIEW
        ).show(
            parentFragmentManager,
            SUPPORT_FRAGMENT_TAG
        )
        rateViewModel.onDislikeClicked()
    }

    private fun onLikeClicked(@Suppress("UNUSED_PARAMETER") it: View) {
        rateViewModel.onLikeClicked()

        // The post runs after this click handler returns, so dismiss and finishIfRequested happen
        // first; the launch then does nothing if activity or reviewInfo is null at that point.
        Handler().post(Runnable {
            launchInAppReview()
        })

        dismiss()
        finishIfRequested()
    }

    private fun launchInAppReview() {
        activity?.let { activity ->
            reviewInfo?.let { reviewInfo ->
                Logger2.debug(tag, "launch in-app reviewFlow")

                val reviewFlow = reviewManager?.launchReviewFlow(activity, reviewInfo)
                reviewFlow
                    ?.addOnFailureListener { onInAppFlowFailure(it) }
                    ?.addOnSuccessListener { onInAppFlowSuccess(it) }
                    ?.addOnCompleteListener { onInAppFlowComplete(it) }
            }
        }
    }

    private fun onInAppFlowFailure(@Suppress("UNUSED_PARAMETER") it: Exception) {
        Logger2.debug(tag, "in-app flow failure")
    }

    private fun onInAppFlowSuccess(@Suppress("UNUSED_PARAMETER") it: Void?) {
        // Only a successful flow marks the rating as completed in the view model; a failure is
        // just logged.
        rateViewModel.onRateViewCompleted()
        Logger2.debug(tag, "in-app flow Success")
    }

    private fun onInAppFlowComplete(request: Task<Void>) {
        Logger2.debug(tag, "in-app flow Request isComplete ${request.isComplete}, isSuccessful ${request.isSuccessful}")
    }

    /**
     * Covers closes that bypass the buttons, so the activity still finishes when finishOnClose is
     * set, except when the sheet is destroyed for a configuration change.
     */
    override fun onDestroy() {
        if (finishOnClose && activity?.isChangingConfigurations != true) {
            finishIfRequested()
        }

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        analytics.trackScreen(ScreenId.RATE_APP, RateAppFragment::class.java)
    }

    override fun onStart() {
        super.onStart()
        activity?.let { activity ->
            reviewManager = ReviewManagerFactory.create(activity)
            // Runs on every start, creating a fresh manager and a fresh request each time.
            val request = reviewManager?.requestReviewFlow()
            request?.addOnCompleteListener { onReviewInfoRequested(it) }
        }
        // Depends on dialogView from setupDialog; if it is null, none of the buttons get
        // listeners.
        dialogView?.findViewById<Button>(R.id.btn_don_t_ask_again)?.setOnClickListener { onDontAskAgainClicked(it) }
        dialogView?.findViewById<Button>(R.id.btn_don_t_like)?.setOnClickListener { onDontLikeClicked(it) }
        dialogView?.findViewById<Button>(R.id.btn_like)?.setOnClickListener { onLikeClicked(it) }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        dialogView = View.inflate(context, R.layout.fragment_rate, null)
        dialogView?.let { dialog.setContentView(it) }
    }
}
