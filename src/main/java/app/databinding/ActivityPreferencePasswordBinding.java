/*
 * Declares a layout with three ValidationEditText fields for the old, new and confirmation
 * passwords, plus a slot for a PasswordViewModel. It inflates the layout through the data binding
 * library, which returns the concrete subclass for that layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.components.edittext.ValidationEditText;

import password.PasswordViewModel;

public abstract class ActivityPreferencePasswordBinding extends ViewDataBinding {
  /**
   * Nullable view model reference; this class declares it but never assigns it.
   */
  @Nullable
  protected PasswordViewModel viewModel;

  @NonNull
  public final ValidationEditText oldPasswordField;

  @NonNull
  public final ValidationEditText newPasswordField;

  @NonNull
  public final ValidationEditText confirmPasswordField;

  protected ActivityPreferencePasswordBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount,
      @NonNull final ValidationEditText oldPasswordField,
      @NonNull final ValidationEditText newPasswordField,
      @NonNull final ValidationEditText confirmPasswordField) {
    super(_bindingComponent, _root, _localFieldCount);
    this.oldPasswordField = oldPasswordField;
    this.newPasswordField = newPasswordField;
    this.confirmPasswordField = confirmPasswordField;
  }

  @NonNull
  public static ActivityPreferencePasswordBinding inflate(@NonNull final LayoutInflater inflater) {
    // Delegates with the default DataBindingComponent, so bindings created this way share any
    // adapters registered as the app default.
    return ActivityPreferencePasswordBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPreferencePasswordBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // No parent is given, so the root gets no layout params from a container and must be added by
    // the caller.
    return ViewDataBinding.<ActivityPreferencePasswordBinding>inflateInternal(inflater, R.layout.activity_preference_password, null, false, component);
  }
}
