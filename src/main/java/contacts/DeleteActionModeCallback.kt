/*
 * Runs a contextual action bar for deleting. It inflates the delete menu and changes the status
 * bar color while the mode is open. On close it tells the listener, refreshes the keys fragment
 * and restores the saved color. The TabActivity steps run only when the context is a TabActivity.
 */
package contacts

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.activities.TabActivity

class DeleteActionModeCallback(
    private val context: Context,
    private val listener: ActionModeListener?
) : ActionMode.Callback {
    /**
     * Set in onCreateActionMode and restored in onDestroyActionMode, both only for a TabActivity
     * context; otherwise it stays 0 and is unused.
     */
    private var savedStatusBarColor = 0
    override fun onActionItemClicked(
        mode: ActionMode,
        item: MenuItem
    ): Boolean {
        if (item.itemId == R.id.action_delete) {
            (context as? TabActivity)?.closeVirtualKeysDetail()
        }
        // Returning false reports the click as not handled, even after the detail view is closed.
        return false
    }

    override fun onCreateActionMode(
        mode: ActionMode,
        menu: Menu
    ): Boolean {
        mode.menuInflater.inflate(R.menu.menu_main_calls_delete, menu)
        if (context is TabActivity) {
            val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_trash, context.theme)
            drawable?.setTint(ContextCompat.getColor(context, R.color.ic_delete_trash_can))
            savedStatusBarColor = context.window.statusBarColor
            context.window.statusBarColor = ContextCompat.getColor(context, R.color._843237)
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        listener?.onActionModeDestroyed()
        if (context is TabActivity) {
            context.refreshVirtualKeysFragment()
            context.window.statusBarColor = savedStatusBarColor
        }
    }

    override fun onPrepareActionMode(
        mode: ActionMode,
        menu: Menu
    ): Boolean {
        // Keeps the delete item in the bar rather than in the overflow menu.
        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }
}
