/*
 * Runs a change-password screen where the user types the current password, a new one and its
 * confirmation. The view model's validation state turns the confirm button on or off. That button
 * is built only in onCreateOptionsMenu and set as the menu item's action view, and validation is
 * observed only after that, so the button exists before any state update reaches it. A click sends
 * the three fields as text request bodies to the account API behind a blocking progress dialog.
 * Success returns RESULT_OK and closes the screen, HTTP 422 shows an incorrect-password dialog,
 * and any other failure shows a connectivity toast.
 */
package com.elnorel.elnorel.feature.legacy.preferences.changepassword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.databinding.ActivityPreferencePasswordBinding;

import app.analytics.AnalyticsTracker;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.core.BaseActivity;
import com.elnorel.elnorel.data.repository.AnalyticsRepository;
import com.elnorel.elnorel.data.retrofit_api.UserApi;
import com.elnorel.elnorel.model.domain.analytics.EventId;
import com.elnorel.elnorel.model.domain.analytics.ScreenId;
import com.elnorel.elnorel.network.rest.DomainManager;
import com.elnorel.elnorel.network.rest.RetrofitSingleton;
import com.fullstory.FS;

import app.di2.ServiceLocator;

import app.support.DimensionUtils;
import app.support.ActivityViewModelsKt;
import app.support.Logger2;
import app.support.Response2;

import java.util.HashMap;

