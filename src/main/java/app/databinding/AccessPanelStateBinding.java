/*
 * Holds direct references to the four views of the access panel state layout: title, subtitle,
 * status chip and card. It also inflates that layout through the data binding runtime. The class
 * is abstract, so a concrete subclass supplies the views through the protected constructor, and
 * inflate casts the binding the runtime creates for the layout to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.chip.Chip;

public abstract class AccessPanelStateBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final Chip statusChip;

  @NonNull
  public final CardView panelCard;

  @NonNull
  public final TextView subtitleText;

  protected AccessPanelStateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, Chip statusChip, CardView panelCard, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.statusChip = statusChip;
    this.panelCard = panelCard;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static AccessPanelStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component from DataBindingUtil; the four-argument
    // overload does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccessPanelStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (AccessPanelStateBinding) ViewDataBinding.inflateInternal(inflater, R.layout.view_access_panel_state, root, attachToRoot, component);
  }
}
