/*
 * Shows the history of feedback messages as a chat and sends a new message, with device
 * diagnostics and log files, to a feedback endpoint. onCreate wires up the input, the send button
 * and a reversed RecyclerView, backed by a FeedbackAdapter loaded from CacheManager, and enables
 * the button only while the input has text. A click calls sendFeedback, which writes device and
 * account state to Logger2, shows a blocking progress dialog, attaches up to three log files as
 * multipart parts and enqueues a Retrofit call. Each outcome ends in handleSendResult, which
 * dismisses the dialog and, on a status below 300, adds an outgoing item and a canned reply,
 * caches the chat and clears the input. The fromRateView flag, read from the launching intent,
 * changes the hint layout, the message prefix, the reply source and the analytics events.
 */
package com.elnorel.elnorel.legacy.feedback;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.network.rest.DomainManager;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.api.Utils;
import com.elnorel.elnorel.api.services.IFeedbackApi;
import com.elnorel.elnorel.application.ElnoRelApplication;
import com.elnorel.elnorel.legacy.BaseActivity;
import com.elnorel.elnorel.legacy.preferences.AccountType;
import com.elnorel.elnorel.legacy.preferences.AccountTypePreferences;
import com.elnorel.elnorel.utils.PermissionChecker;
import com.elnorel.elnorel.utils.NetworkUtils;
import com.elnorel.elnorel.utils.AnalyticsTracker2;
import com.elnorel.elnorel.utils.Logger2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.cache2.CacheManager;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are bound in onCreate. feedbackInput is read when the request is built and read
     * again in handleSendResult, so its text is what gets shown as the sent message when the
     * response arrives.
     */
    EditText feedbackInput;
    RecyclerView recyclerView;
    View emptyView;
    View sendButton;

    private FeedbackAdapter adapter;
    /**
     * Holds a dialog only while a send is in progress. sendFeedback creates it, handleSendResult
     * dismisses and clears it, and onDestroy dismisses one that is still showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Formats a log file's last-modified time into the prefix of its upload name, using
     * underscores as separators and a 12-hour hour followed by an AM/PM marker.
     */
    private final static SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy_MM_dd__hh_mm_a", Locale.US);
    /**
     * Read from the EXTRA_INIT_FROM_RATE_VIEW_KEY extra in onCreate. When true, the hint group is
     * shown instead of the empty view, the message gets a #review prefix, the reply uses
     * Source.RATE, and an extra analytics event is logged.
     */
    private boolean fromRateView = false;

    /**
     * Returns a readable label for the notification channel with id com.elnorel.CALL, used only as
     * a diagnostic log line. On API 26 and up it first reports notifications disabled app-wide,
     * then maps the channel's importance constant to its name; a missing channel or an unlisted
     * importance falls through to the can't-get message. Older versions have no channels, so it
     * reports only whether notifications are enabled, through NotificationManagerCompat.
     */
    private String describeChannelImportance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled()) {
                return "Notifications disabled";
            }
            NotificationChannel channel = notificationManager.getNotificationChannel("com.elnorel.CALL");
            if (channel != null) {
                switch (channel.getImportance()) {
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
                }
            }
            return "Can't get channel importance";
        } else {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                return "Android version is too low for notification channel, notifications enabled";
            } else {
                return "Android version is too low for notification channel, notifications disabled";
            }
        }
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the last
     * broadcast intent without subscribing. Level is divided by scale in float and multiplied by
     * 100, then truncated by the int cast: for example, level 45 and scale 50 give 0.9 * 100 = 90.
     */
    private static int getBatteryPercentage(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent != null
                ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                : -1;
        int scale = batteryIntent != null
                ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                : -1;

        return (int) (((float) level / (float) scale) * 100.0f);
    }

    /**
     * Logs the name of the ringer mode; a mode outside the three listed constants is logged as
     * null. Nothing is logged when the audio service is unavailable.
     */
    private void logRingerMode() {
        String mode = null;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    mode = "SILENT";
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    mode = "VIBRATE";
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    mode = "NORMAL";
                    break;
            }
            Logger2.log("Feedback", "Ringer mode: " + mode);
        }
    }

    /**
     * Logs whether the active network is metered and what the Data Saver background restriction
     * status is. This runs only on API 24 and up, the level where getRestrictBackgroundStatus
     * exists; an unlisted status is logged as null.
     */
    private void logDataSaverStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) {
                Logger2.log("Feedback", "Network metered: " + cm.isActiveNetworkMetered());
                String status = null;
                switch (cm.getRestrictBackgroundStatus()) {
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                        status = "RESTRICT_BACKGROUND_STATUS_DISABLED";
                        break;
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                        status = "RESTRICT_BACKGROUND_STATUS_ENABLED";
                        break;
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                        status = "RESTRICT_BACKGROUND_STATUS_WHITELISTED";
                }
                Logger2.log("Feedback", "Network restrict background status: " + status);
            }
        }
    }

    /**
     * Common end point for every send outcome. The Retrofit callbacks pass the HTTP status, or 400
     * on a transport failure, and onClick passes 400 when sendFeedback throws. The dialog is
     * dismissed and set to null first, so the next send builds a new one.
     */
    private void handleSendResult(int statusCode) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // UI changes are skipped if the activity is finishing, since the callback can arrive after
        // the user has left the screen.
        if (!isFinishing()) {
            // Any code below 300 counts as sent, for example 200 or 204. The outgoing item takes
            // the input text as it is at this moment. The reply is prepended after it, so the
            // reply lands at index 0 and the message at index 1, and the reversed list shows the
            // reply below the user's message.
            if (statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                FeedbackAdapter.FeedbackItem outgoingItem = new FeedbackAdapter.FeedbackItem();
                outgoingItem.message = feedbackInput.getText().toString();
                outgoingItem.date = new Date();
                outgoingItem.type = FeedbackAdapter.Type.OUTGOING;
                adapter.prependItem(outgoingItem);

                FeedbackAdapter.FeedbackItem incomingItem = new FeedbackAdapter.FeedbackItem();
                incomingItem.date = new Date();
                incomingItem.type = FeedbackAdapter.Type.INCOMING;
                if (fromRateView) {
                    incomingItem.source = FeedbackAdapter.Source.RATE;
                } else {
                    incomingItem.source = FeedbackAdapter.Source.FEEDBACK;
                }
                adapter.prependItem(incomingItem);

                // Saves the whole list, older cached items included, so the next onCreate can
                // rebuild the chat. The input is cleared only after the message text has been
                // copied into the outgoing item.
                CacheManager.setFeedbackChat(adapter.getItems());
                feedbackInput.setText("");
            } else if (statusCode == 422) {
                Toast.makeText(this, R.string.feedback_activity_feedback_already_sent, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.feedback_activity_could_not_send_feedback, Toast.LENGTH_LONG).show();
            }
            // The keyboard is hidden after every outcome using the focused view's window token.
            // With no focused view there is no token, so this step is skipped.
            View focused = getCurrentFocus();
            if (focused != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    /**
     * Builds and enqueues the upload and returns before the server answers. The result reaches
     * handleSendResult only through the Retrofit callback or through onClick's catch.
     */
    private void sendFeedback() throws IOException {
        // Every line here goes to Logger2. A throw at any step, for example when no unit is
        // selected, skips the rest of the block, but the upload below still goes ahead.
        try {
            Logger2.log("Feedback", "Devices count " + User.Companion.getUser().getDevicesCount());
            Logger2.log("Feedback", "Is door button enabled " + User.Companion.getSelectedUnit().getBuilding().isDoorButtonEnabled());
            Logger2.log("Feedback", "Is elevator enabled " + User.Companion.getSelectedUnit().getBuilding().isElevatorEnabled());
            Logger2.log("Feedback", "Is BLE available in device " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
            Logger2.log("Feedback", "Is BLE permissions granted " + hasFineLocationPermission());
            Logger2.log("Feedback", "Is Location Services Enabled " + isLocationEnabled(getApplicationContext()));
            Logger2.log("Feedback", "Is virtual keys enabled " + User.Companion.getSelectedUnit().getBuilding().isVKEnabled());
            Logger2.log("Feedback", "Is do not disturb activated " + User.Companion.getSelectedUnit().isDoNotDisturb());
            Logger2.log("Feedback", "Is Email notifications activated " + User.Companion.getSelectedUnit().isEmailNotifications());
            Logger2.log("Feedback", "Is SMS notifications activated " + User.Companion.getSelectedUnit().isSMSNotifications());
            Logger2.log("Feedback", "Incoming call notification channel importance " + describeChannelImportance());
            Logger2.log("Feedback", "User contact preference " + User.Companion.getUser().getContactPref());
            Logger2.log("Feedback", "Battery percentage: " + getBatteryPercentage(this));
            PermissionChecker pc = new PermissionChecker();
            Logger2.log("Feedback", "Is Phone Notifications permissions enabled " + pc.isNotificationPermissionGranted(this));
            Logger2.log("Feedback", "Is Phone Camera permissions enabled " + pc.isCameraPermissionGranted(this));
            Logger2.log("Feedback", "Is Phone Microphone permissions enabled " + pc.isMicrophonePermissionGranted(this));
            logDataSaverStatus();
            logRingerMode();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    Logger2.log("Feedback", "Power save mode: " + powerManager.isPowerSaveMode());
                }
            }
        } catch (Throwable throwable) {
            // Just to be sure that even if we have some exceptions, the feedback will be sent.
            Logger2.log("Feedback", "Exception" + throwable.getMessage());
        }

        // A dialog that is already showing is reused. The dialog is not cancelable, so it blocks
        // input until handleSendResult dismisses it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.feedback_activity_wait) + "...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        ElnoRelApplication.logVersionInfo(this);

        // Plain-text block sent as the params field, with one line each for version name, version
        // code and device model. If the package lookup fails, only the Device line is sent.
        StringBuilder deviceInfo = new StringBuilder();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            deviceInfo.append(String.format("Version: %s\n", packageInfo.versionName));
            deviceInfo.append(String.format("Build: %s\n", String.valueOf(packageInfo.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        deviceInfo.append(String.format("Device: %s\n", NetworkUtils.getDeviceModel()));

        File dir = Logger2.getLogDirectory(this);
        // Picks up only the files in the log directory whose names begin with logs.
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s != null && s.startsWith("logs");
            }
        });

        // The API method takes three separate file parts; slots that no file fills are passed as
        // null.
        MultipartBody.Part part1 = null;
        MultipartBody.Part part2 = null;
        MultipartBody.Part part3 = null;

        // At most three log files are attached
        for (File f : files) {
            // The upload name is the formatted modification time, two underscores, then the file's
            // own name.
            String filename = String.format(Locale.US, "%s__%s", fileDateFormat.format(f.lastModified()), f.getName());
            // Rotated names containing .txt.0 or .txt.1 are rewritten so the extension stays last,
            // for example logs.txt.1 becomes logs.1.txt. Other numeric suffixes are left
            // unchanged.
            for (int i = 0; i <= 1; i++) {
                String old = ".txt." + i;
                if (filename.contains(old)) {
                    filename = filename.replace(old, "." + i + ".txt");
                }
            }
            MultipartBody.Part filePart = Utils.
                    prepareFilePart("data[attributes][files][]", f, filename);
            // Files fill part1, then part2, then part3 in listFiles order, and the loop stops
            // after the third. Since listFiles does not guarantee an order, which three files are
            // sent depends on the order it returns.
            if (part1 == null) {
                part1 = filePart;
            } else if (part2 == null) {
                part2 = filePart;
            } else {
                part3 = filePart;
                break;
            }
        }

        String msg = feedbackInput.getText().toString();
        // Messages from the rate flow get a #review line before the user's text.
        if (fromRateView) {
            msg = "#review \n" + msg;
        }

        // Multipart text fields use bracketed data[...] keys; the type and platform values are
        // fixed strings.
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("data[type]", Utils.createPartFromString("mobile_user_feedbacks"));
        params.put("data[attributes][message]", Utils.createPartFromString(msg));
        params.put("data[attributes][params]", Utils.createPartFromString(deviceInfo.toString()));
        params.put("data[attributes][platform]", Utils.createPartFromString("Android"));

        // The account type selects the host suffix: sandbox or test for those two types, and no
        // suffix for any other type.
        AccountType accountType = AccountTypePreferences.getAccountType(this);

        String suffix = "";
        switch (accountType) {
            case SANDBOX:
                suffix = "sandbox";
                break;
            case TEST:
                suffix = "test";
                break;
        }

        // Uses the long-timeout Retrofit instance. The full URL is passed with each call, so the
        // target host is chosen here rather than by a base URL.
        IFeedbackApi service = RetrofitSingleton.INSTANCE.
                getRetrofitWithLongTimeoutNotJsonApi(this, false).create(IFeedbackApi.class);

        String url = String.format("https://feedbacks%s.vendor.example/v3/mobile_user_feedbacks", suffix);
        String urlEu = String.format("https://eu.feedbacks%s.vendor.example/v3/mobile_user_feedbacks", suffix);
        // If the API domain for this account type contains eu., the eu host is used instead. For
        // example, a TEST account on an eu domain gets the eu host with the test suffix.
        if (DomainManager.getAPIDomain(this, accountType).contains("eu.")) {
            url = urlEu;
        }

        Call<Void> call = service.sendFeedbackV3(url, params, part1, part2, part3);
        // The begin event is logged before enqueueing. The complete event is logged only on a
        // successful response, and the review event only when that response also comes in the rate
        // flow.
        ElnoRelApplication.getAnalytics().logEvent("account_help_uploading_begin", null);
        call.enqueue(new Callback<Void>() {
            // A transport failure has no status code, so 400 is passed to reach the generic error
            // toast.
            @Override public void onFailure(Call<Void> call, Throwable t) {
                Logger2.logError("FeedbackActivity/HTTP: ", "onFailure: ", t.getMessage());
                handleSendResult(HttpURLConnection.HTTP_BAD_REQUEST);
            }

            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                Logger2.log("FeedbackActivity/HTTP: ",
                        "onResponse: ", "status code: " + response.code() + ", body: " + response.body());

                if (response.isSuccessful()) {
                    if (fromRateView) {
                        ElnoRelApplication.getAnalytics().logEvent("review_feedback_sent", null);
                    }
                    ElnoRelApplication.getAnalytics().logEvent("account_help_uploading_complete", null);
                }


                // The raw status is passed on for every response, successful or not, so
                // handleSendResult can single out 422.
                handleSendResult(response.code());
            }
        });
    }

    /**
     * Location counts as on when either the GPS provider or the network provider is enabled. Any
     * exception from the location service is printed and reported as off.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Logged as the BLE permission state; only ACCESS_FINE_LOCATION is checked.
     */
    public boolean hasFineLocationPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Registered only on the send button. An IOException thrown while the request is being built
     * takes the same 400 path as a network failure.
     */
    @Override public void onClick(View view) {
        try {
            sendFeedback();
        } catch (IOException e) {
            e.printStackTrace();
            handleSendResult(400);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final WeakReference<FeedbackActivity> activityReferecne = new WeakReference<>(this);

        feedbackInput = (EditText) findViewById(R.id.et_feedback);
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        emptyView = findViewById(R.id.empty_view);
        sendButton = findViewById(R.id.bt_send_feedback);

        sendButton.setOnClickListener(this);

        feedbackInput.requestFocus();

        // The flag is read before the empty view's visibility is set and before the observer first
        // runs, because both branch on it.
        fromRateView = getIntent().getBooleanExtra("EXTRA_INIT_FROM_RATE_VIEW_KEY", false);
        if (fromRateView) {
            findViewById(R.id.group_rate_view_hint).setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.group_rate_view_hint).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // The button starts disabled because the field starts empty. afterTextChanged then enables
        // it whenever the text is non-empty, so an empty message cannot be sent from the button.
        sendButton.setEnabled(false);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                sendButton.setEnabled(s != null && s.length() > 0);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // A reverse layout puts index 0 at the bottom, so the newest items, which the adapter
        // keeps first, sit next to the input as in a chat.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setReverseLayout(true);
        recyclerView.setLayoutManager(llm);

        // The cached list may be null, in which case the adapter starts empty; otherwise the
        // adapter sorts the list it is given.
        adapter = new FeedbackAdapter(CacheManager.getFeedbackChat());
        // Switches between the list and the empty view whenever notifyDataSetChanged fires. In the
        // rate flow the empty view stays hidden because the hint group takes its place.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                if (adapter == null || emptyView == null || recyclerView == null) {
                    return;
                }

                if (adapter.getItemCount() == 0) {
                    if (!fromRateView) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        };
        adapter.registerAdapterDataObserver(observer);
        recyclerView.setAdapter(adapter);
        // Called once by hand because registering an observer does not fire onChanged, and the
        // visibilities for the cached items must be set at startup.
        observer.onChanged();

        AnalyticsTracker2.trackScreen("Help", this.getClass().getSimpleName());
        Logger2.log("FeedbackActivity/onCreate:");
    }

    @Override protected void onDestroy() {
        Logger2.log("FeedbackActivity/onDestroy:");

        // Dismisses a dialog that is still showing when the activity is destroyed during a send,
        // so it is not left attached to the closing window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, finishes this screen.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
