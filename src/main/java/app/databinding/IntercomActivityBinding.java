/*
 * Abstract data-binding holder for the intercom activity layout, keeping final references to its
 * container, image, tab strip and pager, which a generated subclass supplies through the protected
 * constructor. Both inflate overloads end in ViewDataBinding.inflateInternal with no parent and no
 * attachment, and the one-argument form fills in the default binding component from
 * DataBindingUtil.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.elnorel.elnorel.R;
import com.google.android.material.tabs.TabLayout;

public abstract class IntercomActivityBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  protected IntercomActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, ConstraintLayout container, TabLayout tabLayout, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.container = container;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  public static IntercomActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IntercomActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attach set to false, the returned root is unattached, so the caller
    // must place getRoot() in a view hierarchy.
    return ViewDataBinding.<IntercomActivityBinding>inflateInternal(inflater, R.layout.activity_intercom_activity, null, false, component);
  }
}
