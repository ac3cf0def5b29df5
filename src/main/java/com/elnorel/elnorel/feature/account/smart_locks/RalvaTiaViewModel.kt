package com.elnorel.elnorel.feature.account.smart_locks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.salto.auth.ElsaNixManager
import app.support.TenantStore
import com.elnorel.elnorel.domain.model.PartnersIntegration
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ralvatia.RalvaTiaState
import ralvatia.SmartLockItemState

/**
 * The smart locks screen: the smart-lock integrations of the tenant's building, each connected or
 * not on this device. A row's tap opens the connect sheet (OpenSmartLock) or the removal sheet
 * (DeleteSmartLock) as the dialog state; confirming a connection sends OpenSmartLock on
 * [eventFlow] (the screen starts the lock account's sign-in), removing one drops the account and
 * sends CloseSmartLock.
 */
class RalvaTiaViewModel(
    private val elsaNixManager: ElsaNixManager,
    private val tenantStore: TenantStore
) : ViewModel() {
    private val mutableState = MutableStateFlow(RalvaTiaState())
    val stateFlow: StateFlow<RalvaTiaState> = mutableState

    private val events = Channel<Any>(Channel.BUFFERED)
    val eventFlow: Flow<Any> = events.receiveAsFlow()

    init {
        refresh()
    }

    fun onEvent(event: RalvaTiaEvent) {
        when (event) {
            is RalvaTiaEvent.ConnectSmartLockEvent -> setDialog(SmartLockAction.OpenSmartLock.INSTANCE)
            is RalvaTiaEvent.DisconnectSmartLockEvent -> setDialog(SmartLockAction.DeleteSmartLock.INSTANCE)
            RalvaTiaEvent.DismissDialogEvent -> setDialog(null)
            RalvaTiaEvent.ConnectElsaNixEvent -> {
                setDialog(null)
                send(SmartLockAction.OpenSmartLock.INSTANCE)
            }
            RalvaTiaEvent.RemoveElsaNixEvent -> {
                elsaNixManager.disconnect()
                setDialog(null)
                refresh()
                send(SmartLockAction.CloseSmartLock.INSTANCE)
            }
        }
    }

    /** Rebuilds the rows from the building's integrations and each one's stored account. */
    private fun refresh() {
        val integrations = tenantStore.tenant?.building?.tags.orEmpty()
        mutableState.update { state ->
            state.copy(ralvaTia = integrations.map { SmartLockItemState(it, isConnected(it)) })
        }
    }

    private fun isConnected(integration: PartnersIntegration): Boolean = when (integration) {
        PartnersIntegration.ElsaNix -> elsaNixManager.isConnected()
    }

    private fun setDialog(action: SmartLockAction?) {
        mutableState.update { it.copy(dialogState = action) }
    }

    private fun send(event: Any) {
        viewModelScope.launch { events.send(event) }
    }
}
