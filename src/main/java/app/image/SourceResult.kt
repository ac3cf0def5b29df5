/*
 * Holds an image's source, optional disk cache key and data source, and compares by value.
 */
package app.image

import coil.decode.DataSource
import coil.decode.ImageSource

/** A partial [ImageResult] containing the source data for the requested image. */
class SourceResult(
    val source: ImageSource,
    val diskCacheKey: String?,
    val dataSource: DataSource
) : ImageResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality checks all three fields, and hashCode must combine the same fields.
        return other is SourceResult &&
            source == other.source &&
            diskCacheKey == other.diskCacheKey &&
            dataSource == other.dataSource
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        // A null key adds 0, so two results with null keys and otherwise equal fields hash alike.
        result = 31 * result + (diskCacheKey?.hashCode() ?: 0)
        result = 31 * result + dataSource.hashCode()
        return result
    }
}
