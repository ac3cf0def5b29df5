/*
 * Wraps a list of event models as the JSON body of the bulk event-history upload.
 */
package restful.modules.proxy.request

import com.assaabloy.smartdevicekit.preset.mf.modules.proxy.BulkEventModel

import kotlinx.serialization.Serializable

@Serializable
data class SyncBulkEventHistoryRequest(
    val events: List<BulkEventModel>
)
