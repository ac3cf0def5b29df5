/*
 * Shows the integration list and its detail views in one container, with detailShown recording
 * whether a detail view is up. While it is set, both the back button and the toolbar's home button
 * return to the list. Otherwise back goes to the default handling and home finishes the activity.
 * showBackIndicator is public so that code outside this class can mark a detail as shown.
 */
package com.elnorel.elnorel.legacy.integration.ui

import android.os.Bundle
import android.view.MenuItem
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.BaseActivity

class IntegrationListActivity : BaseActivity() {
    /**
     * Cleared by showCloseIndicator and set by showBackIndicator; it decides whether back or home
     * returns to the list or leaves.
     */
    private var detailShown: Boolean = false

    companion object

    private fun showCloseIndicator() {
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close)
        detailShown = false
    }

    private fun showListFragment() {
        showCloseIndicator()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.root, IntegrationListFragment.newInstance())
            .commitAllowingStateLoss()
    }

    fun showBackIndicator() {
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        detailShown = true
    }

    override fun onBackPressed() {
        if (detailShown) {
            showListFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integration)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A non-blank extra must exactly match the name of an Integration constant, because
        // valueOf throws for any other value.
        intent.getStringExtra("show_integration_settings").let { item ->
            if (!item.isNullOrBlank()) {
                val integration = Integration.valueOf(item)
                integration.showDetails(this)
            } else {
                showListFragment()
            }
        }

        // Runs after either branch, so onCreate always ends with the close icon set and
        // detailShown false.
        showCloseIndicator()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (detailShown) {
                showListFragment()
            } else {
                finish()
            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        logEvent("view_integrations")
    }
}
