/*
 * Shows the Salto integration card. Tapping the card opens the integration list, and its mobile
 * key button opens the key screen. The click listeners and base touch listeners are installed
 * once, from init, not on each bind, since the card binds no item data. setTouchMode switches
 * between an access mode and an edit mode that shows the drag handle and overlay and disables both
 * the root and the key button.
 */
package app.hometab.shortcuts

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import app.databinding.SaltoAccessCardBinding
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder.Companion.TouchMode
import com.elnorel.elnorel.legacy.integration.salto.ui.ElsaNixKeyActivity
import com.elnorel.elnorel.feature.legacy.integration.ui.IntegrationListActivity
import com.google.android.material.button.MaterialButton

class SaltoAccessViewHolder(saltoAcccessCardBinding: SaltoAccessCardBinding, dragDropHelper: ItemTouchHelper): AccessItemViewHolder(saltoAcccessCardBinding.root, dragDropHelper) {

    private val mobileKeyButton: MaterialButton = saltoAcccessCardBinding.mobileKeyButton
    private val rootView = saltoAcccessCardBinding.root
    private val touchArrow = saltoAcccessCardBinding.touchArrow
    private var dragOverlay: View = saltoAcccessCardBinding.dragOverlay
    private val dragPoint = saltoAcccessCardBinding.dragPoint

    init {
        setupClickListeners()
    }

    /**
     * Starts the integration list with a string extra named show_integration_settings whose value
     * is SALTO_KS.
     */
    private fun openIntegrationSettings(view: View) {
        view.context?.let { context ->
            val intent = Intent(context, IntegrationListActivity::class.java).apply {
                putExtra("show_integration_settings", "SALTO_KS")
            }
            context.startActivity(intent)
        }
    }

    private fun openSaltoKeyActivity(view: View?) {
        view?.context?.let { context ->
            val intent = Intent(context, ElsaNixKeyActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Clears the root listener that init installed. Only another setupClickListeners call restores
     * it.
     */
    override fun bindContent() {
        rootView.setOnClickListener(null)
    }

    fun getMoreArrow(): ImageView {
        return touchArrow
    }

    fun getDragPoint(): ImageView {
        return dragPoint
    }

    /**
     * The getter runs on every read, so it returns whatever view dragOverlay holds at that moment.
     */
    override val touchTarget: View
        get() = dragOverlay

    fun getRootView(): View {
        return rootView
    }

    // Handlers that use the items above
    override fun setTouchMode(touchMode: TouchMode) {
        // EDIT also disables the mobile key button, so the key screen cannot be opened while the
        // cards are being reordered. ACCESS enables it again.
        when (touchMode) {
            TouchMode.ACCESS -> {
                getMoreArrow().visibility = View.VISIBLE
                getDragPoint().visibility = View.GONE
                touchTarget.visibility = View.GONE
                getRootView().isClickable = true
                mobileKeyButton.isEnabled = true
            }
            TouchMode.EDIT -> {
                getMoreArrow().visibility = View.GONE
                getDragPoint().visibility = View.VISIBLE
                touchTarget.visibility = View.VISIBLE
                getRootView().isClickable = false
                mobileKeyButton.isEnabled = false
            }
        }
    }

    /**
     * Called from init. It also runs the base touch setup, so calling it again registers the click
     * and touch handling afresh.
     */
    fun setupClickListeners() {
        getRootView().setOnClickListener { view ->
            openIntegrationSettings(view)
        }
        mobileKeyButton.setOnClickListener { view ->
            openSaltoKeyActivity(view)
        }
        setupTouchListeners()
    }
}
