/*
 * Declares the one view of the validation edit text layout, a TextInputLayout, and inflates that
 * layout detached from any parent through the data binding runtime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ValidationEditTextBinding extends ViewDataBinding {
  @NonNull
  public final TextInputLayout textInputLayout;

  protected ValidationEditTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputLayout textInputLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textInputLayout = textInputLayout;
  }

  @NonNull
  public static ValidationEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ValidationEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachToRoot false, so the caller receives a detached root and must
    // add it to a container itself.
    return (ValidationEditTextBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_validation_edit_text, null, false, component);
  }
}
