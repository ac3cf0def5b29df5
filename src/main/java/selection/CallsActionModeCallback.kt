/*
 * Drives the contextual action bar for selecting calls: it shows a delete action and tints the
 * status bar while active. It reaches the rest of the screen only through EventBus events. Call
 * saveStatusBarColor before starting the action mode so the color restored on exit is the one
 * shown before.
 */
package selection

import android.view.Menu
import android.view.MenuItem
import android.view.Window
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.calls.DoorRemovedEvent
import app.calls.SelectionClearEvent
import app.calls.StatusBarColorEvent
import org.greenrobot.eventbus.EventBus
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R

class CallsActionModeCallback : ActionMode.Callback {
    /**
     * Starts at 0, which is the value posted on destroy if saveStatusBarColor was never called.
     */
    private var savedStatusBarColor = 0

    fun saveStatusBarColor(activity: FragmentActivity) {
        // With no window, this returns early and keeps the previously saved value.
        val window: Window = activity.window ?: return
        savedStatusBarColor = window.statusBarColor
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.getMenuInflater().inflate(R.menu.menu_main_calls_delete, menu)
        // Subscribers apply the tint; this callback never sets the window color itself.
        EventBus.getDefault().post(
            StatusBarColorEvent(
                ContextCompat.getColor(
                    ElnoRelApplication.getInstance(),
                    R.color._843237
                )
            )
        )
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Forces the delete item into the bar instead of the overflow menu.
        menu.findItem(R.id.action_delete)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.getItemId()) {
            // The actual deletion is left to DoorRemovedEvent subscribers. Both branches return
            // false, so the click is reported as not handled.
            R.id.action_delete -> {
                EventBus.getDefault().post(DoorRemovedEvent())
                return false
            }

            else -> return false
        }
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // The saved color is restored first, and subscribers are then told to clear the selection.
        EventBus.getDefault().post(StatusBarColorEvent(savedStatusBarColor))
        EventBus.getDefault().post(SelectionClearEvent())
    }
}
