/*
 * Declares the smart lock overlay binding: typed references to a card, a body text view and a
 * bottom dialog toolbar, plus two string variables, title and subtitle. The setters are abstract
 * and left to the concrete binding, and inflate delegates to ViewDataBinding.inflateInternal for
 * R.layout.fragment_smart_lock_overlay.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.components.toolbar.BottomDialogToolbarView;
import com.google.android.material.card.MaterialCardView;

public abstract class SmartLockOverlayBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView body;

  @NonNull
  public final BottomDialogToolbarView toolbar;

  /**
   * Fields for the title and subtitle variables; both start null.
   */
  protected String mTitle;

  protected String mSubtitle;

  protected SmartLockOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView card, TextView body, BottomDialogToolbarView toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.body = body;
    this.toolbar = toolbar;
  }

  public abstract void setTitle(@Nullable String title);

  public abstract void setSubtitle(@Nullable String subtitle);

  @NonNull
  public static SmartLockOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SmartLockOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SmartLockOverlayBinding>inflateInternal(inflater, R.layout.fragment_smart_lock_overlay, root, attachToRoot, component);
  }
}
