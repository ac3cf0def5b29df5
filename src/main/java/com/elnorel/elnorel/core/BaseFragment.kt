package com.elnorel.elnorel.core

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsTracker
import org.koin.android.ext.android.getKoinScope
import com.elnorel.elnorel.model.domain.analytics.ScreenId

/**
 * Base fragment class providing common functionality for fragments within the application.
 * This class sets up screen tracking.
 *
 * @param screenId The unique identifier for the screen, used for analytics tracking.
 */
open class BaseFragment(
    private val screenId: ScreenId?,
) : Fragment() {

    /**
     * Resolved from the Koin scope only on first use, so fragments with a null screenId never look
     * up the tracker.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    private val tracker: Lazy<AnalyticsTracker> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    /**
     * Called when the fragment is first created. Tracks the screen view.
     *
     * @param savedInstanceState If the fragment is being re-initialized after previously being shut down,
     * this Bundle contains the data it most recently supplied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate, so a view is recorded once per fragment instance, not each time its
        // view is rebuilt from the back stack.
        screenId?.let {
            tracker.value.trackScreen(screenId = screenId, screenClazz = this::class.java)
        }
    }
}
