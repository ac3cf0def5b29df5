/*
 * Rewrites android.resource URIs from the package/type/name form into the package/numeric-id form
 * by looking the name up in that package's resources.
 */
package fetch

import android.content.ContentResolver
import android.net.Uri
import coil.request.Options
import app.image.request.application

/**
 * An [ValueConverter] that handles [Uri]s with a scheme of [ContentResolver.SCHEME_ANDROID_RESOURCE].
 */
class AndroidResourceFetcher : ValueConverter<Uri, Uri> {

    private fun isAndroidResourceUri(uri: Uri) = with(uri) {
        scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
            && !authority.isNullOrBlank()
            // Require 2 path segments: /<type>/<name>.
            && pathSegments.size == 2
    }

    /**
     * Returns null for URIs that do not match. If the resource does not exist, getIdentifier
     * returns 0 and check throws IllegalStateException.
     */
    override fun convert(value: Uri, context: Options): Uri? {
        if (!isAndroidResourceUri(value)) return null
        val packageName = value.authority.orEmpty()
        val res = context.application.packageManager.getResourcesForApplication(packageName)
        val type = value.pathSegments[0]
        val name = value.pathSegments[1]
        val id = res.getIdentifier(name, type, packageName)
        check(id != 0) { "Invalid android.resource URI: $value" }
        return Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$id")
    }
}
