/*
 * Runs the screen for creating a one-time key: the user picks an expiry date, the entry is
 * checked, and a key is requested from the view model. The view model is built lazily, and
 * dependency injection runs on its first access. Validation runs on every start and after each
 * date pick. It flags the expiry field and updates errorShown, which the hosting
 * GenerateKeyActivity can read after its create button is refreshed. createKey runs the same
 * validation, then shows a blocking progress dialog until the view model's callback either caches
 * the new key and opens KeyGeneratedActivity or shows a toast and reports the error.
 */
package com.elnorel.elnorel.legacy.keys.generatekey.onetime.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.domain.model.BmxDevice
import com.elnorel.elnorel.legacy.feedback.BugCounter
import com.elnorel.elnorel.legacy.keys.KeyGeneratedActivity
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.legacy.keys.generatekey.onetime.data.CreateTorriDexChainCallback
import com.elnorel.elnorel.legacy.keys.generatekey.onetime.data.TorriDexChain
import com.elnorel.elnorel.utils.KeyboardUtils
import di.InjectorHolder
import app.torridex.TorriDexViewModel
import app.cache2.CacheManager
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

class TorriDexFragment : Fragment() {

    /** Dependencies. */

    @Inject lateinit var vmFactory: TorriDexViewModel.Factory
    /**
     * Injection must run before ViewModelProviders.of, because vmFactory is lateinit and is only
     * set by inject(this); the first access to viewModel therefore performs both steps in that
     * order.
     */
    private val viewModel: TorriDexViewModel by lazy {
        InjectorHolder.get().component()
                .inject(this@TorriDexFragment)
        ViewModelProviders.of(this, vmFactory)
                .get(TorriDexViewModel::class.java)
    }

    /** UI fields. */

    private val errorColor = ContextCompat
        .getColor(context ?: ElnoRelApplication.getInstance(), R.color.bt_sign_out)
    private var errorView: TextView? = null
    private var expiresView: TextView? = null
    private val textColor = KeyboardUtils.themeColor(ElnoRelApplication.getInstance(),
        R.color.old_black, R.color.trick_black, R.color.trick_black_night)
    private var errorShown = false

    /** Whether the last validation found an error. */
    val isErrorShown: Boolean
        get() = errorShown

    companion object {
        fun newInstance(): TorriDexFragment {
            return TorriDexFragment()
        }
    }

    /**
     * Both checks can fail at once; each one turns the expiry text red and calls showError, so the
     * message from the later check is the one left on screen. Returns true only when neither check
     * failed.
     */
    private fun validate(): Boolean {
        clearErrors()
        var shouldShowError = false
        if (viewModel.isExpiryInPast()) {
            shouldShowError = true
            showError(getString(R.string.vk_error_please_select_expires_in_the_future))
            expiresView?.setTextColor(errorColor)
        }
        if (viewModel.isLengthOverYear()) {
            shouldShowError = true
            showError(getString(R.string.vk_error_active_on_length_is_year))
            expiresView?.setTextColor(errorColor)
        }
        // errorShown is set before updateCreateButton so that the activity sees this result if it
        // reads isErrorShown.
        errorShown = shouldShowError
        (activity as GenerateKeyActivity).updateCreateButton()
        if (!shouldShowError) {
            viewModel.resetValidation()
        }
        return !shouldShowError
    }

    /**
     * Returns the error label and the expiry text to their normal state, so a check that now
     * passes leaves no stale red text behind.
     */
    private fun clearErrors() {
        errorView?.visibility = View.GONE
        expiresView?.setTextColor(textColor)
    }

    private fun onExpiresClicked(v: View) {
        showDatePicker(v as TextView, viewModel.expiresCalendar())
    }

