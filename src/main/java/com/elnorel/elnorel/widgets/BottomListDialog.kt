/*
 * Shows a bottom sheet with an optional title over a vertical list of rows, each an optional icon
 * and optional text. onCreate closes the sheet when no items were supplied. setupDialog then
 * inflates the sheet, fills or hides the title, and appends one inflated row per item before
 * setting the sheet as the dialog content. A resource id below zero means "absent" and hides that
 * view. Clicking a row that has a listener runs the listener, then closes the sheet.
 */
package com.elnorel.elnorel.widgets

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.elnorel.elnorel.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomListDialog(
    @StringRes private val titleRes: Int = -1,
    private val items: Collection<ListItem>? = null
): BottomSheetDialogFragment() {

    /**
     * Rebuilt by the fragment manager (after a rotation or a process restart), the sheet has
     * neither its title nor its items, so it closes without showing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (items == null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {

        val inflater = LayoutInflater.from(context)
        val sheet: LinearLayout? =
                inflater.inflate(R.layout.fragment_bottomsheet_list, null) as LinearLayout?

        sheet?.findViewById<TextView>(R.id.title)?.apply {
            // The default titleRes of -1 hides the title view instead of setting text.
            if(titleRes > -1) setText(titleRes) else visibility = View.GONE
        }

        // This check comes after the title step because that step uses safe calls. Without an
        // inflated sheet there is nothing to add rows to or show.
        if (sheet == null) return

        // orEmpty turns a null collection into a sheet with only the title. Rows appear in the
        // collection's iteration order.
        items.orEmpty().forEach { item ->

            val itemView =
                inflater.inflate(R.layout.fragment_bottomsheet_list_item, null) as LinearLayout?
                    ?: return@forEach

            val iconView : ImageView? = itemView.findViewById(R.id.icon)
            if(iconView != null) {
                if (item.iconRes > -1) iconView.setImageResource(item.iconRes)
                else iconView.visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.text)?.apply {
                if(item.textRes > -1) setText(item.textRes) else visibility = View.GONE
            }

            // A row whose listener is null gets no click handler, so tapping it neither acts nor
            // closes the sheet.
            item.listener?.apply {

                itemView.setOnClickListener {
                    this.onClick(it)
                    // Dismissal follows the item's listener, so the listener runs while the sheet
                    // is still showing.
                    this@BottomListDialog.dismiss()
                }
            }

            sheet.addView(itemView)
        }
        dialog.setContentView(sheet)
    }

    /**
     * One row: an icon id and a text id, each hidden when below zero, and an optional click
     * listener.
     */
    class ListItem(
        @DrawableRes val iconRes : Int,
        @StringRes val textRes: Int,
        val listener : View.OnClickListener?
    )
}
