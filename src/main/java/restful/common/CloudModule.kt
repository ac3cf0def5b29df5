package restful.common

import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToCloudError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToExternalError
import retrofit2.HttpException
import retrofit2.Response
import java.net.HttpURLConnection

interface CloudModule {

    /**
     * Used to wrap [block] in case it responds with Retrofit's [Response]
     *
     * @return Response body on success, [Unit] for an empty 204 response, otherwise a failure
     *  mapped by [mapFailureToCloudError] and [mapFailureToExternalError]
     */
    suspend fun <T> wrappedRestResponse(block: suspend () -> Response<T>): Result<T> {
        // Any exception thrown by block, including network errors, becomes a failure before both
        // mappers run.
        return kotlin.runCatching {
            block().let {
                if (it.isSuccessful) {
                    // A null body passes only on 204, where Unit is returned through an unchecked
                    // cast. Other null bodies fail.
                    it.body() ?: if (it.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                        @Suppress("UNCHECKED_CAST")
                        Unit as T
                    } else {
                        throw Exception("Null response")
                    }
                } else throw HttpException(it)
            }
        }.mapFailureToCloudError()
            .mapFailureToExternalError()
    }
}
