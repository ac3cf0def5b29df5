/*
 * Shows the visitor pass rename notice as a fragment: it logs the screen view, returns a
 * ComposeView whose themed content is VisitorPassRenameScreen, and leaves when Continue pops the
 * back stack.
 */
package com.elnorel.elnorel.ui.obtaria

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.elnorel.elnorel.ui.compose.theme.ComposeTheme
import com.elnorel.elnorel.utils.logFragmentScreen

class VisitorPassRenameFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        logFragmentScreen("Visitor Pass rename")
        val context = requireContext()
        return ComposeView(context).apply {
            setContent {
                ComposeTheme {
                    // Continue pops the top entry of the activity's fragment back stack; if that
                    // stack is empty nothing is popped and the screen stays.
                    VisitorPassRenameScreen(onClickContinue = {
                        requireActivity().supportFragmentManager.popBackStack()
                    })
                }
            }
        }
    }
}
