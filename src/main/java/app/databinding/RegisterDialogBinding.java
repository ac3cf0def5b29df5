/*
 * Abstract data-binding holder for the register bottom-sheet layout, exposing its action button,
 * icon, email input layout, title text and input field as final fields that a generated subclass
 * sets through the protected constructor. Both inflate overloads build it with
 * ViewDataBinding.inflateInternal and no parent, and the one-argument form supplies
 * DataBindingUtil's default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class RegisterDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextInputEditText inputField;

  protected RegisterDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, ImageView iconImage, TextInputLayout emailLayout, TextView titleText,
      TextInputEditText inputField) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.iconImage = iconImage;
    this.emailLayout = emailLayout;
    this.titleText = titleText;
    this.inputField = inputField;
  }

  @NonNull
  public static RegisterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RegisterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root comes back unattached and placing it on screen is left to
    // the caller.
    return ViewDataBinding.<RegisterDialogBinding>inflateInternal(inflater, R.layout.bottom_sheet_register_dialog, null, false, component);
  }
}
