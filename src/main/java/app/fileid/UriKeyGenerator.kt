package app.fileid

import android.content.ContentResolver
import android.net.Uri
import coil.request.Options
import utils.configurationKey

/**
 * Builds the key for [android.net.Uri] data; resource URIs also carry a key of the current configuration.
 */
class UriKeyGenerator : FileKeyProvider {
    /**
     * Any data that is not a Uri throws ClassCastException here.
     */
    override fun provideKey(data: Any, options: Options): String = cacheKey(data as Uri, options)
    internal fun cacheKey(data: Uri, options: Options): String = when (data.scheme) {
        ContentResolver.SCHEME_ANDROID_RESOURCE -> {
            // Resource URIs can resolve differently per configuration, so the key adds the
            // configuration key.
            data.toString() + "-" + configurationKey(options.context.resources.configuration)
        }
        else -> data.toString()
    }
}
