/*
 * Gives typed access to a setup screen rooted in a LinearLayout: a toolbar, three CheckBoxes,
 * three LinearLayout rows, a divider, a finish button, and a nested panel binding. bind resolves
 * ten children by id in a fixed order, wraps the last one with ElevatorPanelBinding.bind, and
 * returns an instance whose fields never change. The first missing id ends the lookup with an
 * exception that names it. Both inflate overloads end in bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class WidgetFeatureFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final Button finishSetupButton;

    @NonNull
    public final CheckBox elevatorCheckBox;

    @NonNull
    public final CheckBox openDoorCheckBox;

    @NonNull
    public final CheckBox panelNameCheckBox;

    @NonNull
    public final View dividerView;

    @NonNull
    public final LinearLayout elevatorLayout;

    @NonNull
    public final LinearLayout openDoorLayout;

    @NonNull
    public final LinearLayout panelNameLayout;

    @NonNull
    public final Toolbar toolbar;

    /**
     * A nested binding over the widget_view child rather than the view itself; the panel's views
     * are reached through it.
     */
    @NonNull
    public final ElevatorPanelBinding widgetBinding;

    /**
     * Private, so bind is the only caller; all arguments are stored as given.
     */
    private WidgetFeatureFragmentBinding(@NonNull LinearLayout rootLayout,
            @NonNull Button finishSetupButton, @NonNull CheckBox elevatorCheckBox,
            @NonNull CheckBox openDoorCheckBox, @NonNull CheckBox panelNameCheckBox,
            @NonNull View dividerView, @NonNull LinearLayout elevatorLayout,
            @NonNull LinearLayout openDoorLayout, @NonNull LinearLayout panelNameLayout,
            @NonNull Toolbar toolbar, @NonNull ElevatorPanelBinding widgetBinding) {
        this.rootLayout = rootLayout;
        this.finishSetupButton = finishSetupButton;
        this.elevatorCheckBox = elevatorCheckBox;
        this.openDoorCheckBox = openDoorCheckBox;
        this.panelNameCheckBox = panelNameCheckBox;
        this.dividerView = dividerView;
        this.elevatorLayout = elevatorLayout;
        this.openDoorLayout = openDoorLayout;
        this.panelNameLayout = panelNameLayout;
        this.toolbar = toolbar;
        this.widgetBinding = widgetBinding;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static WidgetFeatureFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetFeatureFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; the view is attached explicitly on the next line
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.widget_feature_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetFeatureFragmentBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.btn_finish_setup;
            Button finishSetupButton = ViewBindings.findChildViewById(rootView, id);
            if (finishSetupButton == null) {
                break missingId;
            }

            id = R.id.cb_elevator;
            CheckBox elevatorCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (elevatorCheckBox == null) {
                break missingId;
            }

            id = R.id.cb_open_door;
            CheckBox openDoorCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (openDoorCheckBox == null) {
                break missingId;
            }

            id = R.id.cb_panel_name;
            CheckBox panelNameCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (panelNameCheckBox == null) {
                break missingId;
            }

            id = R.id.divider;
            // Looked up as a plain View, so a view of any type with this id satisfies it.
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.ll_elevator;
            LinearLayout elevatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (elevatorLayout == null) {
                break missingId;
            }

            id = R.id.ll_open_door;
            LinearLayout openDoorLayout = ViewBindings.findChildViewById(rootView, id);
            if (openDoorLayout == null) {
                break missingId;
            }

            id = R.id.ll_panel_name;
            LinearLayout panelNameLayout = ViewBindings.findChildViewById(rootView, id);
            if (panelNameLayout == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // The target type is the AppCompat Toolbar, so a view of another type under this id
            // fails the cast at this assignment.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.widget_view;
            // Found as a plain View first, so that a missing child is reported through the shared
            // exception path below, like every other id.
            View widgetView = ViewBindings.findChildViewById(rootView, id);
            if (widgetView == null) {
                break missingId;
            }
            // Runs only once widget_view has been found; the nested binding is built from that
            // child, not from rootView.
            ElevatorPanelBinding widgetBinding = ElevatorPanelBinding.bind(widgetView);

            // The root is cast to LinearLayout, so any other root type throws a
            // ClassCastException.
            return new WidgetFeatureFragmentBinding((LinearLayout) rootView, finishSetupButton,
                    elevatorCheckBox, openDoorCheckBox, panelNameCheckBox, dividerView,
                    elevatorLayout, openDoorLayout, panelNameLayout, toolbar, widgetBinding);
        }
        // Reached only through a break, with id naming the first missing view; for example, if
        // cb_open_door and toolbar are both absent, only cb_open_door is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
