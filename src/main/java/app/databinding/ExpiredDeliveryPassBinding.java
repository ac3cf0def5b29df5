/*
 * Holds typed references to the views of the expired delivery pass screen: a RecyclerView, a
 * title, a delete button, a ListView and a toolbar under a ConstraintLayout root. Callers either
 * inflate the layout, which then binds it, or bind a view that is already inflated. bind resolves
 * each required child by id and fails at the first one it cannot find, naming that id in the
 * error.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class ExpiredDeliveryPassBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView doorReleaseListTitle;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final ListView doorListView;

  @NonNull
  public final Toolbar toolbar;

  private ExpiredDeliveryPassBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView doorReleaseListTitle,
      @NonNull Button deleteButton, @NonNull ListView doorListView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.doorReleaseListTitle = doorReleaseListTitle;
    this.deleteButton = deleteButton;
    this.doorListView = doorListView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpiredDeliveryPassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpiredDeliveryPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the view by hand. When attachToParent is true the
    // parent must be non-null; the single-argument overload avoids this by passing null with
    // false.
    View root = inflater.inflate(R.layout.activity_expired_delivery_pass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpiredDeliveryPassBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id just looked up, so after a break it names the missing view. Lookups
    // run in field order and stop at the first null.
    missingId: {
      id = R.id.DPlist;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.DoorReleaseListTitle;
      TextView doorReleaseListTitle = ViewBindings.findChildViewById(rootView, id);
      if (doorReleaseListTitle == null) {
        break missingId;
      }
      id = R.id.btDelete;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }
      id = R.id.doorList;
      ListView doorListView = ViewBindings.findChildViewById(rootView, id);
      if (doorListView == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The root itself is cast, so a layout whose top view is not a ConstraintLayout throws
      // ClassCastException here.
      return new ExpiredDeliveryPassBinding((ConstraintLayout) rootView, recyclerView,
          doorReleaseListTitle, deleteButton, doorListView, toolbar);
    }
    // getResourceName turns the numeric id into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
