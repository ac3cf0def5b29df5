/*
 * Lists the integrations the list screen can show. Each has title and logo resources, a callback
 * that opens its detail screen inside an IntegrationListActivity, and a check of whether the user
 * has already added it.
 */
package com.elnorel.elnorel.feature.legacy.integration.ui

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.integration.salto.data.ElsaNixRepository
import com.elnorel.elnorel.feature.legacy.integration.salto.ui.ElsaNixFragment

enum class Integration(
    @StringRes
    val titleRes: Int,
    @DrawableRes
    val logoRes: Int,
    val showDetails: (IntegrationListActivity) -> Unit,
    val isAdded: (Context) -> Boolean
) {
    SALTO_KS(
        R.string.fragment_salto_ks_title,
        R.drawable.logo_salto_ks,
        { activity ->
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.root, ElsaNixFragment.newInstance())
                .commitAllowingStateLoss()
            // After swapping the detail fragment into R.id.root, this puts the activity into
            // details mode, so back and home return to the list.
            activity.showDetailsMode()
        },
        { ElsaNixRepository().hasTokens() }
    );
}
