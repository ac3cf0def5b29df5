/*
 * Wraps one two-line list row by looking up its text views, avatar and line container inside the
 * root RelativeLayout. inflate and inflateWithGroup both inflate the row layout and then call
 * bind, which checks every required child. A missing child ends binding with an exception that
 * names the first absent id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class ListItemTwoLinesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final LinearLayout linesContainer;

  @NonNull
  public final TextView secondTextView;

  private ListItemTwoLinesBinding(@NonNull RelativeLayout rootView, @NonNull TextView firstTextView,
      @NonNull ImageView ivAvatar, @NonNull LinearLayout linesContainer,
      @NonNull TextView secondTextView) {
    this.rootView = rootView;
    this.firstTextView = firstTextView;
    this.ivAvatar = ivAvatar;
    this.linesContainer = linesContainer;
    this.secondTextView = secondTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTwoLinesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ parameters cannot be resolved against a container, so
    // callers using this overload supply their own layout params when adding the row.
    return inflateWithGroup(inflater, null, false);
  }

  @NonNull
  public static ListItemTwoLinesBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent so layout params are created for it, but never attaches here;
    // attaching is a separate step below.
    View root = inflater.inflate(R.layout.list_item_two_lines, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return ListItemTwoLinesBinding.bind(root);
  }

  @NonNull
  public static ListItemTwoLinesBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id holding
    // the first view that was not found.
    missingId: {
      id = R.id.first_text_view;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.lines_container;
      LinearLayout linesContainer = ViewBindings.findChildViewById(rootView, id);
      if (linesContainer == null) {
        break missingId;
      }

      id = R.id.second_text_view;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ListItemTwoLinesBinding((RelativeLayout) rootView, firstTextView, ivAvatar,
          linesContainer, secondTextView);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
