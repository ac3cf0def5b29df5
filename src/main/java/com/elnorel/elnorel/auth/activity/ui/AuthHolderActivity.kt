/*
 * Hosts login and registration as two tabbed pager pages, but first asks the view model whether an
 * intro should show. onCreate starts that check, and every outcome ends in fillActivity, which
 * sets the layout, makes the EventBus call and builds the tabs. When the intro was launched,
 * fillActivity runs after a 700 ms delay. Event handlers later switch to the register page or
 * record a keyboard request.
 */
package com.elnorel.elnorel.auth.activity.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.e_2
import androidx.fragment.app.Fragment
import androidx.lifecycle.e0
import androidx.viewpager.widget.ViewPager
import com.elnorel.elnorel.AppService
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Callbacks
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ViewIds
import com.elnorel.elnorel.intro.ui.IntroActivity
import com.elnorel.elnorel.auth.KeyboardRequestEvent
import com.elnorel.elnorel.auth.RegisterEvent
import com.elnorel.elnorel.auth.activity.di.component.AuthComponentProvider
import com.elnorel.elnorel.auth.activity.viewmodel.AuthHolderViewModel
import com.elnorel.elnorel.auth.activity.viewmodel.AuthHolderViewModel.AuthViewModelFactory
import com.elnorel.elnorel.auth.login.ui.LoginFragment
import com.elnorel.elnorel.auth.register.ui.RegisterFragment
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.c as EventBus
import org.greenrobot.eventbus.Subscribe

class AuthHolderActivity : e_2() {
    /**
     * Must be set before viewModel is first read, and the lazy block injects it just before use.
     */
    lateinit var vmFactory: AuthViewModelFactory
    /**
     * Set only by onRequestKeyBoard and never reset in this class.
     */
    var isKeyboardRequested: Boolean = false
        private set
    private val viewModel by lazy {
        AuthComponentProvider.getInstance().getComponent().inject(this@AuthHolderActivity)
        e0.d(this@AuthHolderActivity, vmFactory).a(AuthHolderViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showIntroIfNeeded()
        Logger.info("AuthActivity/OnCreate:")
        stopService(Intent(Intent.ACTION_MAIN).setClass(this@AuthHolderActivity, AppService::class.java))
    }

    override fun onDestroy() {
        // Counterpart of the EventBus call in fillActivity, and it runs even when fillActivity
        // never did, for example when the activity is destroyed during the delay.
        EventBus.c().q(this@AuthHolderActivity)
        super.onDestroy()
    }

    private fun fillActivity() {
        Logger.info("AuthActivity/fillActivity:")
        // The layout must exist before setupTabs, which looks up the tab layout and the pager by
        // id.
        setContentView(R.layout.auth_activity)

        EventBus.c().o(this@AuthHolderActivity)
        setupTabs()

    }

    private fun setupTabs() {
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        var tab = tabLayout.x()
        tab.q(getString(R.string.login_activity_login_tab_title))
        tabLayout.d(tab)
        tab = tabLayout.x()
        tab.q(getString(R.string.login_activity_register_tab_title))
        tabLayout.d(tab)
        // Fragment order fixes the page numbers: login is page 0 and register is page 1, which
        // onShowRegisterTab relies on.
        val fragments = ArrayList<Fragment>()
        val fragmentLogin = LoginFragment()
        // The URI in the launching intent's data goes to the login fragment and may be null.
        fragmentLogin.setUri(intent.data)
        fragments.add(fragmentLogin)
        fragments.add(RegisterFragment())
        val viewPager = findViewById<ViewPager>(ViewIds.view_pager)
        // Without the pager no adapter is set, and the later calls on it are skipped by safe
        // calls.
        if (viewPager != null) {
            val pagerAdapter = AuthPagerAdapter(o(), fragments)
            viewPager.setAdapter(pagerAdapter)
        }
        viewPager?.c(TabLayout.h_2(tabLayout))
        tabLayout.c(object : TabLayout.d_2 {
            override fun c(tab: TabLayout.g_2) {
                // Looks up the pager again on each call rather than capturing it, then moves it to
                // the item number that tab.f() returns.
                val viewPager = findViewById<ViewPager>(ViewIds.view_pager)
                viewPager?.setCurrentItem(tab.f())
            }

            override fun a(tab: TabLayout.g_2) {}

            override fun b(tab: TabLayout.g_2) {}

        })
    }

    override fun onResume() {
        super.onResume()
        ElnoRelApplication.getAnalytics().setCurrentScreen(this@AuthHolderActivity, "Login screen", null)
    }

    private fun showIntroIfNeeded() {
        // Skips the check when the intent carries disable_intro as true, and a missing extra
        // counts as false.
        if (!intent.getBooleanExtra("disable_intro", false)) {
            viewModel.isIntroNeeded(object : Callbacks.ResultCallback {
                fun handleIntroNeeded(result: Boolean) {
                    Logger.info("AuthActivity/isIntroNeeded:", result)
                    if (result) {
                        val intent = Intent(this@AuthHolderActivity, IntroActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                        startActivity(intent)
                        // The 700 ms wait follows the intro launch, and the isDestroyed check
                        // keeps fillActivity from running on a destroyed activity.
                        Handler().postDelayed({
                            if (!isDestroyed) fillActivity()

                        }, 700)
                    } else {
                        fillActivity()
                    }
                }

                override fun onSuccess(result: Any) {
                    // The result is cast to Boolean, so a result of any other type throws here.
                    handleIntroNeeded(result as Boolean)
                }

                override fun onError(e: Throwable) {
                    // A failed check still fills the activity, so the login screen shows anyway.
                    fillActivity()
                    Logger.error("AuthActivity/isIntroNeeded:", "onError $e")
                }
            })
        } else {
            fillActivity()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRegisterTab(event: RegisterEvent?) {
        // Ignored while the activity is finishing; page 1 is the register fragment added in
        // setupTabs.
        if (!isFinishing) {
            (findViewById<View>(ViewIds.view_pager) as ViewPager?)?.currentItem = 1
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestKeyBoard(event: KeyboardRequestEvent?) {
        isKeyboardRequested = true
    }

}
