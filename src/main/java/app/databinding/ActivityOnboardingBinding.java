/*
 * Finds the onboarding screen's views by id beneath a root that must itself be a ConstraintLayout,
 * and holds them as final fields. inflate builds the view tree from the layout, and bind does the
 * lookup. A missing required view stops binding with a NullPointerException naming the absent id.
 * Unlike the data-binding classes, nothing here is observed or rebound after construction.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.elnorel.elnorel.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final LinearLayout dotsLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View statusBarPadding;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout topContainer;

  @NonNull
  public final ViewPager viewPager;

  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView, @NonNull Button nextButton,
      @NonNull LinearLayout dotsLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull View statusBarPadding, @NonNull Toolbar toolbar,
      @NonNull FrameLayout topContainer, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.dotsLayout = dotsLayout;
    this.contentLayout = contentLayout;
    this.statusBarPadding = statusBarPadding;
    this.toolbar = toolbar;
    this.topContainer = topContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the returned view is the layout's own root, not the
    // parent; the root is then added by hand when asked.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break out of this labeled block
    // leaves the first missing view's id there; the checks run in the order below.
    missingId: {
      id = R.id.btNext;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.layoutDots;
      LinearLayout dotsLayout = ViewBindings.findChildViewById(rootView, id);
      if (dotsLayout == null) {
        break missingId;
      }

      // The content layout is the root itself, so it needs no lookup; if the root is not a
      // ConstraintLayout this cast throws ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.status_bar_padding;
      View statusBarPadding = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPadding == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topContainer;
      FrameLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityOnboardingBinding((ConstraintLayout) rootView, nextButton, dotsLayout,
          contentLayout, statusBarPadding, toolbar, topContainer, viewPager);
    }
    // Reached only through a break: for example, if R.id.toolbar is absent, id still holds it and
    // the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
