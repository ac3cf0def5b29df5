/*
 * Shows a bottom sheet that asks the user to rate the app and passes each of its three button
 * choices to the view model. A like click can also start the Play in-app review flow. onStart
 * creates the review manager and asks for review info in the background, and the answer lands in
 * reviewInfo. launchInAppReview reads reviewInfo later and does nothing if it has not arrived yet.
 * setupDialog inflates rootView, and onStart then wires the buttons on it. The host sets
 * finishOnDismiss, which makes closing the sheet also finish the host activity.
 */
package com.elnorel.elnorel.legacy.rate.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.Button
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.feedback.FeedbackActivity
import com.elnorel.elnorel.utils.Logger2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import di.ComponentHolder
import javax.inject.Inject
import com.google.android.gms.tasks.Task
import viewmodel.RateViewModel

@StabilityInferred(parameters = 0)
class RateAppFragment: BottomSheetDialogFragment() {

    // region In-app review research

    private var reviewManager: ReviewManager? = null
    /**
     * Stays null until requestReviewFlow succeeds, and while it is null a like click skips the
     * review flow.
     */
    private var reviewInfo: ReviewInfo? = null

    // endregion

    @Inject
    lateinit var vmFactory: RateViewModel.Factory

    private val logTag = "RateAppFragment"

    private var rootView: View? = null

    private var finishOnDismiss = false

    /**
     * The first read of viewModel runs the injection that fills vmFactory, so the factory is only
     * used after it has been set.
     */
    private val viewModel: RateViewModel by lazy {
        ComponentHolder.getInstance().getAppComponent().inject(this)
        ViewModelProviders.of(this, vmFactory).get(RateViewModel::class.java)
    }

    // region Click Events

    private fun onLikeClick(v: View) {
        viewModel.onLikeClicked()
        // Posting defers the launch to a later message on the current thread's looper, after
        // dismiss below has run; by then launchInAppReview returns early if the fragment has lost
        // its activity.
        Handler().post { launchInAppReview() }
        this.dismiss()
        this.finishActivityIfNeeded()
    }

    private fun onDontAskAgainClick(v: View) {
        this.dismiss()
        viewModel.onDontAskAgainClicked()
        this.finishActivityIfNeeded()
    }

    /**
     * This path does not call finishActivityIfNeeded, but when finishOnDismiss is set, onDestroy
     * still finishes the host once the sheet is destroyed.
     */
    private fun onDontLikeClick(v: View) {
        this.dismiss()
        val intent = Intent(activity, FeedbackActivity::class.java).apply {
            putExtra("EXTRA_INIT_FROM_RATE_VIEW_KEY", true)
        }
        startActivity(intent)
        viewModel.onDontLikeClicked()
    }

    // endregion

    private fun RateAppFragment.finishActivityIfNeeded() {
        if (finishOnDismiss) {
            activity?.finish()
        }
    }

    /**
     * Finishes the host whenever the sheet is destroyed other than for a configuration change,
     * including dismissals that do not go through the button handlers.
     */
    override fun onDestroy() {
        // A null activity counts as not changing configuration, and finishActivityIfNeeded then
        // does nothing because of its safe call.
        if (finishOnDismiss && activity?.isChangingConfigurations != true) {
            finishActivityIfNeeded()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            ElnoRelApplication.analytics.setCurrentScreen(it, "RateApp", null)
        }
    }

    @SuppressLint("WrongConstant")
    override fun onStart() {
        super.onStart()

        // region In-app review research

        activity?.let {
            // Each onStart creates a new manager and a new request, whose listener may fire only
            // after the user has already clicked.
            reviewManager = ReviewManagerFactory.create(it).also { reviewManager ->
                reviewManager?.requestReviewFlow()?.addOnCompleteListener(::onReviewInfoReady)
            }
        }

        // endregion

        rootView?.findViewById<Button>(R.id.btn_don_t_ask_again)?.setOnClickListener(::onDontAskAgainClick)
        // If rootView is still null here, none of the three buttons gets a listener.
        rootView?.findViewById<Button>(R.id.btn_don_t_like)?.setOnClickListener(::onDontLikeClick)
        rootView?.findViewById<Button>(R.id.btn_like)?.setOnClickListener(::onLikeClick)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        // Inflated with no parent and kept so onStart can look up the buttons.
        rootView = View.inflate(context, R.layout.fragment_rate, null)

        rootView?.let {
            dialog.setContentView(it)
        }
    }

    fun setFinishOnDismiss(finishOnDismiss: Boolean) {
        this.finishOnDismiss = finishOnDismiss
    }

    // region In-app review research

    private fun launchInAppReview() {
        val activity = this.activity ?: return
        val reviewInfo = this.reviewInfo ?: return

        Logger2.log(logTag, "launch in-app reviewFlow")
        // Failure and completion only log, and only success informs the view model.
        reviewManager
                ?.launchReviewFlow(activity, reviewInfo)
                ?.apply {
                    addOnFailureListener(::onReviewFlowFailure)
                    addOnSuccessListener(::onReviewFlowSuccess)
                    addOnCompleteListener(::onReviewFlowComplete)
                }
    }

    private fun onReviewFlowFailure(exception: Exception) {
        Logger2.log(logTag, "in-app flow failure")
    }

    private fun onReviewFlowSuccess(voidUnused: Void?) {
        viewModel.onReviewFlowSucceeded()
        Logger2.log(logTag, "in-app flow Success")
    }

    private fun onReviewFlowComplete(request: Task<*>) {
        Logger2.log(logTag, "in-app flow Request isComplete ${request.isComplete()}, isSuccessful ${request.isSuccessful()}")
    }

    private fun onReviewInfoReady(request: Task<*>) {
        Logger2.log(logTag, request)
        if (request.isSuccessful()) {
            Logger2.log(logTag, "prepare reviewInfo object successful")
            // A successful task is stored without further checks and is read by the next like
            // click.
            reviewInfo = request.getResult() as ReviewInfo?
        } else {
            Logger2.log(logTag, "prepare reviewInfo object unsuccessful")
        }
    }

    // endregion
}
