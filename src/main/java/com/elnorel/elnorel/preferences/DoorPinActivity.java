/*
 * Edits the door PIN of the user's selected Unit. onCreate loads the selected unit, fills the
 * field with its current pin, and routes both the keyboard's Done action and the confirm menu item
 * to savePin. savePin rejects input shorter than four characters with an inline error; otherwise
 * it PATCHes the unit's pin. On success it stores the pin in SharedPreferences, calls
 * User.Companion.syncUserInfo, returns RESULT_OK and finishes. A 422 response gets its own longer
 * toast, separate from other failures.
 */
package com.elnorel.elnorel.preferences;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.elnorel.elnorel.BaseActivity;
import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.dto.APIUnit;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.Unit;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.api.Utils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import k.h0;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DoorPinActivity extends BaseActivity {

    private TextInputLayout pinLayout;
    private TextInputEditText pinInput;

    /**
     * Set in onCreate; savePin patches the unit with this id, which is why the screen closes early
     * when no unit is selected.
     */
    private Unit unit;

    private void savePin() {
        // Counts the characters in the field: "123" shows the invalid-value error and sends
        // nothing, while "1234" goes on to the request. No upper bound is checked here.
        if (pinInput.length() < 4) {
            pinLayout.setError(getString(R.string.door_pin_activity_invalid_value));
        }
        else {
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.show();

            Retrofit retrofit = RetrofitSingleton.INSTANCE.getRetrofit();
            APIUnit backClient = retrofit.create(APIUnit.class);
            HashMap<String, h0> partMap = new HashMap<>();
            // The field text is sent unchanged as the pin part.
            partMap.put("data[attributes][pin]", Utils.createPartFromString(pinInput.getText().toString()));

            backClient.patch(unit.getId(), partMap).enqueue(new Callback<Void>() {
                @Override public void onResponse(Call<Void> call, Response<Void> response) {
                    Logger.info("Preference/doorPin/HTTP", "onResponse code:" + response.code());

                    // Guarded because the activity may already be finishing when the response
                    // arrives.
                    if (!isFinishing()) progress.dismiss();

                    if (response.isSuccessful()) {
                        // Set before finish() so that the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        PreferenceManager
                                .getDefaultSharedPreferences(DoorPinActivity.this)
                                .edit()
                                .putString("pref_door_release_pin", pinInput.getText().toString())
                                .apply()
                        ;

                        User.Companion.syncUserInfo();

                        finish();

                        ElnoRelApplication.getAnalytics().logEvent("account_pin_change", null);
                    }
                    else if (response.code() == 422) {
                        if (!isFinishing())
                            Toast.makeText(DoorPinActivity.this, R.string.door_pin_six_digit_pin_weak_pin_description, Toast.LENGTH_LONG).show();
                    }
                    else if (!isFinishing())
                        Toast.makeText(DoorPinActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                }

                @Override public void onFailure(Call<Void> call, Throwable t) {
                    Logger.error("Preference/doorPin/HTTP", "onFailure ", t);

                    // The same toast is shown for any transport failure, with no distinction by
                    // cause.
                    if (!isFinishing()) {
                        progress.dismiss();
                        Toast.makeText(DoorPinActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_door_pin);

        pinLayout = (TextInputLayout) findViewById(R.id.ti_pin);
        pinInput = (TextInputEditText) findViewById(R.id.et_pin);

        unit = User.Companion.getSelectedUnit();
        if (unit == null) {
            finish();
            return;
        }

        // A null or empty pin leaves the field blank; otherwise the cursor goes to the end of the
        // prefilled value.
        if (!TextUtils.isEmpty(unit.getPin())) {
            pinInput.setText(unit.getPin());
            pinInput.setSelection(pinInput.getText().length());
        }

        pinInput.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
            @Override public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
            // Clears the length error set by savePin as soon as the user edits the field.
            @Override public void afterTextChanged(Editable editable) {
                if (pinLayout != null)
                    pinLayout.setError(null);
            }
        });

        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only Done triggers a save; other actions return false so that the default
                // handling still runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        savePin();
                        return true;
                    default:
                        return false;
                }
            }
        });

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
            // Closes without saving and without setting a result.
            case android.R.id.home:
                finish();
                return true;
            case R.id.confirm:
                savePin();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override public void onResume() {
        super.onResume();
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Change four digit pin screen", null);
    }
}
