/*
 * Gives typed access to the views of the activity_share_key layout through plain view binding: a
 * contacts input, two RecyclerViews, an empty-state container and a toolbar. Inflation always
 * passes the layout root to bind, which looks up each required view by id in a fixed order and
 * throws an exception naming the first one it cannot find. The root itself also serves as
 * contentLayout, so that field and getRoot return the same LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.feature.legacy.keys.ContactsEditText;

public final class ShareKeyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ContactsEditText contactsEditText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerViewKey;

  /**
   * This is the same object as rootView; bind takes it from the root rather than from a lookup.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Toolbar toolbar;

  private ShareKeyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout emptyView,
      @NonNull ContactsEditText contactsEditText, @NonNull RecyclerView recyclerView,
      @NonNull RecyclerView recyclerViewKey, @NonNull LinearLayout contentLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.contactsEditText = contactsEditText;
    this.recyclerView = recyclerView;
    this.recyclerViewKey = recyclerViewKey;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced to false so that bind receives the layout root. When attachToParent is
    // true, the view is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_share_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareKeyBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it holding the id that failed; the error
    // path below turns it into a resource name.
    missingId: {
      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.etContacts;
      ContactsEditText contactsEditText = ViewBindings.findChildViewById(rootView, id);
      if (contactsEditText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recyclerViewKey;
      RecyclerView recyclerViewKey = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewKey == null) {
        break missingId;
      }

      // No lookup is needed because the root is the content layout. This cast fails if bind is
      // given a view that is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ShareKeyBinding((LinearLayout) rootView, emptyView, contactsEditText,
          recyclerView, recyclerViewKey, contentLayout, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
