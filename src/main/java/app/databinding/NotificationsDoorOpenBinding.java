/*
 * Gives typed access to a screen rooted in a LinearLayout, holding two LinearLayout rows, two
 * Switch views and a title. The inflate overloads inflate the layout and hand the root to bind.
 * bind resolves the five children by id in a fixed order and either returns an instance whose
 * fields never change or throws an exception naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class NotificationsDoorOpenBinding implements ViewBinding {
    /**
     * Private; callers reach the root only through getRoot from the ViewBinding interface.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout appNotificationsLayout;

    @NonNull
    public final LinearLayout emailsLayout;

    @NonNull
    public final Switch appNotificationsSwitch;

    @NonNull
    public final Switch emailsSwitch;

    @NonNull
    public final TextView titleView;

    private NotificationsDoorOpenBinding(@NonNull LinearLayout rootLayout,
            @NonNull LinearLayout appNotificationsLayout, @NonNull LinearLayout emailsLayout,
            @NonNull Switch appNotificationsSwitch, @NonNull Switch emailsSwitch,
            @NonNull TextView titleView) {
        this.rootLayout = rootLayout;
        this.appNotificationsLayout = appNotificationsLayout;
        this.emailsLayout = emailsLayout;
        this.appNotificationsSwitch = appNotificationsSwitch;
        this.emailsSwitch = emailsSwitch;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static NotificationsDoorOpenBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the inflater ignores the root's layout_ attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationsDoorOpenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; the view is attached on the next line, and
        // only when requested.
        View root = inflater.inflate(R.layout.notifications_door_open_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationsDoorOpenBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.ll_app_notifications;
            LinearLayout appNotificationsLayout = ViewBindings.findChildViewById(rootView, id);
            if (appNotificationsLayout == null) {
                break missingId;
            }

            id = R.id.ll_emails;
            LinearLayout emailsLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailsLayout == null) {
                break missingId;
            }

            id = R.id.switcher_app_notifications;
            Switch appNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (appNotificationsSwitch == null) {
                break missingId;
            }

            id = R.id.switcher_emails;
            Switch emailsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (emailsSwitch == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // The root cast requires a LinearLayout; any other root type throws a
            // ClassCastException instead of the missing-view error.
            return new NotificationsDoorOpenBinding((LinearLayout) rootView, appNotificationsLayout,
                    emailsLayout, appNotificationsSwitch, emailsSwitch, titleView);
        }
        // id still holds the last id tried, which is the missing one; for example, if
        // switcher_emails is absent the message names that id and tv_title is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
