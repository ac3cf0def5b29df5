/*
 * Lets the user change the account password through three fields bound to a view model and a
 * confirm button in the action bar. The view model is created lazily by getViewModel, which first
 * injects the factory. The view model's form state enables the confirm button only when all three
 * checks pass. The button is built in onCreateOptionsMenu, so the keyboard Done action can only
 * click it once the menu exists. A click sends the current, new and confirmation values to the
 * account API. On success the activity finishes with RESULT_OK, a 422 shows an
 * incorrect-current-password dialog, and other failures show a connectivity toast.
 */
package com.elnorel.elnorel.legacy.preferences.changepassword;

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
import androidx.lifecycle.ViewModelProvider;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.network.rest.DomainManager;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.UserAPI;
import com.elnorel.elnorel.api.Utils;
import com.elnorel.elnorel.application.ElnoRelApplication;
import com.elnorel.elnorel.legacy.BaseActivity;
import com.elnorel.elnorel.utils.AnalyticsTracker2;
import logging3.AppLogger;
import com.elnorel.elnorel.utils.NetworkUtils;

import databinding.ChangePasswordBinding;

import di.DaggerChangePasswordComponent;

import java.util.HashMap;

import javax.inject.Inject;

import okhttp3.RequestBody;

import retrofit2.Response;

import state.PasswordFormState;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Filled by the Dagger component inside getViewModel, not at construction, and read only after
     * that injection.
     */
    @Inject
    public ChangePasswordViewModel.Factory viewModelFactory;

    /**
     * Set in onCreate and cleared in onDestroy; the click handler reads the field values from it
     * at click time.
     */
    private ChangePasswordBinding binding;
    /**
     * Null until onCreateOptionsMenu builds it, which is why handleEditorAction checks for null.
     */
    private ImageButton confirmButton;
    private ChangePasswordViewModel viewModel;

    /**
     * Injection runs at most once per activity instance because viewModel stays set afterwards.
     * ViewModelProvider returns the same view model for this owner across configuration changes,
     * so a recreated activity keeps its form state.
     */
    private ChangePasswordViewModel getViewModel() {
        if (viewModel == null) {
            DaggerChangePasswordComponent.builder()
                    .build()
                    .inject(this);
            viewModel = new ViewModelProvider(this, viewModelFactory)
                    .get(ChangePasswordViewModel.class);
        }
        return viewModel;
    }

    /**
     * Needs all three checks; for example, a valid current and new password with a mismatched
     * confirmation keeps the button disabled.
     */
    private void updateConfirmButton(PasswordFormState state) {
        confirmButton.setEnabled(state.isCurrentPasswordValid() && state.isNewPasswordValid() && state.isConfirmationValid());
    }

    /**
     * Done behaves like tapping confirm, but only when the button exists and is enabled, so an
     * invalid form is never sent. Done is consumed either way; other actions return false.
     */
    private boolean handleEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (confirmButton != null && confirmButton.isEnabled()) {
                confirmButton.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * Static method with the dialog click-listener signature, used as a method reference for the
     * OK button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Observes with the activity as lifecycle owner. It must run after confirmButton is created
     * because updateConfirmButton dereferences it.
     */
    private void observeFormState() {
        getViewModel().getFormState().observe(this, this::updateConfirmButton);
    }

    /**
     * Shown for a 422 response, which this screen treats as a wrong current password.
     */
    private void showIncorrectPasswordDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(ChangePasswordActivity.this).create();
        dialog.setTitle(getString(R.string.incorrect_current_password));
        dialog.setMessage(getString(R.string.incorrect_curent_password_text));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm_dialog_ok), ChangePasswordActivity::dismissDialog);
        dialog.show();

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = ChangePasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.setLifecycleOwner(this);
        // Passes the view model to the layout so the fields and form state bind to it; on first
        // call this also performs the injection.
        binding.setVariable(9, getViewModel());
        // Only the confirmation field submits on Done.
        binding.confirmPassword.setOnEditorActionListener(this::handleEditorAction);

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.icon_close);
        }
        AnalyticsTracker2.trackScreen("Change Password", getClass().getSimpleName());

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.confirm, menu);

        // The first item of the confirm menu gets a custom action view so its enabled state can
        // follow the form state.
        final MenuItem button = menu.getItem(0);
        if (button != null) {
            confirmButton = new ImageButton(this);
            confirmButton.setImageResource(R.drawable.bt_check_selector);
            confirmButton.setBackgroundResource(R.drawable.bg_selector);
            // The padding is 30dp vertically and 15dp horizontally, converted to pixels for this
            // screen's density.
            final int e = NetworkUtils.dpToPx(this, 30);
            final int f = NetworkUtils.dpToPx(this, 15);
            confirmButton.setPadding(f, e, f, e);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLogger.logInfo("Preference/password/onClick", "confirm");
                    // Not cancelable, so the password cannot be submitted twice while a request is
                    // running.
                    final ProgressDialog progressDialog = new ProgressDialog(ChangePasswordActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    UserAPI accountAPI = RetrofitSingleton.INSTANCE.
                            getRetrofit().create(UserAPI.class);

                    // Multipart fields use account[...] bracket keys, with values taken from the
                    // bound fields at click time.
                    HashMap<String, RequestBody> map = new HashMap<>();
                    map.put("account[current_password]", Utils.createPartFromString(binding.currentPassword.getText()));
                    map.put("account[password]", Utils.createPartFromString(binding.newPassword.getText()));
                    map.put("account[password_confirmation]", Utils.createPartFromString(binding.confirmPassword.getText()));

                    // The full URL is built per call from the account host DomainManager returns
                    // plus the password path.
                    accountAPI.changePassword(DomainManager.getAccountApi(ChangePasswordActivity.this) + "/api/v1/password", map).enqueue(new retrofit2.Callback<Void>() {
                        @Override
                        public void onResponse(final retrofit2.Call<Void> call, final Response<Void> response) {
                            AppLogger.logInfo("Preference/password/HTTP", "onResponse code:" + response.code());
                            // isDestroyed is checked as well, because showing or dismissing
                            // dialogs on a destroyed activity fails.
                            if (!isFinishing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                            if (response.isSuccessful()) {
                                setResult(Activity.RESULT_OK);
                                finish();
                                ElnoRelApplication.getAnalytics().logEvent("account_password_change", null);

                            } else {
                                if (response.code() == 422) {
                                    if (!isFinishing() && !isDestroyed()) {
                                        showIncorrectPasswordDialog();
                                    }
                                } else {
                                    if (!isFinishing()) {
                                        Toast.makeText(ChangePasswordActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(final retrofit2.Call<Void> call, final Throwable t) {
                            AppLogger.logError("Preference/password/HTTP", "onFailure ", t);
                            if (!isFinishing() && !isDestroyed()) {
                                progressDialog.dismiss();
                                Toast.makeText(ChangePasswordActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });


                }

            });


            // With an action view set, taps reach the button's own listener, which is why
            // onOptionsItemSelected has no confirm case.
            button.setActionView(confirmButton);

            // Called only after the button exists; when the menu has no item, the button stays
            // null and is never enabled.
            observeFormState();

        }

        return true;

    }

    @Override
    public void onDestroy() {
        // Drops the binding before the activity is torn down so nothing keeps the view hierarchy.
        binding = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Only home is handled here; it closes the screen without sending anything.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

}
