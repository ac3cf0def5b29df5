/*
 * Binds the one-day key layout, a ScrollView root, with plain View Binding and no data variables.
 * inflate always inflates detached and, if asked, adds the root to the parent itself before
 * passing it to bind. bind looks up four child views by ID in a fixed order and builds the binding
 * only when all four are found. Otherwise it throws, naming the first ID that was missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class GenerateKeyFullDayBinding implements ViewBinding {

    @NonNull
    public final LinearLayout oneDayDateLayout;

    @NonNull
    public final TextView errorTextView;

    @NonNull
    public final TextView oneDateTextView;

    @NonNull
    public final TextView oneDateTitleTextView;

    /**
     * Kept private and exposed only through getRoot, which returns it typed as a ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Private, so instances come only from bind, after every required view has been found
     * non-null.
     */
    private GenerateKeyFullDayBinding(@NonNull ScrollView rootView, @NonNull LinearLayout oneDayDateLayout, @NonNull TextView errorTextView, @NonNull TextView oneDateTextView, @NonNull TextView oneDateTitleTextView) {
        this.rootView = rootView;
        this.oneDayDateLayout = oneDayDateLayout;
        this.errorTextView = errorTextView;
        this.oneDateTextView = oneDateTextView;
        this.oneDateTitleTextView = oneDateTitleTextView;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * When attachToParent is true, parent must be non-null because addView is called on it
     * directly.
     */
    @NonNull
    public static GenerateKeyFullDayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToRoot false, so the returned view is the layout root
        // itself rather than the parent. That is what bind needs to cast it to ScrollView.
        View root = inflater.inflate(R.layout.generate_key_full_day, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the ScrollView from generate_key_full_day, because it is cast to that type
     * once all children are found.
     */
    @NonNull
    public static GenerateKeyFullDayBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so on failure it names the first
        // missing view. For example, if tv_one_date is absent, id becomes id3 and the message
        // names that resource.
        int id = R.id.ll_one_day_date;
        LinearLayout oneDayDateLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (oneDayDateLayout != null) {
            int id2 = R.id.tv_error;
            TextView errorTextView = (TextView) ViewBindings.findChildViewById(rootView, id2);
            if (errorTextView != null) {
                int id3 = R.id.tv_one_date;
                TextView oneDateTextView = (TextView) ViewBindings.findChildViewById(rootView, id3);
                if (oneDateTextView != null) {
                    int id4 = R.id.tv_one_date_title;
                    TextView oneDateTitleTextView = (TextView) ViewBindings.findChildViewById(rootView, id4);
                    if (oneDateTitleTextView != null) {
                        return new GenerateKeyFullDayBinding((ScrollView) rootView, oneDayDateLayout, errorTextView, oneDateTextView, oneDateTitleTextView);
                    }
                    // Reached only when the fourth lookup fails; the first three views were found.
                    id = id4;
                } else {
                    id = id3;
                }
            } else {
                id = id2;
            }
        }
        // getResourceName turns the numeric ID into its resource name so the exception message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
