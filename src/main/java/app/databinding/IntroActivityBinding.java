/*
 * Binds the intro screen layout without data binding. inflate creates the view tree and then calls
 * bind, which looks up each required child by id and builds a holder with final fields. The root
 * must be a RelativeLayout, and it is also exposed as contentLayout. If a required child is
 * absent, bind stops at the first missing one and throws with that view's resource name, so
 * callers get either every view or an exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.elnorel.elnorel.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class IntroActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LinearLayout layoutDots;

  @NonNull
  public final View lineView;

  @NonNull
  public final LinearLayout llButtonContainer;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final View statusBarPadding;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private IntroActivityBinding(@NonNull final RelativeLayout rootView, @NonNull final Button btnLeft,
      @NonNull final Button btnRegister, @NonNull final Button btnSignIn,
      @NonNull final FloatingActionButton fab, @NonNull final LinearLayout layoutDots,
      @NonNull final View lineView, @NonNull final LinearLayout llButtonContainer,
      @NonNull final RelativeLayout contentLayout, @NonNull final View statusBarPadding,
      @NonNull final ViewPager viewPager) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnRegister = btnRegister;
    this.btnSignIn = btnSignIn;
    this.fab = fab;
    this.layoutDots = layoutDots;
    this.lineView = lineView;
    this.llButtonContainer = llButtonContainer;
    this.contentLayout = contentLayout;
    this.statusBarPadding = statusBarPadding;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroActivityBinding inflate(@NonNull final LayoutInflater inflater) {
    // With no parent, the root view gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroActivityBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Always inflates unattached, using parent only for layout params, and attaches afterwards so
    // that bind always receives the layout's own root rather than the parent. When attachToParent
    // is true, parent must be non-null, or addView throws a NullPointerException.
    final View root = inflater.inflate(R.layout.intro_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroActivityBinding bind(@NonNull final View rootView) {
    // Holds the id currently being looked up, so the code after the block can report which one was
    // missing.
    int id;
    // A labeled block: any break skips the return and lands on the error path, which keeps the
    // lookups flat instead of nested.
    missingId: {
      id = R.id.btn_left;
      // Searches the views below rootView; a null result means the layout lacks that id.
      final Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_register;
      final Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btn_sign_in;
      final Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.fab;
      final FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.layoutDots;
      final LinearLayout layoutDots = ViewBindings.findChildViewById(rootView, id);
      if (layoutDots == null) {
        break missingId;
      }

      id = R.id.line;
      final View lineView = ViewBindings.findChildViewById(rootView, id);
      if (lineView == null) {
        break missingId;
      }

      id = R.id.ll_button_container;
      final LinearLayout llButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llButtonContainer == null) {
        break missingId;
      }

      // Not looked up: the root itself serves as the content layout. The cast throws
      // ClassCastException if the root is not a RelativeLayout.
      final RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.status_bar_padding;
      final View statusBarPadding = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPadding == null) {
        break missingId;
      }

      id = R.id.view_pager;
      final ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new IntroActivityBinding((RelativeLayout) rootView, btnLeft, btnRegister, btnSignIn,
          fab, layoutDots, lineView, llButtonContainer, contentLayout, statusBarPadding, viewPager);
    }
    // Reached only through a break, and id still holds the failed lookup. For example, if the
    // layout has no line view, id is R.id.line, and getResourceName gives that id's full resource
    // name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so callers catching other exception types
    // will not see it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
