package app.image

import android.graphics.drawable.Drawable
import coil.decode.DataSource

class DrawableResult(
    /** The output image to be drawn. */
    val drawable: Drawable,

    val isSampled: Boolean,

    /** The data source that produced the image (e.g. disk, network). */
    val dataSource: DataSource
) : ImageResult() {

    /**
     * Value equality over all three properties. hashCode must combine exactly these fields to stay
     * consistent with equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is DrawableResult &&
            drawable == other.drawable &&
            isSampled == other.isSampled &&
            dataSource == other.dataSource
    }

    override fun hashCode(): Int {
        var result = drawable.hashCode()
        result = 31 * result + isSampled.hashCode()
        result = 31 * result + dataSource.hashCode()
        return result
    }
}
