/*
 * Creates a delivery pass for the current tenant behind a loading dialog and opens
 * DeliveryPassActivity with the result. The repository is built synchronously from the
 * application's component holder. A main-thread coroutine then shows the dialog, fetches the key
 * chain on the IO dispatcher and starts the activity. A missing tenant or an IOException becomes a
 * toast, any other exception is only logged, and the finally block dismisses the dialog.
 */
package com.elnorel.elnorel.legacy.keys.deliverypass.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.StringRes
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.widgets.LoadingDialog
import di.DeliveryPassComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

object DeliveryPassUiUtil {

    /**
     * Method to generate VK (DP) with a loader screen
     */
    fun createDeliveryPass(context: Context) {

        val componentHolder = ElnoRelApplication.instance.componentHolder
        // When the holder is null the repository is null, so the IO block yields a null key chain
        // and the activity still starts with a null extra.
        val deliveryPassRepository = if (componentHolder != null) {
            DeliveryPassComponent.builder()
                    .create(componentHolder.logger, componentHolder.scope, componentHolder.apiClient)
                    .repository()
        } else null

        GlobalScope.launch(Dispatchers.Main) {

            val progressDialog = LoadingDialog.create(context, R.string.delivery_pass_ui_util_generation_key)
            // Only a live Activity gets the dialog; an application context or a finishing activity
            // skips it.
            if(context is Activity && !context.isFinishing) {
                progressDialog.show()
            }

            try {
                val keyChain = withContext(Dispatchers.IO) {
                    // A missing tenant id throws inside withContext, and the exception reaches the
                    // surrounding try, which shows the tenant toast.
                    deliveryPassRepository?.let { repository ->
                        val tenantId = User.tenantId ?: throw IllegalArgumentException("TenantId is null")
                        repository.getKeyChain(tenantId.toLong())
                    }
                }

                val intent = Intent(context, DeliveryPassActivity::class.java)
                intent.putExtra("extra_delivery_pass", keyChain)
                intent.putExtra("extra_switch_to_visitor_access_tab", true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                context.startActivity(intent)
            } catch (e: IllegalArgumentException) {
                showToast(context, R.string.can_t_find_tenant_id)
            } catch (e: IOException) {
                showToast(context, R.string.internet_problems)
            } catch (e: Exception) {
                Logger2.d("DeliveryPassUiUtil:", "Exception: ", e.message)
            } finally {
                // Runs even when the dialog was never shown because the context was not a live
                // Activity, but not once its activity window is destroyed.
                if (!(context is Activity && context.isDestroyed)) progressDialog.dismiss()
            }

        }
    }

    private fun showToast(context: Context, @StringRes message: Int) {
        // Non-Activity contexts and finishing activities get no toast, so failures there produce
        // no visible message.
        if(context is Activity && !context.isFinishing) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

}
