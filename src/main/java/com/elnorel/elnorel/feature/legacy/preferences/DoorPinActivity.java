/*
 * Edits the door PIN of the selected unit and saves it to the server. onCreate closes the screen
 * when the stored loggedin flag is false or no unit is selected; otherwise it prefills the field
 * with the unit's current PIN. Saving comes from the keyboard Done action or the confirm menu
 * item. savePin rejects input shorter than four characters, then sends a PATCH for the unit's id
 * while a non-cancelable dialog shows. Success stores the PIN under pref_pin_intercom, sets
 * RESULT_OK, closes the screen and logs an event; a 422 response shows a weak-PIN message and
 * other errors show a connectivity toast.
 */
package com.elnorel.elnorel.feature.legacy.preferences;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.core.BaseActivity;
import com.elnorel.elnorel.data.repository.AnalyticsRepository;
import com.elnorel.elnorel.model.domain.analytics.EventId;
import com.elnorel.elnorel.model.domain.analytics.ScreenId;
import com.elnorel.elnorel.model.dto.APIUnit;
import com.elnorel.elnorel.model.dto.Unit;
import com.elnorel.elnorel.model.dto.User;
import com.elnorel.elnorel.network.rest.RetrofitSingleton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.analytics.AnalyticsTracker;
import app.di2.ServiceLocator;
import app.support.Logger2;
import app.support.ResponseUtils;

import app.auth.config.SharedPreferencesUtil2;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoorPinActivity extends BaseActivity {
    /**
     * Selected unit whose id the PATCH targets. onCreate finishes the screen when it is null,
     * before the Done listener is attached.
     */
    private Unit unit;
    private TextInputEditText pinInput;
    private TextInputLayout pinLayout;

    private final AnalyticsRepository analyticsRepository = ServiceLocator.resolveByClass(AnalyticsRepository.class);
    private final AnalyticsTracker analyticsTracker = ServiceLocator.resolveByClass(AnalyticsTracker.class);

    public DoorPinActivity() {
        super(null);
    }

    private void savePin() {
        // Only a lower bound is checked here. For example, "123" has length 3 and gets the error
        // with no request, while "1234" is sent.
        if (pinInput.length() < 4) {
            pinLayout.setError(getString(R.string.door_pin_activity_invalid_value));
            return;
        }

        // Non-cancelable, so the back key can't dismiss it while the request runs; the callbacks
        // dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        APIUnit apiunit = RetrofitSingleton.INSTANCE.getRetrofit().create(APIUnit.class);

        HashMap<String, RequestBody> body = new HashMap<>();
        body.put("data[attributes][pin]", ResponseUtils.createTextRequestBody(pinInput.getText().toString()));

        apiunit.patch(unit.getId(), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger2.error("Preference/doorPin/HTTP", "onFailure ", t);
                // Callbacks can run after the activity is finishing or destroyed (turned), so the
                // dialog and toast are skipped then.
                if (!isFinishing() && !isDestroyed()) {
                    progressDialog.dismiss();
                    Toast.makeText(DoorPinActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger2.info("Preference/doorPin/HTTP", "onResponse code:" + response.code());


                // Dismissed before the status is checked, so the dialog closes on success and on
                // every error code.
                if (!isFinishing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }

                // The local pref_pin_intercom copy and RESULT_OK are written before finish, and
                // the analytics event is logged after it.
                if (response.isSuccessful()) {
                    setResult(RESULT_OK);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DoorPinActivity.this);
                    preferences.edit().putString("pref_pin_intercom", pinInput.getText().toString()).apply();
                    finish();

                    // log event
                    analyticsRepository.logEvent2(EventId.ACCOUNT_PIN_CHANGE);
                } else if (response.code() == 422) {
                    if (!isFinishing()) {
                        Toast.makeText(DoorPinActivity.this, R.string.door_pin_six_digit_pin_weak_pin_description, Toast.LENGTH_LONG).show();
                    }

                } else {
                    if (!isFinishing()) {
                        Toast.makeText(DoorPinActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_door_pin);
        pinLayout = findViewById(R.id.ti_pin);
        pinInput = findViewById(R.id.et_pin);

        SharedPreferences preferences = SharedPreferencesUtil2.instance.getDefaultPreferences(ElnoRelApplication.getInstance().getApplicationContext());
        // A missing loggedin entry defaults to false and is treated as logged out, which closes
        // the screen before any listener is wired.
        boolean isUserLoggedIn =    preferences.getBoolean("loggedin", false);
        if(!isUserLoggedIn){
            finish();
            return;
        }

        // Without a selected unit there is no id to patch, so the screen closes.
        unit = User.Companion.getSelectedUnit();
        if (unit == null) {
            finish();
            return;
        }

        // An empty or missing PIN leaves the field blank; otherwise the cursor goes after the last
        // character.
        if (!TextUtils.isEmpty(unit.getPin())) {
            pinInput.setText(unit.getPin());
            pinInput.setSelection(pinInput.getText().length());
        }

        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the too-short error from savePin as soon as the user edits the PIN.
                if (pinLayout != null) pinLayout.setError(null);
            }
        });

        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action saves; other actions return false and keep their default
                // handling.
                if (actionId != EditorInfo.IME_ACTION_DONE) return false;
                savePin();
                return true;
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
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
            // Closing from the home button saves nothing and leaves the result unset.
            finish();
            return true;
        } else if (id == R.id.confirm) {
            savePin();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen records the view again.
        analyticsTracker.trackScreen(ScreenId.CHANGE_FOUR_DIGIT_PIN, this.getClass(), null);
    }
}
