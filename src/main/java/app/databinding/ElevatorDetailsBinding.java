/*
 * Exposes the card, the title text and the bottom-dialog toolbar of the fragment_elevator_details
 * layout, and declares a description setter. ElevatorDetailsBindingImpl supplies the concrete
 * views and implements setDescription, so the string is written to the title text on the next
 * binding pass. Both inflate methods end in the library's inflateInternal; the shorter one only
 * fills in the default binding component.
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

public abstract class ElevatorDetailsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final BottomDialogToolbarView toolbar;

  /**
   * Holds the most recent description passed to setDescription, which may be null.
   */
  protected String description;

  protected ElevatorDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardLayout, TextView titleText, BottomDialogToolbarView toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardLayout = cardLayout;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  public abstract void setDescription(@Nullable String description);

  @NonNull
  public static ElevatorDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ElevatorDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the concrete binding the library maps to this layout. root and attachToRoot follow
    // the usual LayoutInflater rules.
    return ViewDataBinding.<ElevatorDetailsBinding>inflateInternal(inflater, R.layout.fragment_elevator_details, root, attachToRoot, component);
  }
}
