/*
 * Builds the account settings screen from an XML preference resource, adds a profile header and a
 * help/sign-out footer around its list, and fills summaries from the current user and the selected
 * unit. onCreate caches the preferences and wires this fragment as their listener, onCreateView
 * adds the header and footer, and refreshUserInfo, run from onViewCreated and from event bus
 * events, rewrites every summary and toggle. Most rows open another activity; the door PIN,
 * directory message, contact and notification rows are started for a result, and onActivityResult
 * reads the new value back from shared preferences to update the summary. The do-not-disturb
 * switch changes only after a server PATCH succeeds. Event bus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.elnorel.elnorel.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.DimensionUtils;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.PermissionActivity;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.dto.APIUnit;
import com.elnorel.elnorel.api.Building;
import com.elnorel.elnorel.model.dto.ContactPref;
import com.elnorel.elnorel.api.DoorOpensPreference;
import com.elnorel.elnorel.model.dto.MessagesPreference;
import com.elnorel.elnorel.model.dto.MobileAppIntegrations;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.Unit;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.api.Utils;
import com.elnorel.elnorel.events.ContactChangedEvent;
import com.elnorel.elnorel.events.SystemEvent;
import com.elnorel.elnorel.events.UnitSelectedEvent;
import com.elnorel.elnorel.sip.SipManager;
import com.elnorel.elnorel.feedback.FeedbackActivity;
import com.elnorel.elnorel.integration.ui.IntegrationListActivity;
import com.elnorel.elnorel.preferences.changephone.activity.ui.ChangePhoneActivity;
import com.elnorel.elnorel.preferences.changephone.number.data.CountryCode;
import com.elnorel.elnorel.preferences.changephone.number.data.CountryCodeSource;
import com.elnorel.elnorel.preferences.colormode.ui.ChangeColorModeActivity;
import com.elnorel.elnorel.preferences.notifications.dooropen.ui.NotificationsDoorOpenActivity;
import com.elnorel.elnorel.preferences.notifications.messages.ui.NotificationsMessagesActivity;
import com.elnorel.elnorel.utils.Analytics;
import com.elnorel.elnorel.utils.AppPreferences;
import com.elnorel.elnorel.utils.PermissionChecker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance handles preference clicks, preference changes and header/footer view clicks,
 * dispatching on the preference key or the view id, so each new row or button needs a matching
 * case in the right switch.
 */
public class AccountPreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, View.OnClickListener {

    // Preferences keys
    private static final String PREF_EMAIL = "pref_email";
    /**
     * These keys must match the keys in the XML resource, because findPreference returns null for
     * an unknown key and onCreate then fails when it sets listeners on that row.
     */
    private static final String PREF_CHANGE_PHONE_NUMBER = "pref_change_phone_number";
    private static final String PREF_PASSWORD = "pref_password";
    private static final String PREF_PHONE_NUMBER = "pref_phone_number";
    private static final String PREF_CONTACT = "pref_contact";
    private static final String PREF_DOOR_PIN = "pref_door_release_pin";
    private static final String PREF_DIRECTORY_MESSAGE = "pref_directory_message";
    private static final String PREF_MESSAGES = "pref_messages_notifications";
    private static final String PREF_DOOR_OPEN = "pref_door_open_notifications";
    private static final String PREF_RESET_PERMISSION = "pref_reset_permissions";
    private static final String PREF_CHANGE_COLOR_MODE = "pref_change_color_mode";
    private static final String PREF_DO_NOT_DISTURB = "pref_do_not_disturb";
    private static final String PREF_LOCATION_SERVICES = "pref_location_services";
    /**
     * The same key is removed from the screen in onCreate and is the storage key read and written
     * by the static multiple-device accessors.
     */
    private static final String PREF_MULTIPLE_DEVICE = "pref_multiple_device";

