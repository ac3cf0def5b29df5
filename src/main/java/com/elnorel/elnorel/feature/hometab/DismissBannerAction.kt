/*
 * Wraps the view model's dismissCurrentBanner call as a no-argument callback.
 */
package com.elnorel.elnorel.feature.hometab

class DismissBannerAction(
    private val receiver: HomeTabViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.dismissCurrentBanner()
    }
}
