/*
 * Declares the abstract data binding for the reservation tab layout, holding its ViewPager2 and
 * TabLayout as public final fields that subclasses set through the protected constructor. Both
 * inflate methods go through ViewDataBinding.inflateInternal with the
 * fragment_reservation_tab_main layout. The three-argument form supplies the default component
 * from DataBindingUtil.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.elnorel.elnorel.R;
import com.google.android.material.tabs.TabLayout;

public abstract class ReservationTabMainBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TabLayout tabLayout;

  protected ReservationTabMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager2 viewPager, TabLayout tabLayout) {
    // The local field count goes straight to ViewDataBinding, which uses it to size its
    // observed-field tracking.
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public static ReservationTabMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ReservationTabMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ReservationTabMainBinding>inflateInternal(inflater, R.layout.fragment_reservation_tab_main, root, attachToRoot, component);
  }
}
