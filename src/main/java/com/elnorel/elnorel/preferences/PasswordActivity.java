/*
 * Lets the user change the account password. Three text fields feed a confirm button placed in the
 * toolbar menu. The button checks the input locally, then sends the current, new and confirmation
 * values to the account service. Text watchers on each field clear that field's error and enable
 * or disable the button, which stays disabled while any field is empty. The button only exists
 * once onCreateOptionsMenu has run, which happens after onCreate, so code that touches it checks
 * for null. A successful reply stores the new password in AppAccountPreferences, returns RESULT_OK
 * and closes the screen.
 */
package com.elnorel.elnorel.preferences;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.elnorel.elnorel.BaseActivity;
import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.DimensionUtils;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.network.rest.DomainManager;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.UserAPI;
import com.elnorel.elnorel.api.Utils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordActivity extends BaseActivity {

    private TextInputEditText currentPasswordInput;
    private TextInputLayout currentPasswordLayout;
    private TextInputEditText newPasswordInput;
    private TextInputLayout newPasswordLayout;
    private TextInputEditText confirmPasswordInput;
    private TextInputLayout confirmPasswordLayout;
    private String savedPassword;
    private ImageButton confirmButton;

    /**
     * Enables the confirm button only when all three fields hold text, and returns that same
     * answer. Before the menu is built, it only computes the value.
     */
    private boolean updateButtonState() {
        final boolean disabled = currentPasswordInput.length() == 0 || newPasswordInput.length() == 0 || confirmPasswordInput.length() == 0;
        if(confirmButton != null) {
            confirmButton.setEnabled(!disabled);
        }

        return !disabled;
    }

    /**
     * Clears the layout's error only once its field has text again, so a field that is emptied
     * keeps its error. The button state is recomputed on every change, deletions included.
     */
    private void addErrorClearingWatcher(final EditText editText, final TextInputLayout layout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Unused.
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Unused.
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if(s != null && s.length() > 0) {
                    layout.setError(null);
                }

                updateButtonState();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preference_password);

        currentPasswordLayout = (TextInputLayout) findViewById(R.id.ti_current_password);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.ti_new_password);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.ti_new_password_confirm);
        currentPasswordInput = (TextInputEditText) findViewById(R.id.et_current_password);
        newPasswordInput = (TextInputEditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (TextInputEditText) findViewById(R.id.et_new_password_confirm);

        addErrorClearingWatcher(currentPasswordInput, currentPasswordLayout);
        addErrorClearingWatcher(newPasswordInput, newPasswordLayout);
        addErrorClearingWatcher(confirmPasswordInput, confirmPasswordLayout);

        // Stored password kept for the life of the screen. The request below sends what the user
        // typed, not this value.
        savedPassword = AppAccountPreferences.getPassword(this);

        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                //Trigger confirm action
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    if(confirmButton != null && confirmButton.isEnabled()) {
                        confirmButton.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        //Toolbar stuff
        final ActionBar actionBar = getSupportActionBar();
        // The up action shows a close icon, and onOptionsItemSelected handles it by finishing with
        // no result set.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_close);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.confirm, menu);

        // Replaces the first menu item's view with an ImageButton, so it can be enabled and
        // disabled like a plain button.
        final MenuItem item = menu.getItem(0);
        if(item != null) {
            confirmButton = new ImageButton(this);
            confirmButton.setImageResource(R.drawable.bt_check_selector);
            confirmButton.setBackgroundResource(R.drawable.bg_selector);
            // Converts 30dp and 15dp to pixels for the current screen density.
            final int verticalPadding = DimensionUtils.dpToPx(this, 30);
            final int horizontalPadding = DimensionUtils.dpToPx(this, 15);
            confirmButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Logger.info("Preference/password/onClick", "confirm");
                    // Both checks run before returning, so several errors can show at once. For
                    // example, new "abc" with confirm "abd" fails the length check (3 < 6) and the
                    // match check.
                    boolean error = false;

                    if(newPasswordInput.length() < 6) {
                        newPasswordLayout.setError(getString(R.string.password_activity_min_pass_length));
                        error = true;
                    }

                    if(!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                        confirmPasswordLayout.setError(getString(R.string.password_activity_passwords_does_not_match));
                        error = true;
                    }

                    if(error) {
                        return;
                    }

                    // The non-cancelable dialog blocks input until the request ends. It is
                    // dismissed in both callbacks unless the activity is finishing.
                    final ProgressDialog progressDialog = new ProgressDialog(PasswordActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    final UserAPI userAPI = RetrofitSingleton.INSTANCE.getRetrofit().create(UserAPI.class);

                    // Each value is wrapped as a request part by Utils.createPartFromString under
                    // a bracketed account[...] key.
                    final HashMap params = new HashMap<>();
                    params.put("account[current_password]", Utils.createPartFromString(currentPasswordInput.getText().toString()));
                    params.put("account[password]", Utils.createPartFromString(newPasswordInput.getText().toString()));
                    params.put("account[password_confirmation]", Utils.createPartFromString(confirmPasswordInput.getText().toString()));

                    // The URL is the account API base from DomainManager plus /api/v1/password.
                    // Enqueue runs the call asynchronously and reports to the callbacks below.
                    userAPI.changePassword(DomainManager.getAccountApi(PasswordActivity.this) + "/api/v1/password", params).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(final Call<Void> call, final Response<Void> response) {
                            Logger.info("Preference/password/HTTP", "onResponse code:" + response.code());
                            // The activity may already be closing when the reply arrives, so the
                            // dialog is dismissed only while it is still running.
                            if(!isFinishing()) {
                                progressDialog.dismiss();
                            }
                            if(response.isSuccessful()) {
                                // The result and the new password are set before finish, so the
                                // caller receives RESULT_OK. The analytics event is logged
                                // afterwards.
                                PasswordActivity.this.setResult(RESULT_OK);
                                AppAccountPreferences.setPassword(PasswordActivity.this, newPasswordInput.getText().toString());
                                PasswordActivity.this.finish();
                                ElnoRelApplication.getAnalytics().logEvent("account_password_change", null);
                            } else {
                                // Status 422 is shown as a wrong current password on that field.
                                // Any other failing status, such as 500, falls back to the
                                // connectivity toast.
                                if(response.code() == 422) {
                                    currentPasswordLayout.setError(getString(R.string.password_activity_wrong_current_pass));
                                } else {
                                    if(!isFinishing()) {
                                        Toast.makeText(PasswordActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(final Call<Void> call, final Throwable t) {
                            // A failure with no response sets no field error and only shows the
                            // toast.
                            Logger.error("Preference/password/HTTP", "onFailure ", t);
                            if(!isFinishing()) {
                                progressDialog.dismiss();
                                Toast.makeText(PasswordActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            item.setActionView(confirmButton);

            updateButtonState();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen name to analytics each time the activity resumes.
        ElnoRelApplication.getAnalytics().setCurrentScreen(this,"Change password screen", null);
    }
}
