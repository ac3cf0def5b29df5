/*
 * Shows a one-time prompt asking a tenant whose stored call preference is a phone call to switch
 * to in-app calls. Callers use showReminderIfNeeded, which starts this activity for a result only
 * if the reminder has not yet been seen and the current tenant prefers phone calls. The cancel
 * button shows an explanatory dialog and finishes when it is dismissed. The bt_witch_access button
 * PATCHes the contact preference to APP. On success it returns RESULT_OK, rewrites the in-memory
 * tenant's call preference to VIDEO_CALL and stores pref_contact before finishing. Any click marks
 * the reminder as seen in default shared preferences.
 */
package com.elnorel.elnorel.feature.onboarding.call_reminder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import analytics.AccountAnalytics;

import app.di2.ServiceLocator;
import app.gql.fragments.NotificationPreferenceFragment;
import app.gql.fragments.TenantFragment;
import app.support.Logger2;
import app.support.Response2;
import app.support.TenantHolder;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.data.repository.AnalyticsRepository;
import com.elnorel.elnorel.data.retrofit_api.UserApi;
import com.elnorel.elnorel.feature.onboarding.ChainActivity;
import com.elnorel.elnorel.model.domain.BmxTenant;
import com.elnorel.elnorel.model.domain.analytics.EventId;
import com.elnorel.elnorel.model.dto.ContactPref;
import com.elnorel.elnorel.network.rest.RetrofitSingleton;
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum;

import analytics.events.SystemBarsKt;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the click listener for both buttons in onCreate, so every button press is routed
 * through onClick.
 */
public class CallReminderActivity extends ChainActivity implements View.OnClickListener {

  /**
   * Used to log screen-view and change events; it is resolved when the activity object is
   * constructed.
   */
  private final AnalyticsRepository analyticsRepository = ServiceLocator.resolveByClass(AnalyticsRepository.class);
  /**
   * Used only after a successful switch, to record the contact-preference change.
   */
  private final AccountAnalytics callPreferenceStore = ServiceLocator.resolveByClass(AccountAnalytics.class);

  /**
   * Walks tenant, notification preference, fragment and call value in turn, returning false at the
   * first null. It returns true only when the call value equals PHONE_CALL.
   */
  private static boolean isPhoneCallPreferred() {
    BmxTenant tenant = TenantHolder.INSTANCE.getCurrentTenant();
    if (tenant == null) return false;
    TenantFragment.NotificationPreference notificationPreference = tenant.getNotificationPreference();
    if (notificationPreference == null) {
      return false;
    } else {
      NotificationPreferenceFragment fragment = notificationPreference.getNotificationPreferenceFragment();
      if (fragment != null) {
        TenantCallPreferenceEnum callPref = fragment.getCall();
        if (callPref == null) {
          return false;
        } else {
          return callPref.equals(TenantCallPreferenceEnum.PHONE_CALL);
        }
      } else {
        return false;
      }
    }
  }

