/*
 * Builds a bottom sheet of keychain actions. setupDialog inflates the layout and attaches each
 * click listener that was assigned beforehand. A row whose listener is still null gets no click
 * handler.
 */
package com.elnorel.elnorel.legacy.keys

import android.app.Dialog
import android.view.View
import com.elnorel.elnorel.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class KeyDetailsBottomDialog : BottomSheetDialogFragment() {
    /**
     * setupDialog reads these three fields only once. A listener assigned after the dialog is set
     * up never reaches the inflated rows.
     */
    var addPeopleListener: View.OnClickListener? = null
    var copyKeyListener: View.OnClickListener? = null
    var deleteKeyListener: View.OnClickListener? = null

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.fragment_bottomsheet_keychain_details, null)

        addPeopleListener?.let {
            contentView.findViewById<View>(R.id.llAddPeople)!!.setOnClickListener(it)
        }
        copyKeyListener?.let {
            contentView.findViewById<View>(R.id.llCopyKey)!!.setOnClickListener(it)
        }
        deleteKeyListener?.let {
            contentView.findViewById<View>(R.id.llDeleteKey)!!.setOnClickListener(it)
        }
        dialog.setContentView(contentView)
    }
}
