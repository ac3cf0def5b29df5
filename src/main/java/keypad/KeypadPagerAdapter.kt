/*
 * Feeds a four-page pager with the keypad onboarding steps, resuming only the visible page.
 * Fragments are created once with the adapter and returned by position.
 */
package keypad

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.onboarding.keypad.Step1Fragment
import com.elnorel.elnorel.feature.onboarding.keypad.Step2Fragment
import com.elnorel.elnorel.feature.onboarding.keypad.Step3Fragment
import com.elnorel.elnorel.feature.onboarding.keypad.Step4Fragment

class KeypadPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * getItem returns these same instances on every call rather than new ones.
     */
    private val steps = arrayListOf<BaseFragment>(Step1Fragment(), Step2Fragment(), Step3Fragment(), Step4Fragment())

    override fun getCount(): Int {
        return steps.size
    }

    override fun getItem(position: Int): Fragment {
        return steps[position]
    }
}
