/*
 * Deletes one virtual key of a tenant through a blocking Retrofit call and reports failures as
 * NetworkErrorException.
 */
package account.terms

import android.accounts.NetworkErrorException
import com.elnorel.elnorel.api.services.IVirtualKeyApi
import app.support.ResponseUtils
import java.io.IOException
import retrofit2.Call
import retrofit2.Response

class VirtualKeyRepository(
    private val virtualKeysApi: IVirtualKeyApi
) : ReservationStore {
    override suspend fun deleteKey(tenantId: String, keyId: String): Boolean {

        val response: Response<Void>
        val call: Call<Void> = virtualKeysApi.deleteKey(tenantId, keyId)
        try {
            response = call.execute()
            // Returns true on a 2xx code and otherwise throws, so false is never returned.
            return if (response.isSuccessful) {
                true
            } else {
                // NetworkErrorException is a checked exception, not a RuntimeException, so the
                // catch blocks below do not rewrap it.
                throw NetworkErrorException("Error:" + ResponseUtils.getErrorBodyString(response))
            }
        } catch (e: IOException) {
            throw NetworkErrorException("Error:$e")
        } catch (e: RuntimeException) {
            throw NetworkErrorException("Error:$e")
        }
    }
}
