/*
 * Declares the typed view fields for the guests-and-activity tab layout and the static entry
 * points that inflate it. Both inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.fragment_guests_and_activity_tab, which returns the binding instance registered for
 * that layout. Subclasses supply the concrete views through the protected constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elnorel.elnorel.R;
import com.google.android.material.tabs.TabLayout;

public abstract class GuestsAndActivityTabFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView doorReleaseFragmentContainer;

  @NonNull
  public final ViewPager2 guestsAndActivityPager;

  @NonNull
  public final TabLayout guestsAndActivityTabLayout;

  @NonNull
  public final Toolbar guestsAndActivityToolbar;

  /**
   * _localFieldCount is the number of observable fields the binding watches. The subclass passes
   * 0.
   */
  protected GuestsAndActivityTabFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FragmentContainerView doorReleaseFragmentContainer,
      ViewPager2 guestsAndActivityPager, TabLayout guestsAndActivityTabLayout,
      Toolbar guestsAndActivityToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doorReleaseFragmentContainer = doorReleaseFragmentContainer;
    this.guestsAndActivityPager = guestsAndActivityPager;
    this.guestsAndActivityTabLayout = guestsAndActivityTabLayout;
    this.guestsAndActivityToolbar = guestsAndActivityToolbar;
  }

  @NonNull
  public static GuestsAndActivityTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component, so binding adapters resolve the same way as
    // everywhere else.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GuestsAndActivityTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If root is null the view is inflated without a parent, so attachToRoot has nothing to attach
    // to and the layout params from a parent are lost.
    return ViewDataBinding.<GuestsAndActivityTabFragmentBinding>inflateInternal(inflater, R.layout.fragment_guests_and_activity_tab, root, attachToRoot, component);
  }
}
