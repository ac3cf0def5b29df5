/*
 * Provides typed access to the views of the notifications_messages_activity layout: a title and
 * three rows, each a LinearLayout paired with a Switch, for app notifications, e-mails and SMS
 * alerts. Unlike the data binding classes beside it, it uses plain view binding, with no variables
 * or rebind cycle. Every inflate path ends in bind, which looks up each required view by id once.
 * It then either returns a binding holding all of them or throws an exception naming the first id
 * it could not find.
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

public final class NotificationsMessagesBinding implements ViewBinding {
  /**
   * Holds the inflated root, which is exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appNotificationsLayout;

  @NonNull
  public final LinearLayout emailsLayout;

  @NonNull
  public final LinearLayout smsAlertsLayout;

  @NonNull
  public final Switch appNotificationsSwitch;

  @NonNull
  public final Switch emailsSwitch;

  @NonNull
  public final Switch smsAlertsSwitch;

  @NonNull
  public final TextView titleText;

  private NotificationsMessagesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appNotificationsLayout, @NonNull LinearLayout emailsLayout,
      @NonNull LinearLayout smsAlertsLayout, @NonNull Switch appNotificationsSwitch,
      @NonNull Switch emailsSwitch, @NonNull Switch smsAlertsSwitch, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.appNotificationsLayout = appNotificationsLayout;
    this.emailsLayout = emailsLayout;
    this.smsAlertsLayout = smsAlertsLayout;
    this.appNotificationsSwitch = appNotificationsSwitch;
    this.emailsSwitch = emailsSwitch;
    this.smsAlertsSwitch = smsAlertsSwitch;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationsMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters, but attach is always false here. Attaching is
    // done by hand below so that bind always receives the layout root; with attach set to true,
    // inflate would return the parent instead.
    View root = inflater.inflate(R.layout.notifications_messages_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsMessagesBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so breaking out of the labeled block leaves id naming
    // the missing view. The lookups stop at the first failure.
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

      id = R.id.ll_sms_alerts;
      LinearLayout smsAlertsLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsAlertsLayout == null) {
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

      id = R.id.switcher_sms_alerts;
      Switch smsAlertsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (smsAlertsSwitch == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so bind must be given the root of this layout; a view of
      // another type fails with a ClassCastException.
      return new NotificationsMessagesBinding((LinearLayout) rootView, appNotificationsLayout,
          emailsLayout, smsAlertsLayout, appNotificationsSwitch, emailsSwitch, smsAlertsSwitch,
          titleText);
    }
    // This point is reached only through break missingId. The numeric id is turned into its
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
