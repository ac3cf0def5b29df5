/*
 * Edits the directory message of the current tenant's unit and saves it to the server. onCreate
 * prefills the field from the tenant's away message and closes the screen when no unit is found.
 * Saving starts from either the keyboard Done action or the confirm menu item, and both call
 * saveMessage. saveMessage sends a PATCH for the unit's id with the field's text while a
 * non-cancelable progress dialog shows. A successful response stores the text under
 * pref_directory_message, sets RESULT_OK, closes the screen and logs an analytics event.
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

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.core.BaseActivity;
import com.elnorel.elnorel.data.repository.AnalyticsRepository;
import com.elnorel.elnorel.model.domain.BmxTenant;
import com.elnorel.elnorel.model.domain.BmxUnit;
import com.elnorel.elnorel.model.domain.analytics.EventId;
import com.elnorel.elnorel.model.domain.analytics.ScreenId;
import com.elnorel.elnorel.model.dto.APIUnit;
import com.elnorel.elnorel.network.rest.RetrofitSingleton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.analytics.AnalyticsTracker;
import app.di2.ServiceLocator;
import app.support.Logger2;
import app.support.ResponseUtils;
import app.support.TenantHolder;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DirectoryMessageActivity extends BaseActivity {
    private TextInputLayout messageLayout;
    private TextInputEditText messageInput;
    /**
     * Unit whose id the PATCH targets. It is set only by loadDirectoryMessage and stays null when
     * there is no current tenant.
     */
    private BmxUnit unit;

    private final AnalyticsRepository analyticsRepository = ServiceLocator.resolveByClass(AnalyticsRepository.class);
    private final AnalyticsTracker analyticsTracker = ServiceLocator.resolveByClass(AnalyticsTracker.class);

    public DirectoryMessageActivity() {
        super(null);
    }

    /**
     * No validation runs first, so an empty field is sent as an empty directory_message. Requires
     * unit to be non-null, and onCreate returns before attaching the Done listener when it is
     * null.
     */
    private void saveMessage() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        APIUnit apiunit = RetrofitSingleton.INSTANCE.getRetrofit().create(APIUnit.class);

        HashMap<String, RequestBody> body = new HashMap<>();
        // The text is read here for the request, and the success handler reads the field again for
        // the local copy.
        body.put("data[attributes][directory_message]", ResponseUtils.createTextRequestBody(messageInput.getText().toString()));

        apiunit.patch(unit.getId(), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger2.error("Preference/message/HTTP", "onFailure ", t);
                // Once the activity is finishing, the dialog and toast are skipped and only the
                // log line remains.
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    Toast.makeText(DirectoryMessageActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger2.info("Preference/message/HTTP", "onResponse code:" + response.code());
                // The dialog is dismissed before the status is checked, so it closes on both
                // success and error responses.
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    // RESULT_OK and the preference write are in place before the screen closes.
                    setResult(RESULT_OK);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DirectoryMessageActivity.this);
                    preferences.edit().putString("pref_directory_message", messageInput.getText().toString()).apply();
                    finish();

                    // analytics
                    analyticsRepository.logEvent2(EventId.ACCOUNT_MESSAGE_CHANGE);
                } else {
                    // A non-2xx response shows the connectivity toast and keeps the screen open
                    // with the text intact for another try.
                    if (!isFinishing()) {
                        Toast.makeText(DirectoryMessageActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Takes the current tenant's unit, prefills the field from the tenant's away message and puts
     * the cursor at the end. The field stays empty when there is no tenant or the message is empty.
     */
    private void loadDirectoryMessage() {
        BmxTenant tenant = TenantHolder.INSTANCE.getCurrentTenant();
        if(tenant != null) {
            // When the tenant exists but its away message is empty, unit is still set and the
            // field stays blank, so a new message can be entered.
            unit = tenant.getUnit();
            if (!TextUtils.isEmpty(tenant.getAwayMessage())) {
                messageInput.setText(tenant.getAwayMessage());
                messageInput.setSelection(messageInput.getText().length());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_message);
        messageLayout = findViewById(R.id.ti_message);
        messageInput = findViewById(R.id.et_message);

        loadDirectoryMessage();
        // Without a unit there is no id to save the message under, so the screen closes.
        if (unit == null) {
            finish();
            return;
        }

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any error shown on the input layout is cleared as soon as the text changes.
                if (messageLayout != null) messageLayout.setError(null);
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action saves; returning false for other actions leaves them to the
                // default editor handling.
                if (actionId != EditorInfo.IME_ACTION_DONE) return false;
                saveMessage();
                return true;
            }
        });

        // The home button is drawn as a close icon, and onOptionsItemSelected finishes on it
        // without saving.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_close);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_directory_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.confirm) {
            saveMessage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsTracker.trackScreen(ScreenId.CHANGE_AWAY_MESSAGE, this.getClass(), null);
    }
}
