/*
 * Converts a non-asset URI with no scheme or the file scheme, a slash in its path and a resolvable
 * file into a File.
 */
package fetch

import android.net.Uri
import coil.request.Options
import app.image.util.isAssetUri
import app.image.util.uriToFile
import java.io.File

class FileUriFetcher : ValueConverter<Uri, File> {
    private fun isFileUri(uri: Uri) = !uri.isAssetUri()
        && (uri.scheme == null || uri.scheme == "file")
        && (uri.path ?: "").contains('/') // Must have a path containing /
        && uri.uriToFile() != null

    override fun convert(value: Uri, context: Options): File? {
        if (!isFileUri(value)) return null

        // Now we're sure it's a file-like URI
        return if (value.scheme == "file") {
            value.path?.let(::File)
        } else {
            // Without a scheme, the whole URI string is taken as the path, so /data/a.png becomes
            // File("/data/a.png").
            File(value.toString())
        }
    }
}
