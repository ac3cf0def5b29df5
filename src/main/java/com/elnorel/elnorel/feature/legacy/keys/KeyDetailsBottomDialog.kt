/*
 * Bottom sheet of key chain actions that inflates its own layout and wires the add-people,
 * copy-key and delete-key rows to whichever listener was set for each. The listeners are read only
 * in setupDialog, so the setters must be called before the dialog is set up. A row whose listener
 * is null gets no click handler.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.app.Dialog
import android.view.View
import com.elnorel.elnorel.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class KeyDetailsBottomDialog : BottomSheetDialogFragment() {

    private var addPeopleListener: View.OnClickListener? = null
    private var copyKeyListener: View.OnClickListener? = null
    private var deleteKeyListener: View.OnClickListener? = null

    fun setAddPeopleListener(listener: View.OnClickListener?) {
        addPeopleListener = listener
    }

    fun setCopyKeyListener(listener: View.OnClickListener?) {
        copyKeyListener = listener
    }

    fun setDeleteKeyListener(listener: View.OnClickListener?) {
        deleteKeyListener = listener
    }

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
