/*
 * Declares the views of the amenities list layout: a RecyclerView, empty-state title and info
 * texts with their Group, and a LinearLayout held as progressBar. It inflates that layout through
 * the data binding library. AmenitiesListEmptyBinding is the subclass that maps these views from
 * the inflated tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;

public abstract class FragmentAmenitiesListBinding extends ViewDataBinding {
  @NonNull
  public final TextView nothingInfo;

  @NonNull
  public final TextView nothingTitle;

  @NonNull
  public final RecyclerView amenitiesRecycler;

  /**
   * A ConstraintLayout Group, so setting its visibility changes every view it references at once.
   */
  @NonNull
  public final Group nothingGroup;

  @NonNull
  public final LinearLayout progressBar;

  protected FragmentAmenitiesListBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount, @NonNull final TextView nothingInfo,
      @NonNull final TextView nothingTitle, @NonNull final RecyclerView amenitiesRecycler,
      @NonNull final Group nothingGroup, @NonNull final LinearLayout progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nothingInfo = nothingInfo;
    this.nothingTitle = nothingTitle;
    this.amenitiesRecycler = amenitiesRecycler;
    this.nothingGroup = nothingGroup;
    this.progressBar = progressBar;
  }

  @NonNull
  public static FragmentAmenitiesListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Same as the four-argument form, using the default DataBindingComponent.
    return FragmentAmenitiesListBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAmenitiesListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    // Passes root and attachToRoot straight through. With attachToRoot false, root still supplies
    // layout params, but the caller must add the view.
    return ViewDataBinding.<FragmentAmenitiesListBinding>inflateInternal(inflater, R.layout.fragment_amenities_list, root, attachToRoot, component);
  }
}
