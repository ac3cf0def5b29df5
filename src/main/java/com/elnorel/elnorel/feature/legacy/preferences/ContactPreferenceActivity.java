/*
 * Lets the user choose between a video call in the app and a phone call as their contact
 * preference, and saves that choice to the server. onCreate asks graphQlHelper to load the current
 * user, and the observer then fills the radios and records the loaded choice in
 * selectedCallPreference. On confirm, an unchanged choice just closes the screen. Otherwise a
 * PATCH with the new contact_preference runs while a non-cancelable progress dialog shows. Only a
 * successful response stores the choice locally, sets RESULT_OK, closes the screen and logs the
 * change.
 */
package com.elnorel.elnorel.feature.legacy.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import analytics.AccountAnalytics;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.core.BaseActivity;
import com.elnorel.elnorel.data.retrofit_api.UserApi;
import com.elnorel.elnorel.model.domain.analytics.ScreenId;
import com.elnorel.elnorel.model.domain.user.BmxUser;
import com.elnorel.elnorel.network.rest.RetrofitSingleton;
import com.elnorel.elnorel.utils.JavaGraphQLHelper;
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum;

import analytics.events.CallPreferenceKt;

import app.analytics.AnalyticsTracker;
import app.di2.ServiceLocator;
import app.support.Logger2;
import app.support.ResponseUtils;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactPreferenceActivity  extends BaseActivity {
    private final JavaGraphQLHelper graphQlHelper = ServiceLocator.resolveByClass(JavaGraphQLHelper.class);
    private RadioButton mobileAppRadio;
    private RadioButton phoneCallRadio;
    /**
     * Preference last loaded from the server. It stays null until a non-null user arrives, and
     * while it is null every confirm sends a request.
     */
    private TenantCallPreferenceEnum selectedCallPreference;
    /**
     * Kept only so onDestroy can dismiss a dialog that is still showing; the callbacks use their
     * own local reference.
     */
    private ProgressDialog progressDialog;

    private final AccountAnalytics callPreferences = ServiceLocator.resolveByClass(AccountAnalytics.class);
    private final AnalyticsTracker analyticsTracker = ServiceLocator.resolveByClass(AnalyticsTracker.class);

    public ContactPreferenceActivity() {
        super(null);
    }

    /**
     * Both radios stay unchecked when the preference is neither VIDEO_CALL nor PHONE_CALL, and a
     * confirm then reads as PHONE_CALL because only mobileAppRadio is tested.
     */
    private void applyUserPreference(BmxUser user){
        if(user == null) return;
        selectedCallPreference = user.getContactPreference();
        mobileAppRadio.setChecked(selectedCallPreference == TenantCallPreferenceEnum.VIDEO_CALL);
        phoneCallRadio.setChecked(selectedCallPreference == TenantCallPreferenceEnum.PHONE_CALL);
    }

    private void observeCallPreference(){
        // Runs applyUserPreference for each user the helper delivers, so a later delivery
        // overwrites both the radios and selectedCallPreference.
        graphQlHelper.getUser().observe(this, this::applyUserPreference);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_contact);

        mobileAppRadio = findViewById(R.id.mobile_app);
        phoneCallRadio = findViewById(R.id.phone_call);

        graphQlHelper.loadCurrentUserFromDataStore();
        observeCallPreference();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_close);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }else if(id == R.id.confirm){
            // The video radio alone decides, so with neither radio checked the new preference is
            // PHONE_CALL.
            TenantCallPreferenceEnum preference = mobileAppRadio.isChecked() ?
                    TenantCallPreferenceEnum.VIDEO_CALL : TenantCallPreferenceEnum.PHONE_CALL;
            // No request is sent when nothing changed, and closing without setResult leaves the
            // caller with the default cancelled result.
            if(selectedCallPreference == preference) {
                finish();
                return true;
            }
            final ProgressDialog progressDialog = new ProgressDialog(ContactPreferenceActivity.this);
            progressDialog.setMessage(getString(R.string.account_preferences_loading));
            // Not cancelable, so the back key can't dismiss the dialog while the request is in
            // flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
            this.progressDialog = progressDialog;

            UserApi userApi = RetrofitSingleton.INSTANCE.getRetrofit().create(UserApi.class);
            HashMap<String, RequestBody> body = new HashMap<>();
            // The server gets the key from toPreferenceKey, while pref_contact below stores
            // String.valueOf of the enum, so the two strings need not match.
            String tenantValue = CallPreferenceKt.toPreferenceKey(preference);
            body.put("data[attributes][contact_preference]",
                    ResponseUtils.createTextRequestBody(tenantValue));
            Call<ResponseBody> call = userApi.patch(body,null);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger2.error("Preference/contact_preference/HTTP", "onFailure ",t);
                    // Once the activity is finishing, the dismissal and toast are skipped and only
                    // the log line remains.
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        Toast.makeText(ContactPreferenceActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Logger2.info("Preference/contact_preference/HTTP", "onResponse code:"+response.code());

                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }

                    // On success the local copy and the result are written before finish, and the
                    // analytics event logs 1 for VIDEO_CALL and 0 for PHONE_CALL.
                    if (response.isSuccessful()) {
                        setResult(Activity.RESULT_OK);
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ContactPreferenceActivity.this);
                        preferences.edit().putString("pref_contact", String.valueOf(preference)).apply();
                        finish();
                        // log event
                        callPreferences.logCpChange(preference == TenantCallPreferenceEnum.VIDEO_CALL ? 1 : 0);

                    }else {
                        // An HTTP error response shows the same connectivity toast as a network
                        // failure, and the screen stays open for a retry.
                        if(!isFinishing()) {
                            Toast.makeText(ContactPreferenceActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsTracker.trackScreen(ScreenId.CHANGE_CONTACT_PREFERENCE, this.getClass(), null);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy because a dialog still attached to a destroyed activity
        // leaks its window.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }
}