    // Request Code
    private static final int REQUEST_DOOR_PIN = 541;
    /**
     * Each request code pairs a startActivityForResult call in onPreferenceClick with a case in
     * onActivityResult, so the codes must stay distinct or one result would update the wrong row.
     */
    private static final int REQUEST_DIRECTORY_MESSAGE = 543;
    private static final int REQUEST_CONTACT = 544;
    private static final int REQUEST_MESSAGES_NOTIFICATIONS = 547;
    private static final int REQUEST_DOOR_OPEN_NOTIFICATIONS = 546;
    private static final int REQUEST_LOCATION_SERVICES = 548;

    // Programmatic DND toggles still to be ignored on KitKat and older
    private int pendingDndEvents;
    /**
     * Static lazy cache shared by every instance: null means not loaded yet, and the next
     * isMultipleDeviceEnabled call reads shared preferences again.
     */
    private static Boolean cachedMultipleDevice;

    // Categories
    private Preference emailPref;
    private Preference phoneNumberPref;
    private Preference contactPref;
    private Preference messagesPref;
    private Preference doorOpenPref;
    private Preference doorPinPref;
    private Preference directoryMessagePref;
    private Preference resetPermissionsPref;
    private Preference colorModePref;
    /**
     * The location services row is removed from or added back to this category on each refresh.
     */
    private PreferenceCategory intercomCategory;

    // Integration
    private PreferenceCategory integrationsCategory;
    /**
     * Row inside integrationsCategory; the whole category is shown or hidden per building, while
     * this row only opens the integration list.
     */
    private Preference integrationsPref;

    // Location Services
    private Preference locationServicesPref;

    // Do Not Disturb
    private SwitchPreference doNotDisturbPref;

    // Header
    private View headerRootView;

    // Header
    private ImageView avatarView;
    /**
     * Header views stay null until onCreateView finds the list view, and refreshUserInfo returns
     * early while nameView is null.
     */
    private TextView nameView;
    private TextView apartmentView;

    /**
     * The do-not-disturb counter starts at zero, so no change event is waved through until a
     * refresh has counted one.
     */
    public AccountPreferences() {
        pendingDndEvents = 0;
    }

    // Appends the version code and the last path segment to the unit label
    // when the value contains "/test" or "/sandbox"
    @SuppressLint("SetTextI18n")
    private void appendVersionSuffix() {
        // The stored account email is lowercased and split on "/"; for a value ending in
        // "x/sandbox" the split gives ["x", "sandbox"], so the label gets " (" + versionCode + ")
        // sandbox" appended to what it already shows.
        String host = AppAccountPreferences.getEmail(getActivity()).toLowerCase();
        if (host.contains("/test") || host.contains("/sandbox")) {
            try {
                final int lastIndex = host.split("/").length - 1;
                final String environment = host.split("/")[lastIndex];
                final PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // Appends to the current label text, so it must run after the label is set each
                // time, or the suffix would be added twice.
                apartmentView.setText(apartmentView.getText() + " (" + packageInfo.versionCode + ") " + environment);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package name only skips the suffix; the label keeps its plain text.
                e.printStackTrace();
            }
        }
    }

    /**
     * Forces the next isMultipleDeviceEnabled call to reload the value from shared preferences
     * instead of using the static cache.
     */
    public static void resetCachedMultipleDevice() {
        cachedMultipleDevice = null;
    }

    /**
     * Picks an ISO country code for formatting by matching the start of the number, with spaces
     * removed on both sides, against each dial code in the source's order, and falls back to "US"
     * when nothing matches.
     */
    private String resolveCountryCode(String phoneNumber) {
        CountryCodeSource source = new CountryCodeSource();
        String countryCode = "US";
        for (CountryCode code : source.getCountryCodes()) {
            if (code.getDialCode() != null) {
                // The first match wins: for "+44 20 1234" and a listed dial code "+44", the spaces
                // are dropped to "+442012..." and "+44", the prefix matches and that entry's ISO
                // code is returned, even if a longer dial code appears later in the list.
                if (phoneNumber.replace(" ", "").startsWith(code.getDialCode().replace(" ", ""))) {
                    countryCode = code.getIsoCode();
                    break;
                }
            }
        }
        Logger.info("AccountFragment", "Country Code: " + countryCode);
        return countryCode;
    }

