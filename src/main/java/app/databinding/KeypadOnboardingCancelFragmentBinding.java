/*
 * Looks up the six child views of the keypad onboarding cancel layout by id and wraps them with
 * the root in an immutable holder. inflate builds the view tree and delegates to bind. bind walks
 * the ids in a fixed order and either returns the holder or throws for the first id it cannot
 * find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class KeypadOnboardingCancelFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btClose;

  @NonNull
  public final Button btSetup;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final View topView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private KeypadOnboardingCancelFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btClose, @NonNull Button btSetup, @NonNull ImageView iv,
      @NonNull View topView, @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btClose = btClose;
    this.btSetup = btSetup;
    this.iv = iv;
    this.topView = topView;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeypadOnboardingCancelFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to get its layout params. Attaching is done by hand below, so
    // the inflated root, and not the parent, is what bind receives.
    View root = inflater.inflate(R.layout.keypad_onboarding_cancel_fragment, parent, false);
    if (attachToParent) {
      // When attachToParent is true a null parent causes a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeypadOnboardingCancelFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves its id in id and jumps past the return, so the code after this
    // block always reports the first missing view in this order.
    missingId: {
      id = R.id.btClose;
      Button btClose = ViewBindings.findChildViewById(rootView, id);
      if (btClose == null) {
        break missingId;
      }

      id = R.id.btSetup;
      Button btSetup = ViewBindings.findChildViewById(rootView, id);
      if (btSetup == null) {
        break missingId;
      }

      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.topView;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout, and a different root type fails
      // with ClassCastException.
      return new KeypadOnboardingCancelFragmentBinding((ConstraintLayout) rootView, btClose,
          btSetup, iv, topView, tvDescription, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
