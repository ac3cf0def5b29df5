/*
 * Declares an icon and a text view for a validation rule row and inflates that layout through the
 * data binding library. The library returns a concrete subclass, such as IconTextBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class ValidationRuleTextViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView textView;

  protected ValidationRuleTextViewBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount, @NonNull final ImageView icon,
      @NonNull final TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.textView = textView;
  }

  @NonNull
  public static ValidationRuleTextViewBinding inflate(@NonNull final LayoutInflater inflater) {
    // Delegates with the default DataBindingComponent.
    return ValidationRuleTextViewBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ValidationRuleTextViewBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // Inflated without a parent and not attached, so the caller must add getRoot() to a container.
    return ViewDataBinding.<ValidationRuleTextViewBinding>inflateInternal(inflater, R.layout.layout_validation_rule_text_view, null, false, component);
  }
}
