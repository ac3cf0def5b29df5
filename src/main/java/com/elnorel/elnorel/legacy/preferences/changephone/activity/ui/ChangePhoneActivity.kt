/*
 * Runs the change-phone screen by switching between two fragments and turning the toolbar home
 * button into a small back stack held in the view model. The editState LiveData picks which
 * fragment is visible and sets the icon to match. backIconState only swaps the home icon between
 * back and close. Pressing home first clears editState, then backIconState, and finishes the
 * activity only when neither is true.
 */
package com.elnorel.elnorel.legacy.preferences.changephone.activity.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProviders
import ids.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.utils.AnalyticsTracker2
import di.AmenitiesRepository
import javax.inject.Inject
import viewmodel.ChangePhoneSharedViewModel

@StabilityInferred(parameters = 0)
class ChangePhoneActivity : BaseActivity() {

    /**
     * Set by the inject call inside the viewModel lazy block, so it is filled only on first access
     * to viewModel and must not be read before that.
     */
    @Inject lateinit var vmFactory: ChangePhoneSharedViewModel.ViewModelFactory

    /**
     * Injection has to run before ViewModelProviders reads vmFactory, which is why both steps sit
     * in this lazy block; the view model is scoped to this activity.
     */
    private val viewModel: ChangePhoneSharedViewModel by lazy {
        AmenitiesRepository.get().component().inject(this)
        ViewModelProviders.of(this, vmFactory)[ChangePhoneSharedViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.change_phone_number_activity)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.icon_close)
        }

        // Sets the close state before the observers attach, so a null editState and a false one
        // end in the same state.
        showCloseState()

        viewModel.editState.observe(this) { isEditState ->
            if (isEditState == true) {
                showBackState()
            } else {
                showCloseState()
            }
        }

        // Changes only the icon; which fragment is visible is left to the editState observer.
        viewModel.backIconState.observe(this) { isInTermsState ->
            if (isInTermsState == true) {
                supportActionBar?.let {
                    it.setHomeAsUpIndicator(R.drawable.ic_back)
                }
            } else {
                supportActionBar?.let {
                    it.setHomeAsUpIndicator(R.drawable.icon_close)
                }
            }
        }

        AnalyticsTracker2.trackScreen(this, "Change Phone Number")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Example: with editState and backIconState both true, the first tap clears
                // editState, the second clears backIconState, and the third finishes; postValue
                // delivers later on the main thread, so a very quick second tap can still read the
                // old value.
                if (viewModel.editState.value == true) {
                    viewModel.editState.postValue(false)
                } else if (viewModel.backIconState.value == true) {
                    viewModel.backIconState.postValue(false)
                } else {
                    finish()
                }
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showCloseState() {
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.icon_close)
        }

        // Both fragments stay attached and only their visibility changes, so each keeps its state
        // across switches.
        supportFragmentManager.beginTransaction()
            .show(supportFragmentManager.findFragmentById(ViewIds.closeStateFragment)!!)
            .hide(supportFragmentManager.findFragmentById(ViewIds.backStateFragment)!!)
            .commit()
    }

    private fun showBackState() {
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.ic_back)
        }

        supportFragmentManager.beginTransaction()
            .show(supportFragmentManager.findFragmentById(ViewIds.backStateFragment)!!)
            .hide(supportFragmentManager.findFragmentById(ViewIds.closeStateFragment)!!)
            .commit()
    }
}