    /**
     * Reads shared preferences only on the first call or after a reset; later calls return the
     * cached value even if the stored value was changed without going through
     * setMultipleDeviceEnabled.
     */
    public static boolean isMultipleDeviceEnabled(final Context context) {
        if (cachedMultipleDevice == null) {
            cachedMultipleDevice = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_MULTIPLE_DEVICE, false);
        }
        return cachedMultipleDevice;
    }

    /**
     * Updates the cache first so readers see the new value at once, while the apply write to disk
     * happens asynchronously.
     */
    public static void setMultipleDeviceEnabled(final Context context, final boolean enabled) {
        cachedMultipleDevice = enabled;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_MULTIPLE_DEVICE, enabled).apply();
    }

    /**
     * Shows the user's medium avatar through the image loader when a non-empty URL exists; with no
     * user, no avatar or an empty URL it shows the unknown-profile drawable instead, so an earlier
     * image never stays.
     */
    private void loadAvatar() {
        final User user = User.Companion.getUser();

        if (user != null && user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getMediumUrl())) {
            ImageLoader.getInstance()
                    .displayImage(
                            user.getAvatar().getMediumUrl(),
                            avatarView,
                            DimensionUtils.getImageOptions()
                    );
        } else {
            avatarView.setImageResource(R.drawable.ic_profile_unknown);
        }
    }

    /**
     * Rewrites the header and all unit-dependent rows from the current user and selected unit; it
     * does nothing before the header exists or when there is no user, and leaves unit rows
     * unchanged when no unit is selected.
     */
    private void refreshUserInfo() {
        if (nameView == null) {
            return;
        }

        final User user = User.Companion.getUser();
        if (user != null) {
            nameView.setText(user.getDisplayName());
            loadAvatar();

            // Calls the change handler directly to reuse its summary formatting; the listener's
            // return value is ignored here, and the stored preference value is not changed.
            onPreferenceChange(phoneNumberPref, user.getSmsPhoneNumber());
            onPreferenceChange(contactPref, user.getContactPref());

            final Unit currentUnit = User.Companion.getSelectedUnit();
            if (currentUnit != null) {
                // Locale.US keeps the format independent of the device locale, and the label is
                // rebuilt from scratch so appendVersionSuffix can append to it.
                apartmentView.setText(
                        String.format(Locale.US, "%s %s",
                                getString(R.string.account_preferences_show_settings_unit), currentUnit.getLabel())
                );

                appendVersionSuffix();

                // This summary is overwritten below when the unit has a building, where the
                // building's PIN settings decide the text.
                onPreferenceChange(doorPinPref, currentUnit.getPin());
                onPreferenceChange(directoryMessagePref, currentUnit.getDirectoryMessage());

                boolean locationFeatureAvailable = false;
                final Building building = currentUnit.getBuilding();

                if (building != null) {
                    locationFeatureAvailable = currentUnit.getBuilding().isBluetoothEnabled();

                    // A building without door PIN support disables the row so it cannot be
                    // clicked; otherwise the masked summary shows six dots in pairs for the new
                    // PIN flow and four dots for the old one.
                    if (!building.isDoorPINEnabled()) {
                        doorPinPref.setEnabled(false);
                        doorPinPref.setSummary(getString(R.string.account_preferences_disabled));
                    } else {
                        doorPinPref.setEnabled(true);
                        if (building.getNewPinFlow() == true) {
                            doorPinPref.setSummary("•• •• ••");
                        } else {
                            doorPinPref.setSummary("••••");
                        }
                    }

                    final PreferenceScreen preferenceScreen = getPreferenceScreen();
                    if (preferenceScreen != null
                            && building.getEnabledIntegrations().contains(MobileAppIntegrations.SALTO_KS)) {
                        // The category is added only when the screen does not already hold its
                        // key, so repeated refreshes do not add it twice.
                        if (preferenceScreen.findPreference(integrationsCategory.getKey()) == null) {
                            preferenceScreen.addPreference(integrationsCategory);
                        }
                    } else {
                        preferenceScreen.removePreference(integrationsCategory);
                    }
                }

                // locationFeatureAvailable stays false without a building, so a unit with no
                // building always loses the location row.
                locationServicesPref.setEnabled(locationFeatureAvailable);
                // Location Services need Marshmallow or later
                // Simply remove the setting from the screen when appropriate
                if (!locationFeatureAvailable || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Removal also covers devices below Marshmallow, even when the building
                    // supports the feature.
                    intercomCategory.removePreference(locationServicesPref);
                } else {
                    intercomCategory.addPreference(locationServicesPref);
                }

                // Sync the toggle state if needed
                if (currentUnit.isDoNotDisturb() != doNotDisturbPref.isChecked()) {
                    // Count the programmatic toggle so the resulting change event is ignored
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        // On KitKat and older the counter lets onPreferenceChange accept the
                        // change event that follows setChecked; on later versions no count is
                        // kept.
                        pendingDndEvents++;
                    }
                    doNotDisturbPref.setChecked(currentUnit.isDoNotDisturb());
                }

                // The row reads on only when the stored location services flag is true and BLE
                // permission is held; either one missing shows off.
                if (AppPreferences.Prefs.getBoolean("KEY_SP_LOCATION_SERVICES", false)
                        && ContactLessEntryActivity.hasBlePermission()) {
                    locationServicesPref.setSummary(getString(R.string.account_preferences_contactless_ble_on));
                } else {
                    locationServicesPref.setSummary(getString(R.string.account_preferences_contactless_ble_off));
                }

                // Runs last so the notification rows match the unit that was just applied.
                updateNotificationSummaries();
            }
        }
    }

    /**
     * Builds the two notification summaries from the selected unit's stored preferences; with no
     * unit or no preferences both summaries stay as they were.
     */
    private void updateNotificationSummaries() {
        String messagesSummary = null;
        String doorOpenSummary = null;

        if (User.Companion.getSelectedUnit() != null && User.Companion.getSelectedUnit().getPreferences() != null) {
            boolean hasPush = false;
            boolean hasEmail = false;
            boolean hasSMS = false;

            final MessagesPreference preference = User.Companion.getSelectedUnit().getPreferences().getMessages();
            // A missing messages object leaves all three channels false, which gives the off
            // summary.
            if (preference != null) {
                hasPush = preference.getPush();
                hasEmail = preference.getEmail();
                hasSMS = preference.getSms();
            }

            // Any two or more channels give the mixed summary: push with SMS gives mixed, while
            // email alone gives the email summary.
            if ((hasEmail && hasSMS) || (hasPush && hasEmail) || (hasPush && hasSMS)) {
                messagesSummary = getString(R.string.notifications_messages_activity_summary_mixed);
            } else if (hasPush) {
                messagesSummary = getString(R.string.notifications_messages_activity_summary_push);
            } else if (hasEmail) {
                messagesSummary = getString(R.string.notifications_messages_activity_summary_email);
            } else if (hasSMS) {
                messagesSummary = getString(R.string.notifications_messages_activity_summary_sms);
            } else {
                messagesSummary = getString(R.string.notifications_messages_activity_summary_off);
            }

            boolean hasEmailDoor = false;
            boolean hasPushDoor = false;

            // A missing door-opens object leaves both channels false and gives the off summary.
            final DoorOpensPreference preference1 = User.Companion.getSelectedUnit().getPreferences().getDoorOpens();
            if (preference1 != null) {
                hasEmailDoor = preference1.getEmail();
                hasPushDoor = preference1.getPush();
            }

            // Both channels give mixed; email is checked before push, though with both false the
            // off summary is used.
            if (hasEmailDoor && hasPushDoor) {
                doorOpenSummary = getString(R.string.account_preferences_door_open_summary_mixed);
            } else if (hasEmailDoor) {
                doorOpenSummary = getString(R.string.account_preferences_door_open_summary_email);
            } else if (hasPushDoor) {
                doorOpenSummary = getString(R.string.account_preferences_door_open_summary_push);
            } else {
                doorOpenSummary = getString(R.string.account_preferences_door_open_summary_off);
            }

            messagesPref.setSummary(messagesSummary);
            doorOpenPref.setSummary(doorOpenSummary);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child activities leave all summaries unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // New values are read back from this fragment's preference storage under the row keys,
            // with per-row defaults for missing entries.
            final SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
            switch (requestCode) {
                case REQUEST_DOOR_PIN:
                    String pin = sharedPreferences.getString(PREF_DOOR_PIN, null);
                    onPreferenceChange(doorPinPref, pin);
                    break;
                case REQUEST_DIRECTORY_MESSAGE:
                    String directoryMessage = sharedPreferences.getString(PREF_DIRECTORY_MESSAGE, null);
                    onPreferenceChange(directoryMessagePref, directoryMessage);
                    break;
                case REQUEST_CONTACT:
                    // A missing contact entry falls back to "1", the same value sent by the
                    // ContactChangedEvent handler.
                    String contact = sharedPreferences.getString(PREF_CONTACT, "1");
                    onPreferenceChange(contactPref, contact);
                    // The three server-backed rows also ask for a fresh copy of the user after
                    // updating the summary.
                    User.Companion.syncUserInfo();
                    break;
                case REQUEST_MESSAGES_NOTIFICATIONS:
                    // The notification rows show the raw stored string, or "Off" when it is
                    // missing.
                    String messages = sharedPreferences.getString(PREF_MESSAGES, "Off");
                    onPreferenceChange(messagesPref, messages);
                    User.Companion.syncUserInfo();
                    break;
                case REQUEST_DOOR_OPEN_NOTIFICATIONS:
                    String doorOpen = sharedPreferences.getString(PREF_DOOR_OPEN, "Off");
                    onPreferenceChange(doorOpenPref, doorOpen);
                    User.Companion.syncUserInfo();
                    break;
                case REQUEST_LOCATION_SERVICES:
                    // The summary is recomputed from the stored flag and BLE permission, so no
                    // value is passed.
                    onPreferenceChange(locationServicesPref, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id; ids other than the two footer buttons and the header
        // root are ignored.
        switch (view.getId()) {
            case R.id.bt_help:
                Logger.info("AccountFragment/onClick:", "feedback");
                startActivity(new Intent(view.getContext(), FeedbackActivity.class));
                ElnoRelApplication.getEventTracker().logEvent("account_help", null);
                break;
            case R.id.bt_sign_out:
                Logger.info("AccountFragment/onClick:", "logout");
                // Sign-out goes through the SIP manager's context provider, and the analytics
                // event is logged after logout is started.
                SipManager.AppContextProvider.logout(view.getContext());
                ElnoRelApplication.getEventTracker().logEvent("logout", null);
                break;
            case R.id.header_root:
                // Tapping anywhere on the profile header opens the name change screen.
                startActivity(new Intent(getActivity(), ChangeNameActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must be inflated before any findPreference call below, or each lookup
        // returns null.
        addPreferencesFromResource(R.xml.preferences);

        // Cache all preferences
        emailPref = findPreference(PREF_EMAIL);
        phoneNumberPref = findPreference(PREF_PHONE_NUMBER);
        contactPref = findPreference(PREF_CONTACT);
        messagesPref = findPreference(PREF_MESSAGES);
        doorOpenPref = findPreference(PREF_DOOR_OPEN);
        doorPinPref = findPreference(PREF_DOOR_PIN);
        directoryMessagePref = findPreference(PREF_DIRECTORY_MESSAGE);
        colorModePref = findPreference(PREF_CHANGE_COLOR_MODE);
        doNotDisturbPref = (SwitchPreference) findPreference(PREF_DO_NOT_DISTURB);
        locationServicesPref = findPreference(PREF_LOCATION_SERVICES);
        intercomCategory = (PreferenceCategory) findPreference("cat_intercom_options");
        resetPermissionsPref = findPreference(PREF_RESET_PERMISSION);
        integrationsPref = findPreference("pref_integrations");
        integrationsCategory = (PreferenceCategory) findPreference("cat_integrations");

        // The multiple device setting is not shown
        final PreferenceCategory generalSettingsGroup = (PreferenceCategory) findPreference("cat_general_settings");
        // Removal only hides the row; its stored value is still read and written through the
        // static accessors.
        generalSettingsGroup.removePreference(findPreference(PREF_MULTIPLE_DEVICE));

        final Activity activity = getActivity();
        // The email summary is set only when the fragment is attached; otherwise the row keeps its
        // summary from the XML resource.
        if (activity != null) {
            emailPref.setSummary(AppAccountPreferences.getEmail(activity));
        }

        // Click listeners
        emailPref.setOnPreferenceClickListener(this);

        // Listen to preferences change
        phoneNumberPref.setOnPreferenceChangeListener(this);
        // Rows that open another activity take a click listener, and rows whose summary depends on
        // a value also take a change listener so onPreferenceChange can format it.
        contactPref.setOnPreferenceClickListener(this);
        contactPref.setOnPreferenceChangeListener(this);
        messagesPref.setOnPreferenceClickListener(this);
        messagesPref.setOnPreferenceChangeListener(this);
        doorOpenPref.setOnPreferenceClickListener(this);
        doorOpenPref.setOnPreferenceChangeListener(this);
        doorPinPref.setOnPreferenceClickListener(this);
        doorPinPref.setOnPreferenceChangeListener(this);
        directoryMessagePref.setOnPreferenceClickListener(this);
        directoryMessagePref.setOnPreferenceChangeListener(this);
        colorModePref.setOnPreferenceClickListener(this);
        doNotDisturbPref.setOnPreferenceClickListener(this);
        // The do-not-disturb switch needs both: the change listener blocks the local toggle, and
        // the click listener sends the server request.
        doNotDisturbPref.setOnPreferenceChangeListener(this);

        findPreference(PREF_PASSWORD).setOnPreferenceClickListener(this);
        findPreference(PREF_CHANGE_PHONE_NUMBER).setOnPreferenceClickListener(this);
        findPreference(PREF_RESET_PERMISSION).setOnPreferenceClickListener(this);

        locationServicesPref.setOnPreferenceClickListener(this);
        locationServicesPref.setOnPreferenceChangeListener(this);

        integrationsPref.setOnPreferenceClickListener(this);

        // Fills the notification rows as soon as the preferences exist, before the view is built.
        updateNotificationSummaries();

        // Registered once per fragment creation and matched by the unregister call in onDestroy;
        // registering twice makes the event bus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default preference layout holds a list view with the platform list id, and the
        // header and footer are added to it here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            final ListView listView = (ListView) view.findViewById(android.R.id.list);
            if (listView != null) {
                // Inflate header and footer
                View header = inflater.inflate(R.layout.preferences_header, listView, false);
                View footer = inflater.inflate(R.layout.preferences_footer, listView, false);
                nameView = (TextView) header.findViewById(R.id.tv_name);
                apartmentView = (TextView) header.findViewById(R.id.tv_apartment);
                avatarView = (ImageView) header.findViewById(R.id.iv_avatar);

                // Setup on click listeners
                footer.findViewById(R.id.bt_help).setOnClickListener(this);
                footer.findViewById(R.id.bt_sign_out).setOnClickListener(this);

                headerRootView = header.findViewById(R.id.header_root);
                headerRootView.setOnClickListener(this);

                // Set initial values
                final User user = User.Companion.getUser();
                if (user != null) {
                    if (!TextUtils.isEmpty(user.getDisplayName())) {
                        nameView.setText(user.getDisplayName());
                    }

                    final Unit unit = User.Companion.getSelectedUnit();
                    if (unit != null) {
                        // The format uses the default locale here, unlike the Locale.US format
                        // used in refreshUserInfo.
                        apartmentView.setText(String.format("%s %s", getString(R.string.account_preferences_init_value_unit), unit.getLabel()));
                    }

                    // Runs even when no unit is selected, so the suffix may be added to the label
                    // from the layout.
                    appendVersionSuffix();

                    loadAvatar();

                    // Drop the permission reset option when the check passes
                    if (new PermissionChecker().check(getActivity())) {
                        ((PreferenceCategory) findPreference("cat_user_info")).removePreference(resetPermissionsPref);
                    }
                }

                // Header and footer are added after the header views are filled, so the list shows
                // them with their initial values.
                listView.addHeaderView(header);
                listView.addFooterView(footer);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the event handlers from running after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        switch (preference.getKey()) {
            case PREF_LOCATION_SERVICES:
                if (AppPreferences.Prefs.getBoolean("KEY_SP_LOCATION_SERVICES", false)
                        && new ContactLessEntryActivity().hasBlePermission()) {
                    locationServicesPref.setSummary(getString(R.string.account_preferences_contactless_ble_on));
                } else {
                    locationServicesPref.setSummary(getString(R.string.account_preferences_contactless_ble_off));
                }
                break;
            case PREF_PHONE_NUMBER:
                String summary;
                // An empty or null number shows the not-defined summary instead of being
                // formatted.
                if (o != null && !TextUtils.isEmpty(o.toString())) {
                    // The number is formatted for the country whose dial code starts the number,
                    // as found by resolveCountryCode.
                    summary = PhoneNumberUtils.formatNumber(o.toString(), resolveCountryCode(o.toString()));
                } else {
                    summary = getString(R.string.account_preferences_cell_number_not_defined);
                }
                preference.setSummary(summary);
                break;
            case PREF_DOOR_PIN:
                // A Boolean false value shows disabled; any other non-empty value shows four dots,
                // and null or an empty string shows not defined.
                if (o != null && o instanceof Boolean && !((Boolean) o).booleanValue()) {
                    // PIN disabled?
                    preference.setSummary(getString(R.string.account_preferences_disabled));
                } else {
                    preference.setSummary(o != null && !TextUtils.isEmpty(o.toString())
                            ? "••••"
                            : getString(R.string.account_preferences_door_pin_not_defined));
                }
                break;
            case PREF_DIRECTORY_MESSAGE:
                preference.setSummary(o != null && !TextUtils.isEmpty(o.toString()) ? o.toString() : getString(R.string.account_preferences_message_not_defined));
                break;
            case PREF_CONTACT:
                // Only a value equal to ContactPref.APP shows the mobile app summary; any other
                // value, including null, shows phone call.
                preference.setSummary(ContactPref.APP.equals(o) ? R.string.account_preferences_mobile_app : R.string.account_preferences_phone_call);
                break;
            case PREF_MESSAGES:
            case PREF_DOOR_OPEN:
                // The value must not be null here; the callers in this class pass "Off" when the
                // stored value is missing.
                preference.setSummary(o.toString());
                break;
            case PREF_DO_NOT_DISTURB:
                // Accept changes caused by syncing the toggle on KitKat and older
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && pendingDndEvents > 0) {
                    pendingDndEvents--;
                    return true;
                }
                // Reject the change; the switch is updated once the API call succeeds
                return false;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true for every key, marking the click as handled; keys without a case, such as
        // the email row, do nothing.
        switch (preference.getKey()) {
            case "pref_integrations":
                startActivity(new Intent(getActivity(), IntegrationListActivity.class));
                break;
            case PREF_LOCATION_SERVICES:
                startActivityForResult(new Intent(getActivity(), ContactLessEntryActivity.class), REQUEST_LOCATION_SERVICES);
                break;
            case PREF_DOOR_PIN:
                final Unit unit = User.Companion.getSelectedUnit();
                if (getActivity() != null){
                    // A building with the new PIN flow opens the six-digit PIN screen; a missing
                    // unit or building falls back to the four-digit screen, and with no activity
                    // nothing opens.
                    if (unit != null && unit.getBuilding() != null && unit.getBuilding().getNewPinFlow()==true){
                        startActivityForResult(new Intent(getActivity(), DoorPinSixDigitActivity.class), REQUEST_DOOR_PIN);
                    } else {
                        startActivityForResult(new Intent(getActivity(), DoorPinActivity.class), REQUEST_DOOR_PIN);
                    }
                }

                break;
            case PREF_DIRECTORY_MESSAGE:
                startActivityForResult(new Intent(getActivity(), DirectoryMessageActivity.class), REQUEST_DIRECTORY_MESSAGE);
                break;
            case PREF_CONTACT:
                startActivityForResult(new Intent(getActivity(), ContactPreferenceActivity.class), REQUEST_CONTACT);
                break;
            case PREF_MESSAGES:
                startActivityForResult(new Intent(getActivity(), NotificationsMessagesActivity.class), REQUEST_MESSAGES_NOTIFICATIONS);
                break;
            case PREF_DOOR_OPEN:
                startActivityForResult(new Intent(getActivity(), NotificationsDoorOpenActivity.class), REQUEST_DOOR_OPEN_NOTIFICATIONS);
                break;
            case PREF_RESET_PERMISSION:
                // Marks the permissions as requested but not granted, then reopens the permission
                // activity in a new task with the stack above it cleared and finishes this
                // activity.
                SharedPreferences prefs = getActivity().getSharedPreferences(ElnoRelApplication.PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(PermissionActivity.PREF_PERMISSION_REQUESTED, true).apply();
                editor.putBoolean(PermissionActivity.PREF_PERMISSION_GRANTED, false).apply();

                Intent intent = new Intent(getActivity(), PermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                getActivity().finish();
                break;
            case PREF_PASSWORD:
                startActivity(new Intent(getActivity(), PasswordActivity.class));
                break;
            case PREF_CHANGE_PHONE_NUMBER:
                Analytics.trackEvent("phone_number_edit_screen");
                startActivity(new Intent(getActivity(), ChangePhoneActivity.class));
                break;
            case PREF_CHANGE_COLOR_MODE:
                startActivity(new Intent(getActivity(), ChangeColorModeActivity.class));
                break;
            case PREF_DO_NOT_DISTURB:
                // Without a user or a selected unit the click is ignored and no request is sent.
                if (User.Companion.getUser() == null) {
                    return true;
                }
                final Unit selectedUnit = User.Companion.getSelectedUnit();
                if (selectedUnit == null) {
                    return true;
                }
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.account_preferences_loading));
                // The dialog cannot be cancelled, so the user waits for the server reply before
                // toggling again.
                progressDialog.setCancelable(false);
                progressDialog.show();
                final APIUnit APIUnit = RetrofitSingleton.INSTANCE.getRetrofit().create(APIUnit.class);
                final HashMap<String, RequestBody> params = new HashMap<>();
                // The requested value is the negation of the switch state, which is still the
                // state from before the tap because onPreferenceChange rejected the toggle: a
                // checked switch sends "false".
                params.put("data[attributes][do_not_disturb]",
                        Utils.createPartFromString(String.valueOf(!doNotDisturbPref.isChecked()))
                );

                APIUnit.patch(selectedUnit.getId(), params).enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Logger.error("Preference/DoNotDisturb/HTTP", "onFailure ", t);

                        // The dialog is dismissed and the toast shown only while the activity is
                        // alive and not finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(final Call<Void> call, final Response<Void> response) {
                        Logger.info("Preference/DoNotDisturb/HTTP", "onResponse code:" + response.code());

                        // The dialog is dismissed whenever the activity is still attached, whether
                        // or not the request succeeded.
                        if (getActivity() != null) {
                            progressDialog.dismiss();
                        }

                        if (response.isSuccessful()) {
                            // Flips the switch only after the server accepted the new value, then
                            // requests fresh user data and logs the new state.
                            doNotDisturbPref.setChecked(!doNotDisturbPref.isChecked());
                            User.Companion.syncUserInfo();
                            Bundle params = new Bundle();
                            params.putBoolean("value", doNotDisturbPref.isChecked());
                            ElnoRelApplication.getEventTracker().logEvent("account_dnd_change", params);
                        } else {
                            // A non-success status shows the same connection toast as a network
                            // failure, and the switch stays unchanged.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                break;
        }
        return true;
    }

    /**
     * Resets the contact summary with the same "1" value used as the default in onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(ContactChangedEvent event) {
        onPreferenceChange(contactPref, "1");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so nameView is set and refreshUserInfo updates the header and
        // the rows.
        refreshUserInfo();
    }

    /**
     * Event handlers run on the main thread, as needed because refreshUserInfo changes views and
     * preference rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(SystemEvent event) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(UnitSelectedEvent event) {
        refreshUserInfo();
    }
}
