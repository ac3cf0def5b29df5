/*
 * Turns each result of a door-open request into a short toast posted to the main looper, then
 * reports the request through PanelWidget.trackWidgetEvent; success and failure are tracked under
 * the same event name.
 */
package com.elnorel.elnorel.legacy.home_screen_app_widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.elnorel.elnorel.R

import kotlinx.coroutines.flow.FlowCollector

internal class OpenDoorCollector(
  private val context: Context?,
  private val widget: PanelWidget
) : FlowCollector<Result<Unit>> {
  override suspend fun emit(value: Result<Unit>) {
    val txtSuccessMessage = context?.getString(R.string.panel_widget_door_opened)
    val txtFailMessage = context?.getString(R.string.common_something_wrong)
    val message = when {
      value.isSuccess -> txtSuccessMessage
      else -> txtFailMessage
    }
    Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    widget.trackWidgetEvent("widget_open_door")
  }
}
