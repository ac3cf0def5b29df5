/*
 * Binds the first-time-user registration screen, a ConstraintLayout with a return-to-sign-in
 * button, a title and a description. inflate builds the tree and hands its root to bind, which
 * checks the three children in a fixed order and constructs the binding only when all are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class FragmentFirstTimeUserRegistrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button returnToSignInButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  private FragmentFirstTimeUserRegistrationBinding(@NonNull ConstraintLayout root,
      @NonNull Button returnToSignInButton, @NonNull TextView description,
      @NonNull TextView title) {
    this.root = root;
    this.returnToSignInButton = returnToSignInButton;
    this.description = description;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentFirstTimeUserRegistrationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstTimeUserRegistrationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so root is the layout's own root; it is added to parent below, which
    // then must not be null.
    View root = inflater.inflate(R.layout.fragment_first_time_user_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstTimeUserRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run button, description, title, and the first one missing sets the error. For
    // example, if the description is absent, id is left at R.id.tv_description, the exception
    // message carries that resource's name, and the title is never searched.
    missingId: {
      id = R.id.btn_return_to_sign_in;
      Button returnToSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (returnToSignInButton == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new FragmentFirstTimeUserRegistrationBinding((ConstraintLayout) rootView,
          returnToSignInButton, description, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
