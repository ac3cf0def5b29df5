/*
 * Hosts either the integrations list or one integration's detail screen in R.id.root, and
 * isShowingDetails records which one is showing. showListMode and showDetailsMode set the up icon
 * and that flag together. From details, back and home both return to the list; from the list, they
 * close the activity. onCreate opens a detail screen directly when the "show_integration_settings"
 * extra names an Integration constant.
 */
package com.elnorel.elnorel.feature.legacy.integration.ui

import android.os.Bundle
import android.view.MenuItem
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId

/**
 * Provides a list of available integrations.
 */
class IntegrationListActivity : BaseActivity(ScreenId.VIEW_INTEGRATIONS) {

    private var isShowingDetails = false

    private fun showListFragment() {
        showListMode()

        supportFragmentManager.beginTransaction()
            .replace(R.id.root, IntegrationListFragment.newInstance())
            .commitAllowingStateLoss()
    }

    /**
     * Public because Integration.showDetails calls it after replacing the fragment.
     */
    fun showDetailsMode() {
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        isShowingDetails = true
    }

    private fun showListMode() {
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close)
        isShowingDetails = false
    }

    override fun onBackPressed() {
        if (isShowingDetails) {
            showListFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_integration)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val showIntegrationName = intent.getStringExtra("show_integration_settings")

        // List mode is set first, so that showDetails below can switch the activity to details
        // mode afterwards.
        showListMode()

        if (showIntegrationName.isNullOrBlank()) {
            // On recreation the fragment manager restores the existing fragment, so the list is
            // only added on a fresh start.
            if (savedInstanceState == null) {
                showListFragment()
            }
        } else {
            // valueOf needs the exact constant name, such as "SALTO_KS"; any other non-blank value
            // throws IllegalArgumentException.
            with(Integration.valueOf(showIntegrationName)) {
                showDetails(this@IntegrationListActivity)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (isShowingDetails) {
                    showListFragment()
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
