/*
 * Edits the directory message of the user's selected Unit and sends it to the server. onCreate
 * loads the selected unit and fills the text field with its current message. It routes both the
 * keyboard's Done action and the confirm menu item to saveMessage. saveMessage PATCHes the unit's
 * directory_message with the field's text. On success it stores the same text in
 * SharedPreferences, calls User.Companion.syncUserInfo, returns RESULT_OK and finishes; a failed
 * or unsuccessful call leaves the screen open with a toast.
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

public class DirectoryMessageActivity extends BaseActivity {

    private TextInputLayout messageLayout;
    private TextInputEditText messageInput;

    /**
     * The selected unit from onCreate; saveMessage uses its id as the PATCH target, so it must be
     * set before any save.
     */
    private Unit unit;

    /**
     * The text is sent as typed, with no length or emptiness check, so an empty field sends an
     * empty message.
     */
    private void saveMessage() {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.show();

        Retrofit retrofit = RetrofitSingleton.INSTANCE.getRetrofit();
        APIUnit backClient = retrofit.create(APIUnit.class);
        HashMap<String, h0> partMap = new HashMap<>();
        // The field is read here and read again when the value is stored on success; the
        // non-cancelable progress dialog keeps the user from editing it in between.
        partMap.put("data[attributes][directory_message]", Utils.createPartFromString(messageInput.getText().toString()));

        backClient.patch(unit.getId(), partMap).enqueue(new Callback<Void>() {
            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                Logger.info("Preference/message/HTTP", "onResponse code:" + response.code());

                // Keeps the dialog from being dismissed on an activity that is already finishing.
                if (!isFinishing()) progress.dismiss();

                if (response.isSuccessful()) {
                    // Set before finish() so that the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    PreferenceManager
                            .getDefaultSharedPreferences(DirectoryMessageActivity.this)
                            .edit()
                            .putString("pref_directory_message", messageInput.getText().toString())
                            .apply()
                    ;

                    User.Companion.syncUserInfo();

                    finish();

                    ElnoRelApplication.getAnalytics().logEvent("account_message_change", null);
                }
                else if (!isFinishing())
                    Toast.makeText(DirectoryMessageActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
            }

            @Override public void onFailure(Call<Void> call, Throwable t) {
                Logger.error("Preference/message/HTTP", "onFailure ", t);

                if (!isFinishing()) {
                    progress.dismiss();
                    Toast.makeText(DirectoryMessageActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_message);

        messageLayout = (TextInputLayout) findViewById(R.id.ti_message);
        messageInput = (TextInputEditText) findViewById(R.id.et_message);

        unit = User.Companion.getSelectedUnit();
        // With no selected unit there is nothing to edit, so the activity closes before any
        // listener is attached.
        if (unit == null) {
            finish();
            return;
        }

        // A null or empty message leaves the field blank; otherwise the cursor is placed after the
        // existing text.
        if (!TextUtils.isEmpty(unit.getDirectoryMessage())) {
            messageInput.setText(unit.getDirectoryMessage());
            messageInput.setSelection(messageInput.getText().length());
        }

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
            @Override public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
            // Any edit clears an error shown on the layout; nothing on this screen sets one.
            @Override public void afterTextChanged(Editable editable) {
                if (messageLayout != null)
                    messageLayout.setError(null);
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the Done action saves; returning false for other actions lets the system
                // handle them normally.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        saveMessage();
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
            // The close button leaves without saving and without setting a result.
            case android.R.id.home:
                finish();
                return true;
            case R.id.confirm:
                saveMessage();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override public void onResume() {
        super.onResume();
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Change panel message screen", null);
    }
}
