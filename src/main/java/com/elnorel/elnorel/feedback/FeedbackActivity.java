/*
 * Shows a screen where the user writes feedback or a review and uploads it to the feedback service
 * together with diagnostic log files. Typing enables the send button, and a click runs
 * sendFeedback. That method logs device and account state, builds a parameter summary, attaches
 * log files, reads the stored OAuth token and enqueues a multipart POST through APIFeedback. Every
 * outcome of the call, including a local exception, reaches onSendFinished, which closes the
 * progress dialog and, on success, adds the exchange to the list and saves it. rateMode comes from
 * the launch intent and changes the hint, the message prefix, an analytics event and the type of
 * the reply entry.
 */
package com.elnorel.elnorel.feedback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.BaseActivity;
import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.DimensionUtils;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.api.APIFeedback;
import com.elnorel.elnorel.network.rest.DomainManager;
import com.elnorel.elnorel.model.dto.OAuthResult;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.api.Utils;
import com.elnorel.elnorel.sip.SipManager;
import com.elnorel.elnorel.preferences.AppAccountPreferences;
import com.elnorel.elnorel.preferences.ServerEnvironment;
import com.elnorel.elnorel.recent.RecentActivityStore;
import com.squareup.moshi.JsonAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the conversation list. It is built in onCreate from RecentActivityStore and gets new
     * entries in onSendFinished.
     */
    private FeedbackAdapter adapter;
    /**
     * True when the screen was opened with EXTRA_INIT_FROM_RATE_VIEW_KEY. It adds a "#review"
     * prefix to the message and sets the reply entry to RATE instead of FEEDBACK.
     */
    private boolean rateMode = false;

    EditText feedbackText;
    RecyclerView recyclerView;
    View emptyView;
    View sendButton;

    ProgressDialog progressDialog;

    /**
     * Builds the timestamp prefix for uploaded log names; hh is the 12-hour clock and a adds the
     * AM/PM marker.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd__hh_mm_a", Locale.US);

    /**
     * Describes the incoming-call channel for the diagnostics log. On O and later, a global
     * notification disable is reported first and the channel importance only when notifications
     * are on. Below O there are no channels, so only the enabled flag is reported.
     */
    private String getNotificationChannelImportance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled()) {
                return "Notifications disabled";
            }
            NotificationChannel pushChannel = notificationManager.getNotificationChannel("com.elnorel.CALL");
            switch (pushChannel.getImportance()) {
                case NotificationManager.IMPORTANCE_NONE:
                    return "IMPORTANCE_NONE";
                case NotificationManager.IMPORTANCE_MIN:
                    return "IMPORTANCE_MIN";
                case NotificationManager.IMPORTANCE_LOW:
                    return "IMPORTANCE_LOW";
                case NotificationManager.IMPORTANCE_DEFAULT:
                    return "IMPORTANCE_DEFAULT";
                case NotificationManager.IMPORTANCE_HIGH:
                    return "IMPORTANCE_HIGH";
                case NotificationManager.IMPORTANCE_MAX:
                    return "IMPORTANCE_MAX";
                default:
                    return "Can't get channel importance";
            }
        } else {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                return "Android version is too low for notification channel, notifications enabled";
            } else {
                return "Android version is too low for notification channel, notifications disabled";
            }
        }
    }

    /**
     * Reads the sticky battery broadcast without registering a receiver and scales level by scale.
     * For example, level 45 of scale 50 gives 0.9 * 100 = 90.
     */
    private static int getBatteryPercent(@NonNull Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        return (int) (level / (float) scale * 100.0f);
    }

    /**
     * Logs the ringer mode by name. Any mode outside the three cases leaves the string null, and
     * it is logged as "null".
     */
    @SuppressLint("SwitchIntDef")
    private void logRingerMode() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            String ringerMode = null;
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    ringerMode = "SILENT";
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    ringerMode = "VIBRATE";
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    ringerMode = "NORMAL";
                    break;
            }
            Logger.info("Feedback", "Ringer mode: " + ringerMode);
        }
    }

    /**
     * Callable only on N and later because of getRestrictBackgroundStatus; sendFeedback checks the
     * version before calling it.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void logNetworkRestrictions() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Logger.info("Feedback", "Network metered: " + connectivityManager.isActiveNetworkMetered());

            String restrictBackgroundStatus = null;
            switch (connectivityManager.getRestrictBackgroundStatus()) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    restrictBackgroundStatus = "RESTRICT_BACKGROUND_STATUS_DISABLED";
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    restrictBackgroundStatus = "RESTRICT_BACKGROUND_STATUS_ENABLED";
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    restrictBackgroundStatus = "RESTRICT_BACKGROUND_STATUS_WHITELISTED";
                    break;
            }
            Logger.info("Feedback", "Network restrict background status: " + restrictBackgroundStatus);
        }
    }

    /**
     * Handles every send outcome. The HTTP code comes from the response, and both a network
     * failure and an IOException pass 400.
     */
    private void onSendFinished(int status) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Once the activity is finishing, no entries, toasts or keyboard calls are made.
        if (!isFinishing()) {
            // Any code below 300 counts as success. The outgoing entry takes the typed text before
            // the field is cleared, then an incoming reply entry is added, and the whole list is
            // saved.
            if (status < 300) {
                FeedbackAdapter.FeedbackEntry entry = new FeedbackAdapter.FeedbackEntry();
                entry.text = feedbackText.getText().toString();
                entry.date = new Date();
                entry.direction = FeedbackAdapter.FeedbackDirection.OUTGOING;
                adapter.addEntry(entry);
                entry = new FeedbackAdapter.FeedbackEntry();
                entry.date = new Date();
                entry.direction = FeedbackAdapter.FeedbackDirection.INCOMING;
                if (rateMode) {
                    entry.type = FeedbackAdapter.FeedbackType.RATE;
                } else {
                    entry.type = FeedbackAdapter.FeedbackType.FEEDBACK;
                }
                adapter.addEntry(entry);
                RecentActivityStore.save(adapter.getEntries());
                feedbackText.setText("");
            } else if (status == 422) {
                Toast.makeText(this, R.string.feedback_activity_feedback_already_sent, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.feedback_activity_could_not_send_feedback, Toast.LENGTH_LONG).show();
            }
            // Hides the soft keyboard from whichever view holds focus, whatever the outcome.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The IOException can come only from parsing the stored token JSON. onClick turns it into a
     * failed send.
     */
    private void sendFeedback() throws IOException {
        // Logs only diagnostic state. A NullPointerException from missing user, unit or building
        // data is caught here, so the upload still goes ahead.
        try {
            Logger.info("Feedback", "Devices count " + User.Companion.getUser().getDevicesCount());
            Logger.info("Feedback", "Is door button enabled " + User.Companion.getSelectedUnit().getBuilding().isDoorButtonEnabled());
            Logger.info("Feedback", "Is elevator enabled " + User.Companion.getSelectedUnit().getBuilding().isElevatorEnabled());
            Logger.info("Feedback", "Is BLE available in device " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
            Logger.info("Feedback", "Is BLE permissions granted " + hasLocationPermission());
            Logger.info("Feedback", "Is Location Services Enabled " + isLocationEnabled(getApplicationContext()));
            Logger.info("Feedback", "Is virtual keys enabled " + User.Companion.getSelectedUnit().getBuilding().isVKEnabled());
            Logger.info("Feedback", "Is do not disturb activated " + User.Companion.getSelectedUnit().isDoNotDisturb());
            Logger.info("Feedback", "Is Email notifications activated " + User.Companion.getSelectedUnit().isEmailNotifications());
            Logger.info("Feedback", "Is SMS notifications activated " + User.Companion.getSelectedUnit().isSMSNotifications());
            Logger.info("Feedback", "Incoming call notification channel importance " + getNotificationChannelImportance());
            Logger.info("Feedback", "User contact preference " + User.Companion.getUser().getContactPref());
            Logger.info("Feedback", "Battery percentage: " + getBatteryPercent(this));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                logNetworkRestrictions();
            }

            logRingerMode();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    Logger.info("Feedback", "Power save mode: " + powerManager.isPowerSaveMode());
                }
            }
        } catch (NullPointerException e) {
            Logger.info("Feedback", "Exception" + e.getMessage());
        }
        // The dialog cannot be cancelled, so it blocks the screen until onSendFinished dismisses
        // it. A new one is created only when none is showing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.feedback_activity_wait) + "...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        ElnoRelApplication.prepare(this);

        // Builds the lines "Version:", "Build:", "Device:" and, when the SIP context is
        // initialized, "User Agent:" last without a trailing newline. A missing package record
        // just drops the first two lines.
        StringBuilder parameters = new StringBuilder();
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            parameters.append(String.format("Version: %s\n", pinfo.versionName));
            parameters.append(String.format("Build: %s\n", String.valueOf(pinfo.versionCode)));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        parameters.append(String.format("Device: %s\n", DimensionUtils.getDeviceName()));
        if (SipManager.AppContextProvider.isInitialized()) {
            try {
                parameters.append("User Agent: ").append(SipManager.AppContextProvider.getSipAgent().getUserAgent());
            } catch (NullPointerException e) {
                Logger.error("FeedbackActivity/SEND_LOGS:", "error:" + e.getMessage());
            }
        }

        // Only files in the log directory whose names start with "logs" are attached.
        FilenameFilter fileNameFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name != null && name.startsWith("logs");
            }
        };
        File[] files = Logger.getLogDir(this).listFiles(fileNameFilter);
        MultipartBody.Part logFileBody = null;
        MultipartBody.Part logFileBody1 = null;
        MultipartBody.Part logFileBody2 = null;
        // At most three log files are attached; the third is only set when a third file exists
        for (File f : files) {
            // Prefixes the modification time and moves a numeric suffix of 0 or 1 ahead of the
            // extension. For example, logs.txt.1 becomes <stamp>__logs.1.txt; other suffixes are
            // left unchanged.
            String newName = String.format(Locale.US, "%s__%s", dateFormat.format(f.lastModified()), f.getName());
            for (int i = 0; i <= 1; i++) {
                String oldExt = ".txt." + i;
                if (newName.contains(oldExt)) {
                    newName = newName.replace(oldExt, "." + i + ".txt");
                }
            }
            // All parts share the array-style field name, so the server receives them as one files
            // list.
            MultipartBody.Part part = Utils.prepareFilePart("data[attributes][files][]", f, newName);
            if (logFileBody == null) {
                logFileBody = part;
            } else if (logFileBody1 == null) {
                logFileBody1 = part;
            } else {
                logFileBody2 = part;
                break;
            }
        }

        String msg = feedbackText.getText().toString();
        // In rate mode the message is tagged "#review" on its own first line.
        if (rateMode) {
            msg = "#review \n" + msg;
        }
        // Form fields use bracketed JSON:API-style names under data and data[attributes].
        Map<String, RequestBody> map = new HashMap<>();
        map.put("data[type]", Utils.createPartFromString("mobile_user_feedbacks"));
        map.put("data[attributes][message]", Utils.createPartFromString(msg));
        map.put("data[attributes][params]", Utils.createPartFromString(parameters.toString()));
        map.put("data[attributes][platform]", Utils.createPartFromString("Android"));
        String environment;
        ServerEnvironment serverEnvironment = AppAccountPreferences.getServerEnvironment(this);
        // The environment becomes a host suffix after "feedbacks": TEST gives feedbackstest,
        // SANDBOX gives feedbackssandbox, and every other environment gives plain feedbacks.
        switch (serverEnvironment) {
            case TEST:
                environment = "test";
                break;
            case SANDBOX:
                environment = "sandbox";
                break;
            default:
                environment = "";
                break;
        }

        APIFeedback service = RetrofitSingleton.INSTANCE.getRetrofitWithLongTimeoutNotJsonApi(this, false).create(APIFeedback.class);
        String baseUrl = String.format("https://feedbacks%s.elnorel.com/v3/mobile_user_feedbacks", environment);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored access_token preference holds the serialized OAuthResult JSON, not a bare
        // token, and Moshi parses it back.
        String resultJson = prefs.getString("access_token", "");
        JsonAdapter<OAuthResult> jsonAdapter = RetrofitSingleton.INSTANCE.generateMoshi().adapter(OAuthResult.class);
        OAuthResult oAuthResult = jsonAdapter.fromJson(resultJson);
        // Builds "<type> <token>" and upper-cases the first letter. For example, "bearer abc"
        // becomes "Bearer abc".
        String token = oAuthResult.getToken_type() + " " + oAuthResult.getAccess_token();
        token = token.substring(0, 1).toUpperCase() + token.substring(1);
        // When the API domain for this environment contains "eu.", the eu.-prefixed feedback host
        // is used in place of baseUrl.
        String url = DomainManager.getAPIDomain(this, serverEnvironment).contains("eu.")
                ? String.format("https://eu.feedbacks%s.elnorel.com/v3/mobile_user_feedbacks", environment) : baseUrl;
        Call<Void> call = service.sendFeedbackV3(token, url, map, logFileBody, logFileBody1, logFileBody2);
        ElnoRelApplication.getAnalytics().logEvent("account_help_uploading_begin", null);
        // The request runs asynchronously. Analytics events fire only for 2xx responses, but
        // onSendFinished runs for every response code.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                Logger.info("FeedbackActivity/HTTP: ", "onResponse: ", "status code: " + response.code() + ", body: " + response.body());
                if (response.isSuccessful()) {
                    if (rateMode) {
                        ElnoRelApplication.getAnalytics().logEvent("review_feedback_sent", null);
                    }
                    ElnoRelApplication.getAnalytics().logEvent("account_help_uploading_complete", null);
                }
                onSendFinished(response.code());
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                Logger.error("FeedbackActivity/HTTP: ", "onFailure: ", t.getMessage());
                onSendFinished(400);
            }
        });
    }

    /**
     * Checks GPS first and asks about the network provider only when GPS is off. Any exception,
     * including a missing LocationManager, gives false.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps_enabled) {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return gps_enabled || network_enabled;
    }

    /**
     * Only fine location is checked, and its result is logged as the BLE permission state.
     */
    public boolean hasLocationPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Only the send button is registered with this listener, so any click here starts a send.
     */
    @Override
    public void onClick(View view) {
        try {
            sendFeedback();
        } catch (IOException e) {
            e.printStackTrace();
            onSendFinished(400);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        WeakReference<FeedbackActivity> weakActivity = new WeakReference<>(this);
        feedbackText = (EditText) findViewById(R.id.et_feedback);
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        emptyView = findViewById(R.id.empty_view);
        sendButton = findViewById(R.id.bt_send_feedback);
        sendButton.setOnClickListener(this);
        feedbackText.requestFocus();
        // Rate mode shows the rate hint group and hides the empty-state view; normal mode does the
        // opposite.
        rateMode = getIntent().getBooleanExtra("EXTRA_INIT_FROM_RATE_VIEW_KEY", false);
        if (rateMode) {
            findViewById(R.id.group_rate_view_hint).setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.group_rate_view_hint).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Starts disabled, and the watcher below enables the button only while the field holds at
        // least one character.
        sendButton.setEnabled(false);
        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean canSend = editable != null && editable.length() > 0;
                sendButton.setEnabled(canSend);
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.t(true);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.F2(true);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is filled with the saved conversation, so earlier exchanges show again when
        // the screen reopens.
        adapter = new FeedbackAdapter(RecentActivityStore.getStore());

        // Switches between the empty view and the list by item count. In rate mode the empty view
        // stays hidden even when the list is empty.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                if (adapter != null && emptyView != null && recyclerView != null) {
                    if (adapter.getItemCount() == 0) {
                        if (!rateMode) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        adapter.A(observer);
        recyclerView.setAdapter(adapter);
        // Runs the observer once by hand so the starting visibility matches the loaded entries
        // before any change is reported.
        observer.onChanged();
        Logger.info("FeedbackActivity/onCreate:");
    }

    @Override
    protected void onDestroy() {
        Logger.info("FeedbackActivity/onDestroy:");
        // Dismisses a still-showing dialog so it is not left attached to a destroyed window when
        // the activity goes away mid-upload.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home/up button simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name to analytics on every resume, including returns from other
        // screens.
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Help screen", null);
    }
}
