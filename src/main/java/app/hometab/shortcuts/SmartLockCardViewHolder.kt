/*
 * Defines a card holder that adds nothing to SmartLockViewHolder and passes its binding and drag
 * helper straight through.
 */
package app.hometab.shortcuts

import androidx.recyclerview.widget.ItemTouchHelper

import app.databinding.SmartLockCardBinding

class SmartLockCardViewHolder(
    smartLockCardBinding: SmartLockCardBinding,
    dragDropHelper: ItemTouchHelper
) : SmartLockViewHolder(
    smartLockCardBinding, dragDropHelper
)
