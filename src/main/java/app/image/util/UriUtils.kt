package app.image.util

import android.net.Uri
import java.io.File

private const val ASSET_FILE_PATH_ROOT = "android_asset"

/** A `file:///android_asset/...` URI: an asset of the app, not a file on disk. */
fun Uri.isAssetUri(): Boolean =
    scheme == "file" && pathSegments.firstOrNull() == ASSET_FILE_PATH_ROOT

/** The file that a `file:` URI or a plain path names, or null when it has no path. */
fun Uri.uriToFile(): File? = path?.takeIf { it.isNotEmpty() }?.let(::File)
