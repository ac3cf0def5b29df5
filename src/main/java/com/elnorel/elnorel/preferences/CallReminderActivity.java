/*
 * Prompts a user whose contact preference is PHONE to switch to APP, until a SharedPreferences
 * flag marks the prompt as seen. A caller invokes showIfNeeded, which checks that flag, the
 * current User and its ContactPref before starting this activity for a result. In onClick, the
 * cancel button shows an explanatory dialog that finishes the screen when it is dismissed. The
 * switch button PATCHes contact_preference to APP and, on a successful response, returns
 * RESULT_OK, stores the new preference and finishes. Both buttons mark the reminder as seen.
 */
package com.elnorel.elnorel.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.dto.ContactPref;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.api.UserAPI;
import com.elnorel.elnorel.api.Utils;
import com.elnorel.elnorel.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import k.h0;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CallReminderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Returns true only when it actually launched the screen: the activity is non-null,
     * "pref_seen_call_reminder" is false or absent, a current User exists and its ContactPref is
     * PHONE. Every other case returns false without side effects.
     */
    public static boolean showIfNeeded(Activity activity) {
        if (activity == null) {
            return false;
        }
        else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if (preferences.getBoolean("pref_seen_call_reminder", false)) {
                return false;
            }

            User user = User.Companion.getUser();
            if (user == null) return false;

            ContactPref contactPref = user.getContactPref();
            if (contactPref != ContactPref.PHONE) {
                return false;
            }

            // The caller gets the outcome in onActivityResult under request code 544, with
            // RESULT_OK only after the server accepted the change.
            activity.startActivityForResult(new Intent(activity, CallReminderActivity.class), 544);
            return true;
        }
    }

    /**
     * Both handled buttons reach the flag write after the switch, so one tap on either stops
     * showIfNeeded from launching this screen again, even if the later network call fails.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_cancel:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.call_reminder_activity_reminder);
                // A null listener makes the button only dismiss the dialog; the dismiss listener
                // below then finishes the activity, so any dismissal ends the screen.
                builder.setPositiveButton(R.string.call_reminder_activity_got_it, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMessage(Html.fromHtml(getString(R.string.call_reminder_activity_reminder_dialog_description), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    //noinspection deprecation
                    builder.setMessage(Html.fromHtml(getString(R.string.call_reminder_activity_reminder_dialog_description)));
                }
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                // Skips showing a dialog on an activity that is already finishing, whose window
                // can no longer host it.
                if (!isFinishing()) {
                    builder.show();
                }
                break;
            case R.id.bt_witch_access:
                ElnoRelApplication.getAnalytics().logEvent("reminder_cp_change", null);

                // Non-cancelable, so the user cannot act on the screen while the request is
                // pending; each callback path dismisses it if the activity is still alive.
                final ProgressDialog progress = new ProgressDialog(this);
                progress.setCancelable(false);
                progress.show();

                Retrofit retrofit = RetrofitSingleton.INSTANCE.getRetrofit();
                UserAPI backClient = retrofit.create(UserAPI.class);
                Map<String, h0> partMap = new HashMap<String, h0>();
                // Only the contact preference field is sent, as a single multipart part; patch's
                // second argument is passed as null.
                partMap.put("data[attributes][contact_preference]", Utils.createPartFromString(ContactPref.APP.getValue()));

                backClient.patch(partMap, null).enqueue(new Callback<Void>() {
                    // Retrofit delivers these callbacks on the Android main thread, so they can
                    // touch the dialog and the activity directly.
                    @Override public void onResponse(Call<Void> call, Response<Void> response) {
                        Logger.info("CallReminderActivity/HTTP", "onResponse code:" + response.code());

                        if (!isFinishing() && progress.isShowing()) {
                            progress.dismiss();
                        }

                        if (response.isSuccessful()) {
                            // Set before finish() so that the caller receives RESULT_OK.
                            setResult(Activity.RESULT_OK);
                            PreferenceManager
                                    .getDefaultSharedPreferences(CallReminderActivity.this)
                                    .edit()
                                    .putString("pref_contact", String.valueOf(ContactPref.APP))
                                    .apply()
                            ;

                            User.Companion.syncUserInfo();

                            finish();

                            Bundle params = new Bundle();
                            params.putInt("value", 1);
                            ElnoRelApplication.getAnalytics().logEvent("account_cp_change", params);
                        }
                        else if (!isFinishing())
                            Toast.makeText(CallReminderActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onFailure(Call<Void> call, Throwable t) {
                        Logger.error("CallReminderActivity/HTTP", "onFailure ", t);

                        if (!isFinishing()) {
                            progress.dismiss();
                            Toast.makeText(CallReminderActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }

        // Saved asynchronously through apply(); showIfNeeded reads this key to decide whether to
        // launch the screen.
        PreferenceManager
                .getDefaultSharedPreferences(CallReminderActivity.this)
                .edit()
                .putBoolean("pref_seen_call_reminder", true)
                .apply()
        ;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_reminder);

        // Draw the layout behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        else {
            // Below Lollipop the layout is not drawn under the status bar, so the padding view
            // reserved for it is hidden.
            findViewById(R.id.status_bar_padding).setVisibility(View.GONE);
        }

        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_witch_access).setOnClickListener(this);

        ElnoRelApplication.getAnalytics().logEvent("reminder_screen_view", null);
    }
}
