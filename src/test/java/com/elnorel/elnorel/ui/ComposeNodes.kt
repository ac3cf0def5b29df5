package com.elnorel.elnorel.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString

/** What a Compose screen in an activity shows, read from its semantics (no Compose test library here). */
object ComposeNodes {
    private fun root(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    private fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flatten(it) }

    fun all(activity: Activity): List<SemanticsNode> = all(activity.window.decorView)

    /** The nodes under [view], e.g. a dialog's window's decor view. */
    fun all(view: View): List<SemanticsNode> =
        flatten(root(view)!!.semanticsOwner.unmergedRootSemanticsNode)

    fun text(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    fun texts(activity: Activity): List<String> = all(activity).mapNotNull { text(it) }

    /** Clicks the clickable node that holds [label] (the [index]th of them). */
    fun click(activity: Activity, label: String) = click(activity.window.decorView, label)

    fun click(view: View, label: String, index: Int = 0) {
        clickable(view, label, index).config[SemanticsActions.OnClick].action!!.invoke()
    }

    fun clickable(view: View, label: String, index: Int = 0): SemanticsNode = all(view).filter { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null && flatten(n).any { text(it) == label }
    }[index]

    /** Types [text] into the [index]th text field under [view], as the keyboard does. */
    fun type(view: View, index: Int, text: String) {
        all(view).filter { it.config.getOrNull(SemanticsProperties.EditableText) != null }[index]
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }
}
