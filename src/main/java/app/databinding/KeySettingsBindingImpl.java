/*
 * Binds the key settings screen. It maps the layout's views once, then keeps two buttons' labels
 * in step with a selected Calendar. Changes go through a dirty-flag word guarded by synchronizing
 * on this binding: setSelectedDate and invalidateAll set bits and request a rebind, and
 * executeBindings takes and clears the bits under the lock before writing date and time labels.
 * Only the selected date variable is accepted; views without binding expressions are found through
 * the id-to-slot table built in the static block.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

import app.binding.adapters.DateTimeBindings;

public class KeySettingsBindingImpl extends ReservationKeySettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loading_overlay, 3);
        sViewsWithIds.put(R.id.key_settings_toolbar, 4);
        sViewsWithIds.put(R.id.key_settings_time_label, 5);
        sViewsWithIds.put(R.id.key_settings_send_time_radio_group, 6);
        sViewsWithIds.put(R.id.key_settings_date_picker_label, 7);
        sViewsWithIds.put(R.id.key_settings_date_time_button_container, 8);
        sViewsWithIds.put(R.id.key_settings_horizontal_bar, 9);
        sViewsWithIds.put(R.id.key_settings_instructions_input_label, 10);
        sViewsWithIds.put(R.id.key_settings_instructions_input, 11);
        sViewsWithIds.put(R.id.key_settings_instructions_hint, 12);
        sViewsWithIds.put(R.id.key_settings_save_card, 13);
        sViewsWithIds.put(R.id.key_settings_save_button, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public KeySettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the size of the bindings array: slots 0 to 2 for tagged views plus slots 3 to 14
        // from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private KeySettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (com.google.android.material.textfield.TextInputLayout) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[14]
            , (com.google.android.material.card.MaterialCardView) bindings[13]
            , (android.widget.RadioGroup) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , bindings[3] != null ? LoadingOverlayBinding.bind((android.view.View) bindings[3]) : null
            );
        // Clears the binding tags that mapBindings used to find these views, so the tags do not
        // stay on the views after mapping.
        this.saveButton.setTag(null);
        this.cancelButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks a full rebind so the first frame writes labels even if no date was ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces, rather than ORs in, the flags, so any pending selected-date bit is
                // folded into the full-rebind bit 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 30 is the binding id of the selected date variable
        if (30 == variableId) {
            // An object of a type other than Calendar throws ClassCastException here; a null
            // clears the date.
            setSelectedDate((java.util.Calendar) variable);
        }
        else {
            // Unknown ids are reported back as not handled instead of being ignored silently.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelectedDate(@Nullable java.util.Calendar SelectedDate) {
        // The field is written before the dirty bit is set, so a rebind triggered by the bit
        // always reads the new value.
        this.mSelectedDate = SelectedDate;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so no field change ever needs
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared in one synchronized step; a setter call arriving after
            // this sets a fresh bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.Calendar selectedDate = mSelectedDate;
        // Mask 0x3 covers both bits: after setSelectedDate the flags are 0x1 and after
        // invalidateAll they are 0x2, and either one gives a non-zero result, so the labels are
        // rewritten.
        if ((dirtyFlags & 0x3L) != 0) {
            DateTimeBindings.setDateLabel(this.saveButton, selectedDate);
            DateTimeBindings.setTimeLabel(this.cancelButton, selectedDate);
        }
    }
    // dirty flag: bit 0 selected date, bit 1 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
