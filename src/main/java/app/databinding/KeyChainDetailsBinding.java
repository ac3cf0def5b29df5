/*
 * Gives typed access to the views of the key chain details screen. Its LinearLayout root holds a
 * contacts list, a keys list, a header, an empty-state view, a floating action button and a
 * toolbar. inflate builds the tree detached, optionally adds it to the parent, then passes it to
 * bind. bind resolves all seven children by id and throws as soon as any is missing. The binding
 * keeps no state beyond these view references.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class KeyChainDetailsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final View dividerTop;
    public final LinearLayout emptyView;
    public final FloatingActionButton fab;
    public final TextView listHeader;
    public final RecyclerView recyclerViewContacts;
    public final RecyclerView recyclerViewKeys;
    public final Toolbar toolbar;

    private KeyChainDetailsBinding(LinearLayout rootView, View dividerTop, LinearLayout emptyView,
            FloatingActionButton fab, TextView listHeader, RecyclerView recyclerViewContacts,
            RecyclerView recyclerViewKeys, Toolbar toolbar) {
        this.rootView = rootView;
        this.dividerTop = dividerTop;
        this.emptyView = emptyView;
        this.fab = fab;
        this.listHeader = listHeader;
        this.recyclerViewContacts = recyclerViewContacts;
        this.recyclerViewKeys = recyclerViewKeys;
        this.toolbar = toolbar;
    }

    // Looks up each required child in turn; the id of the first missing one is reported.
    public static KeyChainDetailsBinding bind(View view) {
        // Lookups run in a fixed order and each runs only if every earlier one succeeded, so if
        // both emptyView and fab are absent, the message names emptyView.
        int id = R.id.divider_top;
        View dividerTop = ViewBindings.findChildViewById(view, id);
        if (dividerTop != null) {
            id = R.id.emptyView;
            LinearLayout emptyView = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (emptyView != null) {
                id = R.id.fab;
                FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(view, id);
                if (fab != null) {
                    id = R.id.listHeader;
                    TextView listHeader = (TextView) ViewBindings.findChildViewById(view, id);
                    if (listHeader != null) {
                        id = R.id.recyclerViewContacts;
                        RecyclerView recyclerViewContacts = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (recyclerViewContacts != null) {
                            id = R.id.recyclerViewKeys;
                            RecyclerView recyclerViewKeys = (RecyclerView) ViewBindings.findChildViewById(view, id);
                            if (recyclerViewKeys != null) {
                                id = R.id.toolbar;
                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                                if (toolbar != null) {
                                    // The root is cast only here, after all children were found,
                                    // so a wrong root type shows up as ClassCastException rather
                                    // than the missing-view message.
                                    return new KeyChainDetailsBinding((LinearLayout) view, dividerTop, emptyView,
                                            fab, listHeader, recyclerViewContacts, recyclerViewKeys, toolbar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the last id tried, which is the one whose lookup returned null.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static KeyChainDetailsBinding inflate(LayoutInflater inflater) {
        // A null parent means the root's XML layout params are not resolved against any container.
        return inflate(inflater, null, false);
    }

    public static KeyChainDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is forced false so inflate returns the new view itself rather than parent, which
        // bind needs; attachment, if asked, happens through addView.
        View view = inflater.inflate(R.layout.activity_key_chain_details, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
