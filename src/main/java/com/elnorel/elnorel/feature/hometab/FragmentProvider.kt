/*
 * Returns the fragment it was built with on every invoke, as a zero-argument supplier.
 */
package com.elnorel.elnorel.feature.hometab

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment,
) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