    /**
     * The calendar is passed on to onDateSet, so the picked date is written into it and then read
     * back by validate through the view model.
     */
    private fun showDatePicker(fieldView: TextView, mCalendar: Calendar) {
        activity?.let {
            val dialog = DatePickerDialog(it, DatePickerDialog.OnDateSetListener {
                datePicker, year, month, dayOfMonth ->
                onDateSet(mCalendar, fieldView, datePicker, year, month, dayOfMonth)
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH))
            val dp = dialog.datePicker
            // Allows no date before the current moment; the one-second margin keeps today
            // selectable.
            dp.minDate = System.currentTimeMillis() - 1000
            // Back presses and outside touches do not dismiss the picker.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    private fun onDateSet(calendar: Calendar, textView: TextView, datePicker: DatePicker,
                          year: Int, month: Int, dayOfMonth: Int) {
        // Only year, month and day are set; the calendar's time-of-day fields are left unchanged.
        calendar.set(year, month, dayOfMonth)
        // Argument 1 is used three times to give the abbreviated month name, the two-digit day and
        // the four-digit year, in the device locale.
        textView.text = String.format(Locale.getDefault(), "%1\$tb %1\$td, %1\$tY", calendar)
        validate()
    }

    /**
     * Messages are parsed as HTML, so string resources can carry markup. The API 24+ overload with
     * a mode flag is used where it exists, and the deprecated one-argument form is used on older
     * versions.
     */
    private fun showError(message: String) {
        errorView?.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            errorView?.text = Html.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            errorView?.text = Html.fromHtml(message)
        }
    }

    /**
     * Create a new key.
     */
    fun createKey(keyName: String, devicesList: List<BmxDevice>?) {
        // Nothing is sent while validation fails; validate has already shown the reason.
        if (!validate()) return
        val progress = ProgressDialog(activity)
        progress.setMessage(getString(R.string.generate_key_activity_generating_key) + "...")
        progress.setCancelable(false)
        progress.show()

        viewModel.createKey(keyName, devicesList, object : CreateTorriDexChainCallback {
            override fun onSuccess(key: TorriDexChain) {
                // Dismissing the dialog is skipped once the activity is gone or finishing.
                if (activity != null && !activity!!.isFinishing) {
                    progress.dismiss()
                }
                activity?.setResult(Activity.RESULT_OK)
                val currentActivity = activity ?: return
                val intent = Intent(currentActivity, KeyGeneratedActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // The key is rebuilt as a KeyChain with kind "one_time" so it can be cached and
                // looked up by id from KeyGeneratedActivity through the "key_chain" extra.
                val keyChain = KeyChain().apply {
                    id = key.id
                    kind = "one_time"
                    startsAt = key.startsAt
                    endsAt = key.endsAt
                    name = key.name
                    tenant = key.tenant
                    devices = key.devices
                }

                CacheManager.addKeyChain(keyChain)

                intent.putExtra("key_chain", keyChain.id)
                // If the activity became null after the earlier check, this call is silently
                // skipped.
                activity?.startActivityForResult(intent, 43)
            }

            override fun onError(t: Throwable) {
                activity?.let {
                    if (!isDetached && !it.isFinishing) {
                        progress.dismiss()
                        // A message containing "Tenant id is null" maps to the tenant-specific
                        // string; any other message, or a null one, falls back to
                        // internet_problems.
                        val errorString = t.message?.let { errorString ->
                            if (errorString.contains("Tenant id is null")) {
                                R.string.can_t_find_tenant_id
                            } else {
                                R.string.internet_problems
                            }
                        } ?: R.string.internet_problems
                        Toast.makeText(it, errorString, Toast.LENGTH_SHORT).show()
                    }

                    // The report is sent whenever the activity exists, even if the toast was
                    // skipped because the activity is finishing or the fragment is detached.
                    BugCounter.reportError(
                        it, "Cannot create a key, ${t.message}", BugCounter.CounterType.HTTP
                    )
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inside the click listener, it is the clicked view rather than the inflated root, and it
        // is passed to onExpiresClicked as a TextView.
        return inflater.inflate(R.layout.fragment_one_time_key, container, false).also {
            errorView = it?.findViewById(R.id.tv_error)
            expiresView = it?.findViewById(R.id.tv_expires)
            expiresView?.setOnClickListener {
                onExpiresClicked(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val mFirebaseAnalytics = ElnoRelApplication.getAnalytics()
        activity?.let {
            mFirebaseAnalytics.setCurrentScreen(it, "Create key type onetime", null)
        }
    }

    override fun onStart() {
        super.onStart()
        // The field is refilled and validated on every start, so an expiry that has fallen into
        // the past while the screen was in the background is flagged again.
        expiresView?.text = String.format(Locale.getDefault(), "%1\$tb %1\$td, %1\$tY",
            viewModel.expiresCalendar())
        validate()
    }
}
