/*
 * View-binding holder for the keypad onboarding layout, created either by inflate, which inflates
 * the layout and hands its root to bind, or by calling bind on a root that is already inflated.
 * bind looks up each required child by ID and, if all are present, wraps them with the root in an
 * instance whose fields never change. The first absent child stops it with a NullPointerException
 * that names that child's resource.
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

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.utils.NonSwipeableViewPager;

public final class KeypadOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btNext;

  @NonNull
  public final FrameLayout cancelFragmentHolder;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout layoutDots;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final NonSwipeableViewPager viewPager;

  private KeypadOnboardingBinding(@NonNull ConstraintLayout rootView, @NonNull Button btNext,
      @NonNull FrameLayout cancelFragmentHolder, @NonNull LinearLayout layoutDots,
      @NonNull ConstraintLayout contentLayout, @NonNull Toolbar toolbar,
      @NonNull NonSwipeableViewPager viewPager) {
    this.rootView = rootView;
    this.btNext = btNext;
    this.cancelFragmentHolder = cancelFragmentHolder;
    this.layoutDots = layoutDots;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeypadOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller adds getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeypadOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added by hand just below, so attachToParent true
    // with a null parent makes addView fail with a NullPointerException.
    View root = inflater.inflate(R.layout.keypad_onboarding_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeypadOnboardingBinding bind(@NonNull View rootView2) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btNext;
      Button btNext = ViewBindings.findChildViewById(rootView2, id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.cancelFragmentHolder;
      FrameLayout cancelFragmentHolder = ViewBindings.findChildViewById(rootView2, id);
      if (cancelFragmentHolder == null) {
        break missingId;
      }

      id = R.id.layoutDots;
      LinearLayout layoutDots = ViewBindings.findChildViewById(rootView2, id);
      if (layoutDots == null) {
        break missingId;
      }

      // contentLayout is the root itself, cast rather than looked up, so it needs no missing
      // check; a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView2;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView2, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      NonSwipeableViewPager viewPager = ViewBindings.findChildViewById(rootView2, id);
      if (viewPager == null) {
        break missingId;
      }

      return new KeypadOnboardingBinding((ConstraintLayout) rootView2, btNext,
          cancelFragmentHolder, layoutDots, contentLayout, toolbar, viewPager);
    }
    // id still holds the value set just before the failed lookup: if btNext, cancelFragmentHolder
    // and layoutDots are found but the toolbar is not, the message names the toolbar ID.
    String missingId = rootView2.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
