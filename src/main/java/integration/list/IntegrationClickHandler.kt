/*
 * Turns a clicked integration into its ordinal number and passes only that number to the supplied
 * listener.
 */
package integration.list

import com.elnorel.elnorel.feature.legacy.integration.ui.Integration

class IntegrationClickHandler(private val clickListener: (Int) -> Unit) {

    fun onIntegrationClicked(integration: Integration) {
        clickListener(integration.ordinal)
    }
}
