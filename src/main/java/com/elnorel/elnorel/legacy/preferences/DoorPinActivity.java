/*
 * Lets the user set the door PIN of the currently selected unit and sends it to the server.
 * onCreate loads the selected unit and closes at once if there is none. Otherwise it prefills the
 * field with the unit's existing PIN and wires the keyboard Done action, so submitPin can be
 * reached from that action or from the confirm menu item. submitPin checks the length locally,
 * then sends a multipart PATCH in the background. On success it stores the PIN in the default
 * shared preferences, syncs user info and finishes with RESULT_OK; on failure it shows a toast and
 * the screen stays open.
 */
package com.elnorel.elnorel.legacy.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.dto.APIUnit;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.Unit;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.api.Utils;
import com.elnorel.elnorel.application.ElnoRelApplication;
import com.elnorel.elnorel.legacy.BaseActivity;
import logging3.AppLogger;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoorPinActivity extends BaseActivity {

    private TextInputLayout pinLayout;
    private TextInputEditText pinInput;
    /**
     * Read once in onCreate and patched by submitPin; onCreate finishes the activity when it is
     * null, before any listener that calls submitPin is attached.
     */
    private Unit unit;

    /**
     * Only the length is checked locally: "123" sets an error on the layout and sends nothing,
     * while "1234" or anything longer goes to the server, which may still reject it.
     */
    private void submitPin() {

        if (pinInput.length() < 4) {

            pinLayout.setError(getString(R.string.door_pin_activity_invalid_value));

        } else {

            // Not cancelable, so the user cannot resubmit or leave while the request runs; both
            // callbacks dismiss it.
            final ProgressDialog progressDialog = new ProgressDialog(DoorPinActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.show();

            APIUnit merchandiseAPI = RetrofitSingleton.INSTANCE.
                    getRetrofit().create(APIUnit.class);

            // The bracketed key nests the pin as an attribute under data in the multipart body.
            HashMap<String, RequestBody> partMap = new HashMap<>();
            partMap.put("data[attributes][pin]", Utils.createPartFromString(pinInput.getText().toString()));

            // enqueue runs the request asynchronously, and the callbacks may arrive after the
            // activity has started finishing, hence the isFinishing checks before touching UI.
            merchandiseAPI.patch(unit.getId(), partMap).enqueue(new Callback<Void>() {

                @Override
                public void onResponse(final Call<Void> call, final Response<Void> response) {

                    AppLogger.logInfo("Preference/doorPin/HTTP", "onResponse code:" + response.code());

                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }
                    if (response.isSuccessful()) {

                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(Activity.RESULT_OK);

                        // Saves the accepted PIN locally under pref_pin_intercom; apply writes in
                        // the background without blocking the callback.
                        PreferenceManager.getDefaultSharedPreferences(DoorPinActivity.this)
                                .edit()
                                .putString("pref_pin_intercom", pinInput.getText().toString())
                                .apply();

                        User.Companion.syncUserInfo();

                        // finish only schedules the close, so the analytics event below is still
                        // logged.
                        finish();
                        ElnoRelApplication.getAnalytics()
                                .logEvent("account_pin_change", null);

                    } else {

                        // A 422 is reported with the weak-PIN message in a long toast, and any
                        // other error code with the connectivity message; in both cases the screen
                        // stays open so the user can edit and resubmit.
                        if (response.code() == 422) {
                            if (!isFinishing()) {
                                Toast.makeText(DoorPinActivity.this, R.string.door_pin_six_digit_pin_weak_pin_description, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if(!isFinishing()) {
                                Toast.makeText(DoorPinActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }


                }

                // Runs when no HTTP response arrived at all; the dialog and toast are skipped if
                // the activity is already finishing.
                @Override
                public void onFailure(final Call<Void> call, final Throwable t) {

                    AppLogger.logError("Preference/doorPin/HTTP", "onFailure ", t);
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        Toast.makeText(DoorPinActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                    }

                }

            });


        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_door_pin);

        pinLayout = findViewById(R.id.ti_pin);
        pinInput = findViewById(R.id.et_pin);

        unit = User.Companion.getSelectedUnit();

        if (unit == null) {
            finish();
            return;
        }

        // Prefills the existing PIN and moves the cursor to the end, so typing appends instead of
        // inserting at the start.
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

            // Clears any validation error as soon as the user edits the field.
            @Override
            public void afterTextChanged(Editable s) {

                if (pinLayout != null) {
                    pinLayout.setError(null);
                }

            }

        });
        // Done submits and consumes the event; other IME actions return false and keep their
        // default handling.
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    submitPin();
                    return true;

                }
                return false;

            }

        });

        // The up button is shown as a close icon and onOptionsItemSelected treats it as a plain
        // finish without saving.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.icon_close);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.confirm, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            // Menu confirm goes through the same validation path as the keyboard Done action.
            case R.id.confirm:
                submitPin();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // Reported on every resume, not just the first launch.
        ElnoRelApplication.getAnalytics().setCurrentScreen(DoorPinActivity.this,
                "Change four digit pin screen", null);

    }

}
