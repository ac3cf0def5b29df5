/*
 * Gives typed access to the icon and two text views of the amenity_list_card_view layout, and
 * declares the amenity setter that a concrete subclass implements to push an AmenitySpacePreview
 * into them. Callers inflate through one of the static methods and then call setAmenity. The
 * four-argument form takes an explicit binding component, and the three-argument form supplies the
 * library default.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import app.bmx.AmenitySpacePreview;

public abstract class AmenityListCardBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView descriptionText;

  /**
   * Holds the value last passed to setAmenity, which may be null, so that the subclass can read it
   * during its binding pass.
   */
  protected AmenitySpacePreview amenity;

  protected AmenityListCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView nameText, TextView descriptionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.nameText = nameText;
    this.descriptionText = descriptionText;
  }

  public abstract void setAmenity(@Nullable AmenitySpacePreview amenity);

  @NonNull
  public static AmenityListCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AmenityListCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null. When attachToRoot is true, the inflated view is added to root before the
    // binding is returned; otherwise root only supplies layout parameters.
    return ViewDataBinding.<AmenityListCardBinding>inflateInternal(inflater, R.layout.amenity_list_card_view, root, attachToRoot, component);
  }
}
