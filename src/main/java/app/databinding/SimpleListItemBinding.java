/*
 * Looks up the child views of a simple list row by id and keeps them with the root in an immutable
 * holder. The row has a divider, three images, a title and a subtitle. inflate builds the tree and
 * delegates to bind. bind finds each id in a fixed order, reuses the root itself as rootLayout,
 * and throws naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class SimpleListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imageView0;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  private SimpleListItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView imageView0, @NonNull ImageView imageView1, @NonNull ImageView imageView2,
      @NonNull ConstraintLayout rootLayout, @NonNull TextView tvSubTitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.imageView0 = imageView0;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.rootLayout = rootLayout;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for its layout params. attachToParent is handled below so that
    // the returned binding's root is the row, not the parent.
    View root = inflater.inflate(R.layout.simple_list_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, otherwise this line throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleListItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup skip straight to the error path with id still
    // holding the failing id.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.imageView0;
      ImageView imageView0 = ViewBindings.findChildViewById(rootView, id);
      if (imageView0 == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      // rootLayout is the root view itself rather than a child lookup, so it can never be missing.
      // rootView and rootLayout end up as the same object.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the row's top-level view to be a ConstraintLayout, otherwise it fails
      // with ClassCastException.
      return new SimpleListItemBinding((ConstraintLayout) rootView, divider, imageView0, imageView1,
          imageView2, rootLayout, tvSubTitle, tvTitle);
    }
    // Only reached through a break, with id set to the first view that was not found.
    // getResourceName makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
