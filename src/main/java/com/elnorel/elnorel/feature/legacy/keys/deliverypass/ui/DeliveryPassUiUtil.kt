/*
 * Creates a delivery pass for the current tenant and opens it in DeliveryPassActivity. The tenant
 * id is reduced to digits and sent to DeliveryPassService.createChain on the IO dispatcher, while
 * a loading dialog runs on the main thread. The resulting key chain goes to the new activity as
 * "extra_delivery_pass", along with a flag to open the visitor access tab. Failures are logged and
 * reported, and the dialog is dismissed on every path.
 */
package com.elnorel.elnorel.feature.legacy.keys.deliverypass.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.StringRes
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxTenant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import account.terms.DeliveryPassService
import app.support.Logger2
import app.support.TenantHolder
import analytics.events.ErrorUtils
import analytics.events.StringUtils
import app.ui.widgets.LoadingDialog

object DeliveryPassUiUtil {

    /**
     * Any Context that is not an Activity, such as an application context, gets no toast, and
     * neither does a finishing activity.
     */
    private fun showToastIfActive(context: Context, @StringRes messageRes: Int) {
        if (context is Activity && !context.isFinishing) {
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
        }
    }

    fun createDeliveryPass(context: Context) {
        val currentTenant: BmxTenant? = TenantHolder.getCurrentTenant()
        // With no tenant, nothing is launched: the caller only gets the log entry and, if it is an
        // active activity, a toast.
        if (currentTenant == null) {
            Logger2.error(LOG_TAG, "Cannot create a Deliver Pass, Tenant is null!")
            showToastIfActive(context, R.string.can_t_find_tenant_id)
            return
        }

        val tenantId = StringUtils.digitsOnly(currentTenant.id)
        val service: DeliveryPassService =
            KoinJavaComponent.get(DeliveryPassService::class.java)

        // The coroutine runs in GlobalScope, so it is not tied to the caller's lifecycle and may
        // finish after the activity has gone; the finishing and destroyed checks around the dialog
        // exist for that reason.
        GlobalScope.launch(Dispatchers.Main) {
            var loadingDialog: Dialog =
                LoadingDialog.create(
                    context,
                    R.string.delivery_pass_ui_util_generation_key
                )
            if (context is Activity && !context.isFinishing) {
                loadingDialog.show()
            }
            try {
                // tenantId.toLong() runs inside this block, so a digit string that does not parse
                // as a Long throws here and is caught below like a service failure.
                val keyChain = withContext(Dispatchers.IO) {
                    service.createChain(tenantId.toLong())
                }

                // Start the new pass activity
                val intent = Intent(context, DeliveryPassActivity::class.java)
                intent.putExtra("extra_delivery_pass", keyChain)
                intent.putExtra("extra_switch_to_visitor_access_tab", true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                context.startActivity(intent)
            } catch (e: Exception) {
                // Every Exception from creating or parsing the chain, or from startActivity, ends
                // here, and no new screen is opened.
                Logger2.error(LOG_TAG + ":", "Exception: ", e.message)
                ErrorUtils.reportError(e, "Failed to create Delivery Pass")
            } finally {
                // This runs on success and failure alike, so the dialog is dismissed even when it
                // was never shown, but not once its activity window is destroyed.
                if (!(context is Activity && context.isDestroyed)) {
                    loadingDialog.dismiss()
                }
            }
        }
    }

    private const val LOG_TAG: String = "DeliveryPassUiUtil"
}
