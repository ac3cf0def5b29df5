/*
 * Holds typed references to the views of a screen rooted in a CoordinatorLayout, built by looking
 * up each child by id. Both inflate overloads end in bind, which checks the five required children
 * in a fixed order and either returns a fully populated instance or throws an exception naming the
 * first id it could not find. All fields are final, so an instance does not change after
 * construction.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class ActivityElsaNixKeyBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView descriptionView;

    @NonNull
    public final Button mainButton;

    @NonNull
    public final ImageView mainImageView;

    /**
     * The same object as the root view: bind casts rootView again rather than looking up a child.
     */
    @NonNull
    public final CoordinatorLayout contentLayout;

    @NonNull
    public final TextView titleView;

    private ActivityElsaNixKeyBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ImageView closeButton, @NonNull TextView descriptionView,
            @NonNull Button mainButton, @NonNull ImageView mainImageView,
            @NonNull CoordinatorLayout contentLayout, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.descriptionView = descriptionView;
        this.mainButton = mainButton;
        this.mainImageView = mainImageView;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityElsaNixKeyBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the inflater ignores the root's layout_ attributes from the
        // XML.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityElsaNixKeyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the inflater build layout params for it, while false keeps it
        // from adding the view; the add happens explicitly on the next line, and only when
        // attachToParent is set.
        View root = inflater.inflate(R.layout.activity_salto_ks_key, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityElsaNixKeyBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.closeBt;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.descriptionTV;
            TextView descriptionView = ViewBindings.findChildViewById(rootView, id);
            if (descriptionView == null) {
                break missingId;
            }

            id = R.id.mainButton;
            Button mainButton = ViewBindings.findChildViewById(rootView, id);
            if (mainButton == null) {
                break missingId;
            }

            id = R.id.mainImage;
            ImageView mainImageView = ViewBindings.findChildViewById(rootView, id);
            if (mainImageView == null) {
                break missingId;
            }

            // The root must be a CoordinatorLayout; any other root type fails this cast with a
            // ClassCastException instead of the missing-view exception below.
            CoordinatorLayout contentLayout = (CoordinatorLayout) rootView;

            id = R.id.titleTV;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            return new ActivityElsaNixKeyBinding((CoordinatorLayout) rootView, closeButton,
                    descriptionView, mainButton, mainImageView, contentLayout, titleView);
        }
        // Reached only through a break, so id holds the first missing view; getResourceName turns
        // it into its package:type/entry form for the message, and later ids are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
