package account.terms

import com.elnorel.elnorel.model.dto.KeyChain
import java.util.Calendar

/** Implemented by DeliveryPassRepository; the members are those that it implements. */
interface DeliveryPassService {
    fun createChain(tenantId: Long): KeyChain
    fun deleteChain(id: Long)
    fun updateEndDate(id: Long, endsDay: Calendar)
    fun updateName(id: Long, name: String)
}
