/*
 * Concrete binding for the MFA-required dialog layout, driven by two boolean variables, email
 * selected and SMS selected. Each setter stores its value, sets its own dirty bit, announces the
 * change and requests a rebind. executeBindings then takes the flags under lock and decides the
 * description text and the confirm button's visibility. Bit 1 is email, bit 2 is SMS and bit 4 is
 * a full invalidation; higher bits only record which branch each value took.
 */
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

public class MfaRequiredBinding extends SetUpMfaDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only beginSetup has an ID-based slot; the other slots are filled from binding tags in the
     * layout.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    /**
     * Bits 1, 2 and 4 mark pending changes; bits 8 to 256 appear only in the local copy inside
     * executeBindings.
     */
    private long mDirtyFlags;

    static {
        MfaRequiredBinding.sViewsWithIds.put(R.id.beginSetup, 3);
    }

    public MfaRequiredBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // The four slots hold the root, the description TextView and two buttons.
        this(component, root, ViewDataBinding.mapBindings(component, root, 4, MfaRequiredBinding.sIncludes, MfaRequiredBinding.sViewsWithIds));
    }

    private MfaRequiredBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes slot 3 (beginSetup) and slot 2 to the parent as its two buttons.
        super(bindingComponent, root, 0, (Button) bindings[3], (Button) bindings[2]);
        this.mDirtyFlags = -1;
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.mboundView0 = linearLayout;
        linearLayout.setTag(null);
        TextView textView = (TextView) bindings[1];
        this.mboundView1 = textView;
        textView.setTag(null);
        // Clears the tags on the tag-bound views so they no longer carry binding markers after
        // mapping.
        this.confirmButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 marks both variables for recomputation, because masks 7 and 6 both include it.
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
        // The IDs 19 and 7 match the IDs passed to notifyPropertyChanged by the two setters. Any
        // other ID returns false.
        if (19 == variableId) {
            // The value is unboxed to boolean, so passing null throws a NullPointerException.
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
            // Bit 1 affects only the description text; it is outside mask 6, so the button
            // visibility is left alone.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public void setSmsSelected(boolean smsSelected) {
        this.mSmsSelected = smsSelected;
        synchronized (this) {
            // Bit 2 falls within both mask 6 and mask 7, so an SMS change updates both the button
            // visibility and the description.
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
        int confirmButtonVisibility;
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared together under the lock, so a setter call that
            // lands during binding schedules a fresh rebind instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // The values are read once, so the whole pass uses one consistent pair.
        boolean emailSelectedGetValue = this.mEmailSelected;
        boolean smsSelectedGetValue = this.mSmsSelected;
        String requiredDescription = null;

        // Bit 256 records that email is selected and the description is dirty; bit 128 records the
        // opposite.
        long andiValue = dirtyFlags & 7;
        if (andiValue != 0 && andiValue != 0) {
            if (emailSelectedGetValue) {
                dirtyFlags |= 256;
            } else {
                dirtyFlags |= 128;
            }
        }
        // Mask 6 is set by an SMS change or a full invalidation; only then is the button
        // visibility recomputed.
        if ((dirtyFlags & 6) != 0) {
            if ((dirtyFlags & 6) != 0) {
                if (smsSelectedGetValue) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            if ((dirtyFlags & 256) != 0) {
                if (smsSelectedGetValue) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            // The confirm button is shown only while SMS is selected. For example, sms=false gives
            // GONE.
            if (smsSelectedGetValue) {
                confirmButtonVisibility = View.VISIBLE;
            } else {
                confirmButtonVisibility = View.GONE;
            }
        } else {
            // This value is never applied, because the visibility is set only under mask 6, which
            // this branch excludes.
            confirmButtonVisibility = 0;
        }
        // The required text is chosen only when bit 256 is set, so it is looked up only when email
        // is selected.
        if ((dirtyFlags & 256) != 0) {
            if ((dirtyFlags & 6) != 0) {
                if (smsSelectedGetValue) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            if ((dirtyFlags & 256) != 0) {
                if (smsSelectedGetValue) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            // Example: after invalidateAll with email=true and sms=false, bit 256 is set and this
            // picks mfa_dialog_required_description. With sms=true it picks the can-skip variant
            // instead.
            requiredDescription = smsSelectedGetValue ? this.mboundView1.getResources().getString(R.string.mfa_dialog_required_can_skip_description) : this.mboundView1.getResources().getString(R.string.mfa_dialog_required_description);
        }
        String mboundView1Description = null;
        // Any of bits 1, 2 or 4 refreshes the text, so a change to either variable can alter it.
        if ((dirtyFlags & 7) != 0) {
            // With email unselected the text is the not-required description, whatever the SMS
            // value.
            if (emailSelectedGetValue) {
                mboundView1Description = requiredDescription;
            } else {
                mboundView1Description = this.mboundView1.getResources().getString(R.string.mfa_dialog_not_required_description);
            }
            TextViewBindingAdapter.setText(this.mboundView1, mboundView1Description);
        }
        // Guarded by the same mask as the visibility computation, so confirmButtonVisibility
        // always holds a value computed in this pass.
        if ((dirtyFlags & 6) != 0) {
            this.confirmButton.setVisibility(confirmButtonVisibility);
        }
    }
}
