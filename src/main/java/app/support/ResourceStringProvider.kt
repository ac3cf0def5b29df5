/*
 * Supplies string resources through ResourceStrings, using the given context.
 */
package app.support

import android.content.Context

internal class ResourceStringProvider(private val context: Context) : ResourceStrings {
    override fun getString(resId: Int): String = context.getString(resId)
}
