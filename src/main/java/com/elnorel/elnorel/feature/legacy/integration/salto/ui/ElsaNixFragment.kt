/*
 * Builds its whole view in Compose: a title, a description and one button whose label and action
 * follow a connected flag taken from the repository's stored tokens. A tap while connected clears
 * the tokens, sets the flag to false and posts an integration notice on the default EventBus. A
 * tap while not connected only opens the sign-in address in a viewing activity and leaves the flag
 * as it was.
 */
package com.elnorel.elnorel.feature.legacy.integration.salto.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import app.integration.IntegrationHolder
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.integration.salto.data.ElsaNixRepository
import com.elnorel.elnorel.feature.legacy.integration.ui.Integration
import org.greenrobot.eventbus.EventBus

/**
 * The Salto KS entry of the integrations list: whether the user's Salto KS account is connected on
 * this device. Connecting opens the Salto KS sign-in page; removing drops the stored tokens, and the
 * list (it listens for [IntegrationHolder]) shows the entry as not added again.
 */
class ElsaNixFragment : Fragment() {

    /**
     * Lazy, so the repository is only built when the content first reads it.
     */
    private val repository by lazy { ElsaNixRepository() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setContent {
                // remember reads the tokens once, when the content first composes; after that only
                // the remove branch below changes the flag.
                var connected by remember { mutableStateOf(repository.hasTokens()) }
                Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Text(stringResource(R.string.fragment_salto_ks_title))
                    Text(stringResource(R.string.my_acess_elsanix_account_connect_description))
                    Button(onClick = {
                        if (connected) {
                            // The tokens are cleared before the notice is posted, so anything that
                            // reacts to it and asks the repository finds none.
                            repository.disconnect()
                            connected = false
                            EventBus.getDefault().post(IntegrationHolder(Integration.SALTO_KS))
                        } else {
                            // The flag stays false here, because the sign-in happens outside this
                            // screen.
                            startActivity(Intent(Intent.ACTION_VIEW, repository.signInUri()))
                        }
                    }) {
                        // The label follows the flag: remove when connected, connect otherwise.
                        Text(
                            stringResource(
                                if (connected) R.string.my_acess_elsanix_account_remove_account
                                else R.string.my_acess_elsanix_account_connect_account
                            )
                        )
                    }
                }
            }
        }

    companion object {
        /**
         * Takes no arguments, because the fragment reads all its state from the repository.
         */
        fun newInstance() = ElsaNixFragment()
    }
}
