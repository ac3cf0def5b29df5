/*
 * Holds typed references to the views of the activity_delivery_pass layout, whose root is a
 * ScrollView. inflate builds the view tree and passes it to bind. bind looks up each required
 * child by id, one after another, and throws with the resource name of the first id it cannot
 * find; it builds the binding only when every lookup succeeds. getRoot hands back that same root
 * ScrollView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

/**
 * Every field is final and set only by the private constructor, so instances come only from bind,
 * after all required views have been found.
 */
public final class DeliveryPassBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final View bgHeaderView;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final Button codeButton;

    @NonNull
    public final Button instructionsButton;

    @NonNull
    public final EditText nameInput;

    @NonNull
    public final ProgressBar nameProgress;

    /**
     * Refers to the root view itself rather than a looked-up child, so it is the same object that
     * getRoot returns.
     */
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final View separatorView;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView instructionText;

    @NonNull
    public final TextView instructionTitleText;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView titleText;

    private DeliveryPassBinding(@NonNull ScrollView rootView, @NonNull View bgHeaderView,
            @NonNull Button closeButton, @NonNull Button codeButton,
            @NonNull Button instructionsButton, @NonNull EditText nameInput,
            @NonNull ProgressBar nameProgress, @NonNull ScrollView scrollView,
            @NonNull View separatorView, @NonNull TextView dateText,
            @NonNull TextView instructionText, @NonNull TextView instructionTitleText,
            @NonNull TextView nameText, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.bgHeaderView = bgHeaderView;
        this.closeButton = closeButton;
        this.codeButton = codeButton;
        this.instructionsButton = instructionsButton;
        this.nameInput = nameInput;
        this.nameProgress = nameProgress;
        this.scrollView = scrollView;
        this.separatorView = separatorView;
        this.dateText = dateText;
        this.instructionText = instructionText;
        this.instructionTitleText = instructionTitleText;
        this.nameText = nameText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DeliveryPassBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the caller has to add the returned root to a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeliveryPassBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attach set to false, so inflate returns the layout
        // root rather than the parent; the parent, if any, is still used for layout params. The
        // view is added manually afterwards, which means parent must not be null when
        // attachToParent is true, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.activity_delivery_pass, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeliveryPassBinding bind(@NonNull View rootView) {
        // id always holds the last id that was tried, so after a break it names the view that was
        // missing.
        int id;
        // Any break out of this labeled block skips the return and falls through to the exception
        // below.
        missingId: {
            id = R.id.bgHeader;
            View bgHeaderView = ViewBindings.findChildViewById(rootView, id);
            if (bgHeaderView == null) {
                break missingId;
            }

            id = R.id.btClose;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.btCode;
            Button codeButton = ViewBindings.findChildViewById(rootView, id);
            if (codeButton == null) {
                break missingId;
            }

            id = R.id.btInstructions;
            Button instructionsButton = ViewBindings.findChildViewById(rootView, id);
            if (instructionsButton == null) {
                break missingId;
            }

            id = R.id.etName;
            EditText nameInput = ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = R.id.nameProgressBar;
            ProgressBar nameProgress = ViewBindings.findChildViewById(rootView, id);
            if (nameProgress == null) {
                break missingId;
            }

            // The root is cast rather than looked up; if the root is not a ScrollView, this throws
            // a ClassCastException before the remaining lookups run.
            ScrollView scrollView = (ScrollView) rootView;

            id = R.id.separator;
            View separatorView = ViewBindings.findChildViewById(rootView, id);
            if (separatorView == null) {
                break missingId;
            }

            id = R.id.tvDate;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.tvInstruction;
            TextView instructionText = ViewBindings.findChildViewById(rootView, id);
            if (instructionText == null) {
                break missingId;
            }

            id = R.id.tvInstructionTitle;
            TextView instructionTitleText = ViewBindings.findChildViewById(rootView, id);
            if (instructionTitleText == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new DeliveryPassBinding((ScrollView) rootView, bgHeaderView, closeButton,
                    codeButton, instructionsButton, nameInput, nameProgress, scrollView,
                    separatorView, dateText, instructionText, instructionTitleText, nameText,
                    titleText);
        }
        // Example: if tvDate is absent, the block breaks with id still equal to R.id.tvDate, and
        // the message ends with the full resource name of that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
