/*
 * Binds a registration form to the fields declared in RegisterDialogBinding: a logo image, a
 * description text, a text-input layout with its edit field, and a register button. mapBindings
 * collects them into a six-slot array from viewIds, and the private constructor casts each slot
 * and hands it to the superclass. The dirty-flag cycle records a rebind request and clears it
 * without changing any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class RegisterBinding extends RegisterDialogBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  @Nullable
  private static final SparseIntArray viewIds;
  static {
    // Slot 0 is the root, so five ids need an array of 6.
    viewIds = new SparseIntArray();
    viewIds.put(R.id.ic_bmx_logo, 1);
    viewIds.put(R.id.tv_description, 2);
    viewIds.put(R.id.ti_email_or_phone, 3);
    viewIds.put(R.id.tv_email_or_phone, 4);
    viewIds.put(R.id.bt_register, 5);
  }
  @NonNull
  private final ConstraintLayout rootLayout;

  public RegisterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewIds));
  }
  private RegisterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root,
      @NonNull Object[] bindings) {
    // Slot 3, ti_email_or_phone, is the TextInputLayout and slot 4, tv_email_or_phone, is the
    // TextInputEditText inside it. Swapping the two indices would fail on the casts.
    super(bindingComponent, root, 0
      , (Button) bindings[5]
      , (ImageView) bindings[1]
      , (TextInputLayout) bindings[3]
      , (TextView) bindings[2]
      , (TextInputEditText) bindings[4]
      );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any non-zero value means a rebind is pending until executeBindings resets it.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The snapshot in dirtyFlags is taken and cleared under the lock that invalidateAll also uses.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
    flag 0 (0x1L): null
    flag mapping end*/
}
