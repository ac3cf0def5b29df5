/*
 * Gives typed access to the views of the key-generated screen layout. The inflate overloads build
 * the view tree and hand it to bind, which finds each required child by id and returns one object
 * holding them all. The root view is stored twice, privately for getRoot and publicly as
 * keyGeneratedLayout, because bind casts the passed view itself instead of searching for it. A
 * layout lacking any required child makes bind throw instead of returning a partly filled binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class ActivityKeyGeneratedBinding implements ViewBinding {
    /**
     * Same object as keyGeneratedLayout; kept private so callers reach it only through getRoot.
     */
    private final ConstraintLayout rootLayout;
    public final Button btShare;
    public final ImageButton closeBt;
    public final View dividerTop;
    public final ImageView image;
    public final RecyclerView recyclerViewKey;
    public final ConstraintLayout keyGeneratedLayout;
    public final Toolbar toolbar;

    private ActivityKeyGeneratedBinding(ConstraintLayout rootLayout, Button btShare, ImageButton closeBt,
            View dividerTop, ImageView image, RecyclerView recyclerViewKey, ConstraintLayout keyGeneratedLayout,
            Toolbar toolbar) {
        this.rootLayout = rootLayout;
        this.btShare = btShare;
        this.closeBt = closeBt;
        this.dividerTop = dividerTop;
        this.image = image;
        this.recyclerViewKey = recyclerViewKey;
        this.keyGeneratedLayout = keyGeneratedLayout;
        this.toolbar = toolbar;
    }

    // Looks up each required child in turn; the id of the first missing one is reported.
    public static ActivityKeyGeneratedBinding bind(View view) {
        // id is updated before every lookup, so when the nested checks fall through it still names
        // the view that was not found; for example, if closeBt is absent, id holds R.id.closeBt at
        // the throw.
        int id = R.id.btShare;
        Button btShare = (Button) ViewBindings.findChildViewById(view, id);
        if (btShare != null) {
            id = R.id.closeBt;
            ImageButton closeBt = (ImageButton) ViewBindings.findChildViewById(view, id);
            if (closeBt != null) {
                id = R.id.divider_top;
                View dividerTop = ViewBindings.findChildViewById(view, id);
                if (dividerTop != null) {
                    id = R.id.image;
                    ImageView image = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (image != null) {
                        id = R.id.recyclerViewKey;
                        RecyclerView recyclerViewKey = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (recyclerViewKey != null) {
                            // No lookup is needed because the root itself is this
                            // ConstraintLayout; a different root type makes this cast fail with
                            // ClassCastException.
                            ConstraintLayout keyGeneratedLayout = (ConstraintLayout) view;
                            id = R.id.toolbar;
                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                            if (toolbar != null) {
                                return new ActivityKeyGeneratedBinding(keyGeneratedLayout, btShare, closeBt,
                                        dividerTop, image, recyclerViewKey, keyGeneratedLayout, toolbar);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric id into a
        // readable name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ActivityKeyGeneratedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityKeyGeneratedBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // With attach false, parent still supplies layout params when non-null, but the view stays
        // detached; it is added by hand below only when requested.
        View view = inflater.inflate(R.layout.activity_key_generated, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
