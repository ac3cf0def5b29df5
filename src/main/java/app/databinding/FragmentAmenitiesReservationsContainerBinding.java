/*
 * Declares a TabLayout, a ViewPager2 and a ComposeView from one container layout and inflates that
 * layout through the data binding library. The library picks the concrete subclass that maps the
 * views. No variables are declared, so this class only carries views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.elnorel.elnorel.R;
import com.google.android.material.tabs.TabLayout;

public abstract class FragmentAmenitiesReservationsContainerBinding extends ViewDataBinding {
  /**
   * Nothing here links the tabs to the pager's pages; that has to be set up where the binding is
   * used.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ComposeView composeView;

  protected FragmentAmenitiesReservationsContainerBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount, @NonNull final TabLayout tabLayout,
      @NonNull final ViewPager2 pager, @NonNull final ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabLayout = tabLayout;
    this.pager = pager;
    this.composeView = composeView;
  }

  @NonNull
  public static FragmentAmenitiesReservationsContainerBinding inflate(
      @NonNull final LayoutInflater inflater, @Nullable final ViewGroup root,
      final boolean attachToRoot) {
    // Default-component overload of the four-argument inflate.
    return FragmentAmenitiesReservationsContainerBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAmenitiesReservationsContainerBinding inflate(
      @NonNull final LayoutInflater inflater, @Nullable final ViewGroup root,
      final boolean attachToRoot, @Nullable final Object component) {
    // With attachToRoot true, the returned binding's root view is already a child of root.
    return ViewDataBinding.<FragmentAmenitiesReservationsContainerBinding>inflateInternal(inflater, R.layout.fragment_amenities_reservations_container, root, attachToRoot, component);
  }
}
