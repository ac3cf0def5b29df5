/*
 * Lets the user choose between APP and PHONE as their contact preference with two radio buttons,
 * and saves the choice to the server. onCreate checks the radio that matches the current User's
 * ContactPref and keeps that value in currentPref. The confirm menu item compares the checked
 * radio with that value and sends a PATCH of contact_preference only when they differ. On success
 * it stores the choice in SharedPreferences, returns RESULT_OK and finishes. The progress dialog
 * is also kept in a field so that onDestroy can dismiss it if the activity is torn down
 * mid-request.
 */
package com.elnorel.elnorel.preferences;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.elnorel.elnorel.BaseActivity;
import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.dto.ContactPref;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.api.UserAPI;
import com.elnorel.elnorel.api.Utils;

import java.util.HashMap;

import k.h0;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ContactPreferenceActivity extends BaseActivity {

    private RadioButton appRadio;
    private RadioButton phoneRadio;
    /**
     * Preference loaded at creation; confirm compares against it to skip the request when nothing
     * changed. It is not updated after a save, because the activity finishes.
     */
    private ContactPref currentPref;
    private ProgressDialog progressDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_contact);

        appRadio = (RadioButton) findViewById(R.id.mobile_app);
        phoneRadio = (RadioButton) findViewById(R.id.phone_call);

        User user = User.Companion.getUser();
        // Without a user there is nothing to show, so the screen closes: neither radio is checked
        // and the action bar is not set up.
        if (user == null) {
            Logger.error("Preference/contact_preference", "User is null");
            finish();
            return;
        }

        currentPref = user.getContactPref();

        // If the preference is neither APP nor PHONE, both radios start unchecked.
        appRadio.setChecked(currentPref == ContactPref.APP);
        phoneRadio.setChecked(currentPref == ContactPref.PHONE);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.icon_close);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The close button leaves without saving; no result is set, so the caller sees the
            // default RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
            case R.id.confirm:
                // Any state other than the APP radio being checked maps to PHONE, including the
                // case where neither radio is checked.
                final ContactPref pref = appRadio.isChecked() ? ContactPref.APP : ContactPref.PHONE;

                // Unchanged choice, e.g. currentPref PHONE with the phone radio checked: the
                // screen finishes at once, with no request and no RESULT_OK.
                if (currentPref == pref) {
                    finish();
                    return true;
                }

                final ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.account_preferences_loading));
                progress.setCancelable(false);
                progress.show();
                // Stored so that onDestroy can dismiss it; the callbacks use the local copy.
                progressDialog = progress;

                Retrofit retrofit = RetrofitSingleton.INSTANCE.getRetrofit();
                UserAPI backClient = retrofit.create(UserAPI.class);
                HashMap<String, h0> partMap = new HashMap<>();
                // The server receives pref.getValue(), while the local save below stores
                // String.valueOf(pref).
                partMap.put("data[attributes][contact_preference]", Utils.createPartFromString(pref.getValue()));

                backClient.patch(partMap, null).enqueue(new Callback<Void>() {
                    @Override public void onResponse(Call<Void> call, Response<Void> response) {
                        Logger.info("Preference/contact_preference/HTTP", "onResponse code:" + response.code());

                        // Skipped once the activity is finishing; in that case onDestroy dismisses
                        // the dialog through the field.
                        if (!isFinishing()) progress.dismiss();

                        if (response.isSuccessful()) {
                            setResult(RESULT_OK);
                            PreferenceManager
                                    .getDefaultSharedPreferences(ContactPreferenceActivity.this)
                                    .edit()
                                    .putString("pref_contact", String.valueOf(pref))
                                    .apply()
                            ;

                            finish();

                            Bundle params = new Bundle();
                            // The analytics value encodes the new choice: 1 for APP, 0 for PHONE.
                            params.putInt("value", pref == ContactPref.APP ? 1 : 0);
                            ElnoRelApplication.getAnalytics().logEvent("account_cp_change", params);
                        }
                        else if (!isFinishing())
                            Toast.makeText(ContactPreferenceActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onFailure(Call<Void> call, Throwable t) {
                        Logger.error("Preference/contact_preference/HTTP", "onFailure ", t);

                        if (!isFinishing()) {
                            progress.dismiss();
                            Toast.makeText(ContactPreferenceActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override public void onResume() {
        super.onResume();
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Contact preferences screen", null);
    }

    @Override public void onDestroy() {
        // Dismisses a progress dialog that is still showing before the window goes away, for
        // example when the activity is destroyed while a request is in flight.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }
}