  public static boolean showReminderIfNeeded(Activity activity) {
    isPhoneCallPreferred();
    // A null activity returns false without touching preferences. When the seen flag is already
    // true, the short-circuit skips the tenant lookup entirely.
    if (activity != null && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_seen_call_reminder", false) && isPhoneCallPreferred()) {
      // Request code 544 lets the caller's onActivityResult recognise this screen; returning true
      // tells the caller the reminder was launched.
      activity.startActivityForResult(new Intent(activity, CallReminderActivity.class), 544);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Rebuilds the current tenant with its call preference set to VIDEO_CALL, keeping doNotDisturb,
   * doorOpen, message and __typename unchanged. The result is stored back through setTenant. It
   * does nothing when there is no tenant or no notification preference.
   */
  private void applyVideoCallPreference() {
    final TenantHolder tenantHolder = TenantHolder.INSTANCE;
    BmxTenant tenant = tenantHolder.getCurrentTenant();
    if (tenant != null) {
      TenantFragment.NotificationPreference notificationPreference = tenant.getNotificationPreference();
      if (notificationPreference != null) {
        NotificationPreferenceFragment fragment = notificationPreference.getNotificationPreferenceFragment();
        NotificationPreferenceFragment updatedFragement = fragment
            .copy(
                TenantCallPreferenceEnum.VIDEO_CALL,
                fragment.getDoNotDisturb(),
                fragment.getDoorOpen(),
                fragment.getMessage()
            );
        tenantHolder.setTenant(tenant
            .withNotificationPreference(
                notificationPreference
                    .copy(
                        notificationPreference.get__typename(),
                        updatedFragement
                    )
            )
        );
      }
    }
  }

  public void onClick(final View view) {
    final int id = view.getId();
    if (id == R.id.bt_cancel) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.call_reminder_activity_reminder)
          .setPositiveButton(R.string.call_reminder_activity_got_it, null)
          .setMessage(Html.fromHtml(this.getString(R.string.call_reminder_activity_reminder_dialog_description), 0));
      // Finishing on dismiss means the activity closes whether the user taps the positive button
      // or dismisses the dialog another way.
      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialogInterface) {
          CallReminderActivity.this.finish();
        }
      });
      // Avoids showing a dialog on an activity that is already finishing.
      if (!isFinishing()) {
        builder.show();
      }
    } else if (id == R.id.bt_witch_access) {
      analyticsRepository.logEvent2(EventId.REMINDER_CP_CHANGE);
      final ProgressDialog progressDialog = new ProgressDialog(this);
      // Non-cancelable, so the user cannot leave the spinner while the request is still in flight.
      progressDialog.setCancelable(false);
      progressDialog.show();

      UserApi userApi = RetrofitSingleton.INSTANCE.getRetrofit().create(UserApi.class);
      HashMap<String, RequestBody> params = new HashMap();
      // Only the contact_preference attribute is sent, as a text body holding ContactPref.APP's
      // value.
      params.put("data[attributes][contact_preference]", Response2.createTextRequestBody(ContactPref.APP.getValue()));
      userApi.patch(params).enqueue(new Callback() {
        public void onFailure(Call call, Throwable t) {
          Logger2.error("CallReminderActivity/HTTP", "onFailure ", t);
          // The callback can arrive after the activity has finished, so UI work is skipped in that
          // case.
          if (!CallReminderActivity.this.isFinishing()) {
            progressDialog.dismiss();
            Toast.makeText(CallReminderActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
          }
        }

        public void onResponse(Call call, Response response) {
          Logger2.info("CallReminderActivity/HTTP", "onResponse code:" + response.code());
          // Also checks isShowing, so a dialog that is already gone is not dismissed twice.
          if (!CallReminderActivity.this.isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
          if (response.isSuccessful()) {
            // The result is set before finish() so the caller's onActivityResult receives
            // RESULT_OK.
            CallReminderActivity.this.setResult(Activity.RESULT_OK);
            applyVideoCallPreference();
            PreferenceManager.getDefaultSharedPreferences(CallReminderActivity.this)
                .edit()
                .putString("pref_contact", String.valueOf(ContactPref.APP))
                .apply();
            CallReminderActivity.this.finish();
            // This still runs after finish(), because finish() only schedules the activity's
            // teardown.
            callPreferenceStore.logCpChange(1);
          } else {
            if (!CallReminderActivity.this.isFinishing()) {
              Toast.makeText(CallReminderActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
            }
          }
        }
      });
    }
    // Runs for every click and runs immediately, before the PATCH completes. The reminder is
    // therefore marked as seen even if the request later fails.
    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_seen_call_reminder", true).apply();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_call_reminder);
    SystemBarsKt.enableEdgeToEdge(this);
    this.findViewById(R.id.bt_cancel).setOnClickListener(this);
    this.findViewById(R.id.bt_witch_access).setOnClickListener(this);
    analyticsRepository.logEvent2(EventId.REMINDER_SCREEN_VIEW);
  }
}
