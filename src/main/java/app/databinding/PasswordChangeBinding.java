/*
 * Binds the password-change screen to a PasswordViewModel: three ValidationEditText fields and
 * three ValidationRuleTextView rule indicators. setViewModel stores the model and marks it dirty.
 * executeBindings then subscribes to the model's validation-state LiveData and pushes its length,
 * casing and digit flags into the rule views. Each later LiveData update arrives through
 * onFieldChange, sets a dirty bit and triggers another rebind. On the first full rebind the new
 * and confirm fields receive ValidationHandler listeners that call back into onValidate, which
 * sends both fields' text to viewModel.validate.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.components.edittext.ValidationEditText;
import com.elnorel.elnorel.component.legacy.components.textview.ValidationRuleTextView;

import password.PasswordValidationState;
import password.PasswordViewModel;
import validation.ValidationHandler;

public class PasswordChangeBinding extends ActivityPreferencePasswordBinding implements
        ValidationHandler.ValidateCallback {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        viewIdIndices.put(R.id.currentPassword, 6);
    }

    /**
     * Each handler receives this binding as its ValidateCallback plus its own id, 1 or 2, matching
     * the two cases handled in onValidate.
     */
    private final ValidationEditText.OnValidateListener mCallback1;
    private final ValidationEditText.OnValidateListener mCallback2;
    private final ValidationRuleTextView lengthRuleValue;
    private final ValidationRuleTextView casingRuleValue;
    private final ValidationRuleTextView digitRuleValue;
    private final LinearLayout rootLayout;
    /**
     * Bit 0x1 marks a validation-state change, 0x2 a new view model and 0x4 a full rebind; any of
     * the three makes executeBindings refresh the rule views.
     */
    private long dirtyFlags = -1L;
    public PasswordChangeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 7, includedLayouts,
                        viewIdIndices));
    }

    private PasswordChangeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 1 because one observable, the validation-state LiveData, is tracked
        // in slot 0.
        super(bindingComponent, root, 1
                , (ValidationEditText) bindings[6]
                , (ValidationEditText) bindings[1]
                , (ValidationEditText) bindings[2]
                );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.lengthRuleValue = (ValidationRuleTextView) bindings[3];
        this.lengthRuleValue.setTag(null);
        this.casingRuleValue = (ValidationRuleTextView) bindings[4];
        this.casingRuleValue.setTag(null);
        this.digitRuleValue = (ValidationRuleTextView) bindings[5];
        this.digitRuleValue.setTag(null);
        this.newPasswordField.setTag(null);
        this.confirmPasswordField.setTag(null);
        setRootTag(root);
        // The listeners are built after the views are mapped but attached only in executeBindings,
        // under the 0x4 bit that the invalidateAll call below sets.
        mCallback1 = new ValidationHandler(this, 1);
        mCallback2 = new ValidationHandler(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 9 is the id of the viewModel variable, the same id that setViewModel passes to
        // notifyPropertyChanged; any other id is refused by returning false.
        if (9 == variableId) {
            setViewModel((PasswordViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(PasswordViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onLiveDataChanged((LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(LiveData LiveData, int fieldId) {
        switch (fieldId) {
            // LiveData changes are reported with fieldId 0, and returning true makes the base
            // class schedule a rebind.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so bits set while binding runs are
            // kept for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PasswordViewModel viewModel = this.viewModel;
        long stateDirty = dirtyFlags & 0x7L;
        boolean lengthValid = false;
        boolean digitValid;
        boolean casingValid;

        if (stateDirty != 0) {
            PasswordValidationState state = null;
            LiveData validationState;
            if (viewModel != null) {
                validationState = viewModel.getValidationState();
            } else {
                validationState = null;
            }
            // Registering on every pass follows a LiveData the model has replaced, and a null one,
            // as when no model is set, drops the observer.
            updateLiveDataRegistration(0, validationState);
            if (validationState != null) {
                state = (PasswordValidationState) validationState.getValue();
            }
            // With no model or no state value, casing and digit are set false and length keeps its
            // false default, so every rule shows invalid.
            if (state != null) {
                casingValid = state.isCasingValid();
                lengthValid = state.isLengthValid();
                digitValid = state.isDigitValid();
            } else {
                casingValid = false;
                digitValid = false;
            }
        } else {
            casingValid = false;
            digitValid = false;
        }

        if (stateDirty != 0) {
                this.lengthRuleValue.setValid(lengthValid);
                this.casingRuleValue.setValid(casingValid);
                this.digitRuleValue.setValid(digitValid);
        }
        // Only the full-rebind bit attaches the listeners, so they are set after construction or
        // invalidateAll, not on each state change.
        if ((dirtyFlags & 0x4L) != 0) {
                this.newPasswordField.setOnValidateListener(mCallback1);
                this.confirmPasswordField.setOnValidateListener(mCallback2);
        }
    }

    @Override
    public final void onValidate(int position) {
        // Case 1 comes from the new-password field's listener and case 2 from the confirm field's.
        // Both send the current text of both fields, and a missing model or field skips
        // validation.
        switch(position) {
            case 1: {
                PasswordViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    if (this.newPasswordField != null && this.confirmPasswordField != null) {
                        viewModel.validate(this.newPasswordField.getText(), this.confirmPasswordField.getText());
                    }
                }
                break;
            }
            case 2: {
                PasswordViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    if (this.newPasswordField == null) {
                        return;
                    }
                    if (this.confirmPasswordField == null) {
                        return;
                    }
                    viewModel.validate(this.newPasswordField.getText(), this.confirmPasswordField.getText());
                }
                break;
            }
        }
    }
}
