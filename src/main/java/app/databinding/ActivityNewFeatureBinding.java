/*
 * Abstract data binding for the activity_new_feature layout, holding final references to its nine
 * views. Subclasses pass the views to the protected constructor, which stores each one once. The
 * static inflate methods create the binding through the data binding library.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.elnorel.elnorel.R;

public abstract class ActivityNewFeatureBinding extends ViewDataBinding {
  @NonNull
  public final Button featureButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final LinearLayout panelLayout;

  @NonNull
  public final LinearLayout dotsLayout;

  @NonNull
  public final ConstraintLayout topContainer;

  @NonNull
  public final View statusBarPadding;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager viewPager;

  protected ActivityNewFeatureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button featureButton, Button nextButton, LinearLayout panelLayout, LinearLayout dotsLayout,
      ConstraintLayout topContainer, View statusBarPadding, FrameLayout contentFrame,
      TextView titleText, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.featureButton = featureButton;
    this.nextButton = nextButton;
    this.panelLayout = panelLayout;
    this.dotsLayout = dotsLayout;
    this.topContainer = topContainer;
    this.statusBarPadding = statusBarPadding;
    this.contentFrame = contentFrame;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityNewFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default binding component, which is null unless one was installed through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityNewFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root gets no parent layout params. The
    // returned object is whichever concrete binding class the library maps to
    // activity_new_feature, cast to this abstract type.
    return ViewDataBinding.<ActivityNewFeatureBinding>inflateInternal(inflater, R.layout.activity_new_feature, null, false, component);
  }
}