import password.PasswordValidationState;
import password.PasswordViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Read through getViewModel, which creates it on first use, so code should not use this field
     * directly.
     */
    private PasswordViewModel viewModel;
    private ActivityPreferencePasswordBinding binding;
    /**
     * Stays null until onCreateOptionsMenu builds it, and also if the menu has no first item;
     * onEditorAction checks for null for that reason.
     */
    private ImageButton confirmButton;
    private final AnalyticsRepository analyticsRepository = ServiceLocator
            .resolveByClass(AnalyticsRepository.class);
    private final AnalyticsTracker screenTracker = ServiceLocator
            .resolveByClass(AnalyticsTracker.class);

    public ChangePasswordActivity() {
        super(null);
    }

    /**
     * Lazy creation means the binding in onCreate and the observer in observeValidity both get the
     * same instance.
     */
    private PasswordViewModel getViewModel() {
        if (viewModel == null) {
            viewModel = ActivityViewModelsKt.getHomeViewModel(this);
        }
        return viewModel;
    }

    /**
     * All three checks must pass; for example, a valid old and new password with a mismatched
     * confirmation leaves the button disabled.
     */
    private void updateConfirmButton(PasswordValidationState validationState) {
        confirmButton.setEnabled(validationState.isOldPasswordValid() &&
                validationState.isNewPasswordValid() && validationState.isConfirmPasswordValid());
    }

    /**
     * The Done action is consumed (true) even when the button is disabled or missing, so the
     * keyboard's own Done handling does not run; other actions return false and keep their default
     * behaviour.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (confirmButton != null && confirmButton.isEnabled()) {
                confirmButton.performClick();
            }
            return true;
        }
        return false;
    }

    private void observeValidity() {
        // Bound to this activity's lifecycle, so updates arrive only while it is active; the
        // callback dereferences confirmButton, which is why this is registered after the button is
        // created.
        getViewModel().getValidationState().observe(this, this::updateConfirmButton);
    }

    private void showIncorrectPasswordDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.incorrect_current_password));
        dialog.setMessage(getString(R.string.incorrect_curent_password_text));
        // OK only dismisses the dialog, leaving the user on the screen to retype the current
        // password.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm_dialog_ok),
                (dialog1, which) -> dialog1.dismiss());
        dialog.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate this data binding layout
        binding = ActivityPreferencePasswordBinding.inflate(getLayoutInflater());
        // Set this as the content view
        setContentView(binding.getRoot());
        // Associate this LifecycleOwner to the data binding
        binding.setLifecycleOwner(this);
        // Assign the ViewModel to its binding variable (id 9)
        binding.setVariable(9, getViewModel());

        // Done on the last field submits the form as if the check button were tapped.
        binding.confirmPasswordField.setOnEditorActionListener((textView, actionId, keyEvent) ->
                onEditorAction(textView, actionId, keyEvent));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The close icon replaces the back arrow; taps reach onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setHomeAsUpIndicator(R.drawable.icon_close);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.confirm, menu);

        final MenuItem confirmItem = menu.getItem(0);
        if (confirmItem == null) {
            // Without a first item, no button is created and validity is never observed.
            return true;
        }
        confirmButton = new ImageButton(this);
        FS.Resources_setImageResource(confirmButton, R.drawable.bt_check_selector);
        confirmButton.setBackgroundResource(R.drawable.bg_selector);
        // Padding is given in dp and converted to pixels for this screen's density.
        final int paddingVertical = DimensionUtils.toPx(ChangePasswordActivity.this, 30);
        final int paddingHorizontal = DimensionUtils.toPx(ChangePasswordActivity.this, 15);
        confirmButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger2.info("Preference/password/onClick", "confirm");

                final ProgressDialog progressDialog = new ProgressDialog(ChangePasswordActivity.this);
                // Not cancelable, so it can only be closed from the request callbacks below.
                progressDialog.setCancelable(false);
                progressDialog.show();

                final UserApi userApi =
                        RetrofitSingleton.INSTANCE.getRetrofit().create(UserApi.class);

                // Keys use the nested account[...] form-field naming, and each value is the
                // current text of its field wrapped as a text body.
                final HashMap map = new HashMap<>();
                map.put("account[current_password]",
                        Response2.createTextRequestBody(binding.oldPasswordField.getText()));
                map.put("account[password]",
                        Response2.createTextRequestBody(binding.newPasswordField.getText()));
                map.put("account[password_confirmation]",
                        Response2.createTextRequestBody(binding.confirmPasswordField.getText()));

                // The full URL is the account domain for this context plus a fixed path, and the
                // call runs asynchronously.
                userApi.changePassword(DomainManager.getAccountApi(ChangePasswordActivity.this) + "/api/v1/password", map)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(final Call call, final Throwable throwable) {
                                Logger2.error("Preference/password/HTTP", "onFailure ", throwable);

                                // The callback can arrive after the screen started finishing or
                                // was destroyed (turned), so dialog and toast are skipped then.
                                if (!isFinishing() && !isDestroyed()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(ChangePasswordActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onResponse(final Call call, final Response response) {
                                Logger2.info("Preference/password/HTTP", "onResponse code:" + response.code());

                                // The progress dialog is dismissed only while the activity is
                                // still alive, whatever the response code.
                                if (!isFinishing() && !isDestroyed()) {
                                    progressDialog.dismiss();
                                }

                                if (response.isSuccessful()) {
                                    // The result is set before finish so the calling screen
                                    // receives RESULT_OK.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                    analyticsRepository.logEvent2(EventId.ACCOUNT_PASSWORD_CHANGE);

                                } else if (response.code() == 422) {
                                    if (!isFinishing() && !isDestroyed()) {
                                        // A 422 status is treated as a wrong current password.
                                        showIncorrectPasswordDialog();
                                    }

                                } else if (!isFinishing()) {
                                    // Any other non-success code gives the same toast as a network
                                    // failure; this branch checks only isFinishing.
                                    Toast.makeText(ChangePasswordActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }

        });
        confirmItem.setActionView(confirmButton);
        // Observation starts here, after the button has become the action view, so
        // updateConfirmButton always has a button to update.
        observeValidity();
        return true;
    }

    @Override
    public void onDestroy() {
        // The binding is released before the superclass teardown runs.
        binding = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a return from the background logs the screen again.
        screenTracker.trackScreen(ScreenId.CHANGE_PASSWORD, getClass(), null);
    }
}
