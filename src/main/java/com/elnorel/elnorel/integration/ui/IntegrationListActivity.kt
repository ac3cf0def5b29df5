/*
 * Hosts the integrations screens in one container and switches between a root list fragment and
 * detail screens. The backIconShown flag records which one is showing: showCloseIcon clears it
 * when the list is put back, and showBackIcon sets it for a detail. The back button and the
 * toolbar home button both read the flag, either returning to the list or leaving the activity.
 */
package com.elnorel.elnorel.integration.ui

import android.os.Bundle
import android.view.MenuItem
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.R

class IntegrationListActivity:BaseActivity() {

    private fun showCloseIcon() {
        val actionBar = supportActionBar
        actionBar?.setHomeAsUpIndicator(R.drawable.icon_close)
        backIconShown = false
    }

    private fun showRootFragment() {
        showCloseIcon()
        supportFragmentManager.beginTransaction()
            .replace(R.id.root, IntegrationListFragment.newInstance())
            .commit()
    }

    private var backIconShown: Boolean = false

    fun showBackIcon() {
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        backIconShown = true
    }

    override fun onBackPressed() {
        if (backIconShown) {
            showRootFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integration)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing or blank extra opens the list; any other value must be the exact name of an
        // IntegrationScreen constant, because valueOf throws IllegalArgumentException for anything
        // else.
        val titleId = intent.getStringExtra("show_integration_settings")
        if (titleId.isNullOrBlank()) {
            showRootFragment()
        } else {
            IntegrationScreen.valueOf(titleId).showDetails.invoke(this)
        }

        showCloseIcon()
    }

    /**
     * Mirrors onBackPressed but leaves through finish(); returning true marks the home press as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (backIconShown) {
                showRootFragment()
            } else {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        trackScreen("view_integrations")
    }
}
