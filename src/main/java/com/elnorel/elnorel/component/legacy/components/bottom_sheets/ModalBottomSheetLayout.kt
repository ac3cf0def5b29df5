/*
 * Builds the shared bottom-sheet binding and, when ToolbarProperties are given, shows the toolbar
 * and fills it from resource ids. The title is always set, while the subtitle, background tint and
 * navigation icon are applied only when each is non-null.
 */
package com.elnorel.elnorel.component.legacy.components.bottom_sheets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.dataHelpers.ToolbarProperties
import app.databinding.LayoutModalBottomSheetBinding

class ModalBottomSheetLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.style.Overlay_BottomSheetDialog,
    toolbarProperties: ToolbarProperties? = null,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent false, so the binding root is not added to this LinearLayout
     * and callers use binding.root directly.
     */
    val binding: LayoutModalBottomSheetBinding =
        LayoutModalBottomSheetBinding.inflate(LayoutInflater.from(context), this, false).also {
            it.lifecycleOwner = it.lifecycleOwner
        }

    init {
        // Without properties nothing on the toolbar is touched here, so it keeps whatever the
        // inflated layout declares.
        if (toolbarProperties != null) {
            binding.toolbar.apply {
                isVisible = true
                title = resources.getString(toolbarProperties.title)
                toolbarProperties.subtitle?.let {
                    subtitle = resources.getString(it)
                }
                toolbarProperties.backgroundTint?.let {
                    backgroundTintList = resources.getColorStateList(it, context.theme)
                }
                toolbarProperties.navigationIcon?.let {
                    navigationIcon = ResourcesCompat.getDrawable(resources, it, context.theme)
                }
            }
        }
    }
}
