/*
 * Extension-style binding adapters that show an Integration's title and logo from the resource ids
 * it carries, called on the receiving view itself.
 */
package app.binding.adapters

import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.elnorel.elnorel.feature.legacy.integration.ui.Integration

object IntegrationBindings {

    @JvmStatic
    @BindingAdapter("integrationTitle")
    fun TextView.setIntegrationTitle(integration: Integration) {
        // getText returns a CharSequence, so any styling in the string resource is kept.
        text = context.resources.getText(integration.titleRes)
    }

    @JvmStatic
    @BindingAdapter("integrationLogo")
    fun ImageView.setIntegrationLogo(integration: Integration) {
        setImageResource(integration.logoRes)
    }
}
