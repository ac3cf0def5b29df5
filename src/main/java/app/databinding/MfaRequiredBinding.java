package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elnorel.elnorel.R;

/**
 * Binds the MFA required dialog. The description depends on both emailSelected (the set-up can
 * be skipped) and smsSelected (it is required), and the confirm (skip) button's visibility on
 * emailSelected.
 */
public class MfaRequiredBinding extends SetUpMfaDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    private long mDirtyFlags;

    static {
        // Only beginSetup is found by id. Slots 1 and 2 come from binding tags in the layout.
        MfaRequiredBinding.sViewsWithIds.put(R.id.beginSetup, 3);
    }

    public MfaRequiredBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // 4 slots: root 0, description text 1, the tagged button 2, beginSetup 3.
        this(component, root, ViewDataBinding.mapBindings(component, root, 4, MfaRequiredBinding.sIncludes, MfaRequiredBinding.sViewsWithIds));
    }

    private MfaRequiredBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (Button) bindings[3], (Button) bindings[2]);
        this.mDirtyFlags = -1;
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.mboundView0 = linearLayout;
        linearLayout.setTag(null);
        TextView textView = (TextView) bindings[1];
        this.mboundView1 = textView;
        textView.setTag(null);
        this.confirmButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 lies inside both masks used by executeBindings (7 and 5), so it rebinds the
            // text and the button.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 19 selects emailSelected and 7 selects smsSelected. The value must be a non-null Boolean
        // because it is unboxed into a boolean parameter.
        if (19 == variableId) {
            setEmailSelected((Boolean) variable);
            return true;
        } else if (7 != variableId) {
            return false;
        } else {
            setSmsSelected((Boolean) variable);
            return true;
        }
    }

    @Override
    public void setEmailSelected(boolean emailSelected) {
        this.mEmailSelected = emailSelected;
        synchronized (this) {
            // Bit 1 marks an email (can skip) change. It falls under masks 7 and 5, so it
            // refreshes both the text and the button.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public void setSmsSelected(boolean smsSelected) {
        this.mSmsSelected = smsSelected;
        synchronized (this) {
            // Bit 2 marks an SMS (required) change. It falls only under mask 7, so it refreshes
            // the text and not the button.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Flags are copied and reset under the lock so that a setter call during this pass
            // schedules another pass.
            this.mDirtyFlags = 0;
        }
        // The dialog passes whether the set-up can be skipped as emailSelected and whether it is
        // required as smsSelected.
        boolean canSkip = this.mEmailSelected;
        boolean required = this.mSmsSelected;
        if ((dirtyFlags & 7) != 0) {
            int description = !required ? R.string.mfa_dialog_not_required_description
                    : canSkip ? R.string.mfa_dialog_required_can_skip_description : R.string.mfa_dialog_required_description;
            TextViewBindingAdapter.setText(this.mboundView1, this.mboundView1.getResources().getString(description));
        }
        // The skip button shows only when the set-up can be skipped; an SMS-only change (bit 2)
        // leaves it as it was.
        if ((dirtyFlags & 5) != 0) {
            this.confirmButton.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        }
    }
}
