/*
 * Binds the third keypad onboarding step, a ScrollView page with a title, a description, two
 * option labels, a hint and a guideline. inflate builds the view detached from the parent, adds it
 * when requested and hands it to bind. bind finds all six children or throws, naming the first one
 * missing. Only this three-argument inflate exists, so callers always supply a parent and the
 * attach flag.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class KeypadOnboardingStep3Binding implements ViewBinding {
    private final ScrollView rootView;
    /**
     * A Guideline only positions other views inside a ConstraintLayout and draws nothing itself.
     */
    public final Guideline horizontalGuideline;
    public final TextView tvDescription;
    public final TextView tvHint;
    public final TextView tvOption1;
    public final TextView tvOption2;
    public final TextView tvTitle;

    private KeypadOnboardingStep3Binding(ScrollView rootView, Guideline horizontalGuideline, TextView tvDescription,
            TextView tvHint, TextView tvOption1, TextView tvOption2, TextView tvTitle) {
        this.rootView = rootView;
        this.horizontalGuideline = horizontalGuideline;
        this.tvDescription = tvDescription;
        this.tvHint = tvHint;
        this.tvOption1 = tvOption1;
        this.tvOption2 = tvOption2;
        this.tvTitle = tvTitle;
    }

    // Looks up each required child in turn; the id of the first missing one is reported.
    public static KeypadOnboardingStep3Binding bind(View view) {
        int id = R.id.horizontalGuideline;
        Guideline horizontalGuideline = (Guideline) ViewBindings.findChildViewById(view, id);
        if (horizontalGuideline != null) {
            id = R.id.tvDescription;
            TextView tvDescription = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvDescription != null) {
                id = R.id.tvHint;
                TextView tvHint = (TextView) ViewBindings.findChildViewById(view, id);
                if (tvHint != null) {
                    id = R.id.tvOption1;
                    TextView tvOption1 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (tvOption1 != null) {
                        id = R.id.tvOption2;
                        TextView tvOption2 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (tvOption2 != null) {
                            id = R.id.tvTitle;
                            TextView tvTitle = (TextView) ViewBindings.findChildViewById(view, id);
                            if (tvTitle != null) {
                                // With all six children found, the root is cast to ScrollView;
                                // this cast is the only check of the root type.
                                return new KeypadOnboardingStep3Binding((ScrollView) view, horizontalGuideline,
                                        tvDescription, tvHint, tvOption1, tvOption2, tvTitle);
                            }
                        }
                    }
                }
            }
        }
        // Example: if tvHint is absent, id was last set to R.id.tvHint, and its resource name ends
        // the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static KeypadOnboardingStep3Binding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(R.layout.keypad_onboarding_step_3, parent, false);
        // When attachToParent is true, parent must be non-null for addView to succeed.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
