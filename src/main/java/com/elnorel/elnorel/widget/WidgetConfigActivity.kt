/*
 * Configures a home-screen widget. It reads the widget id from the launching intent and closes if
 * there is none; otherwise it sets a cancelled result carrying that id, so backing out cancels
 * placement. A signed-out user is sent to the sign-in screen. A user with several units gets a
 * unit picker fragment, and a user with one unit goes straight to the panel picker for that unit.
 * The widget id and the result intent live in the companion object, so they can be reached without
 * this instance.
 */
package com.elnorel.elnorel.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.auth.activity.ui.AuthHolderActivity

class WidgetConfigActivity : BaseActivity() {

    companion object {
        /**
         * Zero until an intent supplies an id; kept in the companion across instances.
         */
        var appWidgetId: Int = 0
        /**
         * Must be assigned before it is read; onCreate assigns it before setting either result.
         */
        lateinit var resultValue: Intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get the widget ID from the Intent that launched this Activity
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        // If we weren't launched with an appWidgetId, we can't configure a widget.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val user: User? = User.getUser()
        if (user == null) {
            Toast.makeText(this, getString(R.string.widget_config_activity_please_sign_in), Toast.LENGTH_LONG).show()
            resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            setResult(RESULT_CANCELED, resultValue)
            finish()
            // NEW_TASK plus CLEAR_TOP brings up the sign-in screen, clearing any activities above
            // an existing instance of it.
            val authIntent = Intent(this, AuthHolderActivity::class.java)
            authIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(authIntent)
            return
        }
        // Set the RESULT_CANCELED result initially, so the user can press
        // the Back button to cancel.
        resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_CANCELED, resultValue)
        setContentView(R.layout.widget_config)

        val units: List<Unit>? = User.getUser()?.units
        // A user with no units has nothing to pick, so the screen closes with the cancelled result
        // already set.
        if (units == null || units.isEmpty()) {
            Toast.makeText(this, getString(R.string.widget_config_activity_please_sign_in), Toast.LENGTH_LONG).show()
            finish()
            return
        }
        if (units.size > 1) {
            val transaction = supportFragmentManager.beginTransaction()
            val selectUnitFragment: Fragment = SelectUnitFragment()
            transaction.add(R.id.fragment_container, selectUnitFragment)
            transaction.commit()
        } else {
            val args = Bundle()
            // With exactly one unit the choice is skipped: that unit's id goes under chosen_unit
            // to the panel picker, which is tagged SelectPanelFragment.
            args.putString("chosen_unit", units[0].id)
            val selectUnitFragment: Fragment = SelectPanelFragment()
            selectUnitFragment.arguments = args
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, selectUnitFragment, "SelectPanelFragment")
            transaction.commit()
        }
    }
}
