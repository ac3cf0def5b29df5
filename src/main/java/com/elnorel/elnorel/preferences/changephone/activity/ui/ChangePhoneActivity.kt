/*
 * A phone-change screen that holds two fragments, phone entry and OTP, and shows one while hiding
 * the other based on the view model's showOtp LiveData. showBackButton swaps the up icon between
 * back and close. The up button steps backwards through these states before finishing.
 */
package com.elnorel.elnorel.preferences.changephone.activity.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ViewIds
import com.elnorel.elnorel.preferences.changephone.activity.di.PreferenceComponentProvider
import com.elnorel.elnorel.preferences.changephone.activity.viewmodel.ChangePhoneViewModel
import com.elnorel.elnorel.preferences.changephone.activity.viewmodel.factory.ChangePhoneActivityViewModelFactory
import javax.inject.Inject

class ChangePhoneActivity : BaseActivity() {

    @Inject
    lateinit var vmFactory: ChangePhoneActivityViewModelFactory

    /**
     * Injection happens inside this lazy block, so vmFactory is set only on first access to
     * viewModel. Touching vmFactory earlier would throw because it is lateinit.
     */
    private val viewModel: ChangePhoneViewModel by lazy {
        PreferenceComponentProvider.getInstance().getComponent().inject(this)
        ViewModelProvider(this, vmFactory).get(ChangePhoneViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_phone_number_activity)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }

        //show change phone fragment as default screen
        showChangePhoneFragment()

        // A null or false value shows the phone fragment. An already-set value is delivered as
        // soon as the activity starts, so a recreated activity returns to the OTP screen if it was
        // showing.
        viewModel.showOtp.observe(this, Observer { showOtp ->
            if (showOtp == true) {
                showOtpFragment()
            } else {
                showChangePhoneFragment()
            }
        })

        viewModel.showBackButton.observe(this, Observer { showBackButton ->
            if (showBackButton == true) {
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
            } else {
                supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                when {
                    // Order matters. With showOtp true, a first press sets it to false and the
                    // observer switches back to the phone fragment. A later press clears
                    // showBackButton if it is set, and only a press with both false finishes the
                    // activity.
                    viewModel.showOtp.value == true -> {
                        viewModel.showOtp.value = false
                    }
                    viewModel.showBackButton.value == true -> {
                        viewModel.showBackButton.value = false
                    }
                    else -> finish()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Preference Change Phone", null)
    }

    private fun showChangePhoneFragment() {
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close)
        supportFragmentManager.beginTransaction().run {
            // The `!!` calls require fragments registered under both ids. Otherwise this throws a
            // NullPointerException.
            show(supportFragmentManager.findFragmentById(ViewIds.fragment_change_phone)!!)
            hide(supportFragmentManager.findFragmentById(ViewIds.fragment_otp)!!)
            commit()
        }
    }

    private fun showOtpFragment() {
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportFragmentManager.beginTransaction().run {
            show(supportFragmentManager.findFragmentById(ViewIds.fragment_otp)!!)
            hide(supportFragmentManager.findFragmentById(ViewIds.fragment_change_phone)!!)
            commit()
        }
    }
}
