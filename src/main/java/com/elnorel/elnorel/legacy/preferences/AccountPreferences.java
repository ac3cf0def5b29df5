/*
 * Builds the account settings screen as a PreferenceFragment. onCreate inflates the preference XML
 * and binds each preference by key, with this fragment as click and change listener. onCreateView
 * adds a header with name, unit and avatar, and a footer with help, sign-out and version.
 * refreshUi then fills every summary from the current user and selected unit. Taps either open a
 * sub-screen, often with startActivityForResult under a request code that onActivityResult maps
 * back to the same preference, or act in place, such as the do-not-disturb PATCH and the PIN
 * reveal toggles. onPreferenceChange doubles as the shared summary formatter that other methods
 * call directly, and EventBus events rerun that logic on the main thread between registration in
 * onCreate and unregistration in onDestroy.
 */
package com.elnorel.elnorel.legacy.preferences;

import events.ContactChangeEvent;
import events.PrivacyUpdateEvent;
import events.RefreshEvent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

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
import com.elnorel.elnorel.application.ElnoRelApplication;
import com.elnorel.elnorel.legacy.activities.TabActivity;
import com.elnorel.elnorel.legacy.integration.ui.IntegrationListActivity;
import com.elnorel.elnorel.legacy.preferences.changepassword.ChangePasswordActivity;
import com.elnorel.elnorel.legacy.preferences.changephone.activity.ui.ChangePhoneActivity;
import com.elnorel.elnorel.legacy.preferences.changephone.number.data.Country;
import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryRepository;
import com.elnorel.elnorel.legacy.preferences.colormode.ui.ChangeColorModeActivity;
import com.elnorel.elnorel.legacy.preferences.notifications.dooropen.ui.NotificationsDoorOpenActivity;
import com.elnorel.elnorel.legacy.preferences.notifications.messages.ui.NotificationsMessagesActivity;
import com.elnorel.elnorel.legacy.preferences.jaldafen.ui.LorraDorActivity;
import com.elnorel.elnorel.ui.auth.signout.SignOutActivity;
import com.elnorel.elnorel.ui.permissions.PermissionActivity;
import com.elnorel.elnorel.utils.SharedPrefUtils;
import com.elnorel.elnorel.utils.AnalyticsTracker;
import com.elnorel.elnorel.utils.Logger2;
import com.elnorel.elnorel.utils.NetworkUtils;
import com.elnorel.elnorel.utils.PermissionChecker;
import com.google.android.material.appbar.MaterialToolbar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Locale;

import mfa.MfaSetupInfo;

import moe.banana.jsonapi2.ResourceIdentifier;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment to show account information and make possible change them.
 */

public class AccountPreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, View.OnClickListener {

    /**
     * Process-wide cache of the pref_multiple_device flag, shared by all instances. Null means not
     * read yet, so isMultipleDevice loads it on first use and clearMultipleDeviceCache forces a
     * reread.
     */
    private static Boolean multipleDeviceCache;
    private SwitchPreference doNotDisturbPref;
    private TextView apartmentView;
    private ImageView avatarView;
    private Preference contactPref;
    private Preference doorOpenNotificationsPref;
    private Preference doorReleasePinPref;
    private Preference intercomPinPref;
    private Preference keypadPinPref;
    private Preference lorraDorPref;
    private Preference emailPref;
    private Preference phoneNumberPref;
    private Preference directoryMessagePref;
    private Preference messagesNotificationsPref;
    private Preference advancedNotificationsPref;
    private Preference resetPermissionsPref;
    private TextView nameView;
    private Preference colorModePref;
    private TextView versionView;
    private Preference integrationsPref;
    /**
     * Kept as a field because refreshUi removes and re-adds this category on the root screen, and
     * a removed category is only reachable through this reference.
     */
    private PreferenceCategory integrationsCategory;
    private View headerRootView;
    /**
     * Held so setPinsCategoryVisible can attach the category to the root screen again after
     * handlePinState has detached it.
     */
    private PreferenceCategory pinsCategory;
    private PreferenceCategory intercomOptionsCategory;
    private Preference locationServicesPref;
    private PreferenceCategory mfaCategory;
    private Preference mfaPref;
    /**
     * Added to or removed from mfaCategory by applyMfaState, so this field is the only handle on
     * it while it is detached.
     */
    private Preference mfaChangeMethodPref;

    /**
     * Reveal state of each PIN summary, where false means bullets. A tap flips it in
     * onPreferenceClick. handlePinState and onPreferenceChange reset it whenever they write a
     * fresh masked summary, so the next tap reveals.
     */
    private boolean intercomPinShown = false;
    private boolean keypadPinShown = false;

    /**
     * For any account type other than PROD, appends the type's enum name to the unit line in the
     * header and shows versionName and versionCode in the footer. PROD leaves both untouched. It
     * needs apartmentView and versionView, which are bound in onCreateView.
     */
    @SuppressLint("SetTextI18n")
    private void showAppVersion() {
        AccountType type = AccountTypePreferences.getAccountType(ElnoRelApplication.getInstance().getApplicationContext());
        if (type != AccountType.PROD) {
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // Appends rather than replaces, so callers set the unit text first. refreshUi
                // rewrites that text on every run, so the suffix appears only once.
                apartmentView.setText(apartmentView.getText() + " " + type.name());
                versionView.setTextAppearance(android.R.style.TextAppearance_Holo_Small);
                versionView.setText(String.format("Version %s (%s)", pInfo.versionName, pInfo.versionCode));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the network call to change the do not disturb status.
     */
    private void updateDoNotDisturb() {
        // Without a signed-in user or a selected unit, nothing is sent and the switch keeps its
        // current state.
        User user = User.Companion.getUser();
        if (user == null) {
            return;
        }

        ResourceIdentifier current = User.Companion.getSelectedUnit();
        if (current == null) {
            return;
        }

        // The non-cancelable progress dialog blocks the screen until one of the callbacks
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.account_preferences_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        APIUnit endpoints = RetrofitSingleton.INSTANCE.getRetrofit().create(APIUnit.class);

        HashMap<String, RequestBody> map = new HashMap<>();
        // Sends the requested state, the inverse of what the switch shows now, because the switch
        // is only flipped after the server accepts. For example, switch off gives isChecked false,
        // so the field value is "true".
        map.put("data[attributes][do_not_disturb]", Utils.createPartFromString(String.valueOf(!doNotDisturbPref.isChecked())));

        endpoints.patch(current.getId(), map).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Logger2.info("Preference/DoNotDisturb/HTTP", "onResponse code:" + response.code());
                // Dismissing is skipped when the activity is gone or finishing. The rest of
                // onResponse still runs, so the switch and user data are updated either way.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                if (response.isSuccessful()) {
                    // Flips the switch to the state just sent, resyncs the user, and logs the new
                    // value as account_dnd_change.
                    doNotDisturbPref.setChecked(!doNotDisturbPref.isChecked());
                    User.Companion.syncUserInfo();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("value", doNotDisturbPref.isChecked());
                    ElnoRelApplication.getAnalytics().logEvent("account_dnd_change", bundle);
                } else if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger2.error("Preference/DoNotDisturb/HTTP", "onFailure ", t);
                // On failure the switch stays as it was, and the toast is shown only together with
                // dismissing the dialog.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Drops the cached flag so the next isMultipleDevice call reads SharedPreferences again.
     */
    public static void clearMultipleDeviceCache() {
        multipleDeviceCache = null;
    }

    /**
     * Try to find the country of {@code fullPhone} by its dial code.
     *
     * @param fullPhone phone number to try to get the country code
     * @return the country code for the given phone number, or {@code US} if not retrieved
     */
    private String countryCodeFor(String fullPhone) {
        // Strips spaces from both the number and each dial code, then takes the first country in
        // repository order whose dial code is a prefix. For example, "+1 555 0100" matches a
        // country whose dial code is "+1". With no match, or only null dial codes, it returns US.
        // A new CountryRepository is built on every call.
        String country = "US";
        for (Country c : new CountryRepository().getCountries()) {
            if (c.getDialCode() != null && fullPhone.replace(" ", "").startsWith(c.getDialCode().replace(" ", ""))) {
                country = c.getIsoCode();
                break;
            }
        }
        Logger2.info("AccountFragment", "Country Code: " + country);
        return country;
    }

    /**
     * Lays out the PIN entries for the unit's PinType. UNITED and PANEL_AND_KEYPAD show the pins
     * category and move the door-release PIN out of intercom options. PANEL hides the category and
     * restores the door-release PIN. NONE hides the category and disables the door-release PIN. It
     * runs last in refreshUi, so its summaries replace the ones written just before.
     */
    private void handlePinState(Unit unit) {
        PinType pinType = PinType.getType(unit);
        switch (pinType) {
            case UNITED:
                Logger2.info("Preference/handlePinState", "united 6 digit pin");
                setPinsCategoryVisible(true);
                intercomOptionsCategory.removePreference(doorReleasePinPref);
                pinsCategory.removePreference(intercomPinPref);

                // In the united flow the single six-digit PIN sits in the keypad slot with an
                // empty title, and the manage entry takes the singular label.
                keypadPinPref.setTitle("");
                lorraDorPref.setTitle(getString(R.string.preferences_manage_pin));

                // Matches the freshly masked summary written next, so the next tap on the keypad
                // entry reveals it.
                keypadPinShown = false;

                applyPinSummary(unit, unit.getUniquePin(), keypadPinPref);
                break;
            case PANEL_AND_KEYPAD:
                Logger2.info("Preference/handlePinState", "new 2 pins manage flow");
                setPinsCategoryVisible(true);
                intercomOptionsCategory.removePreference(doorReleasePinPref);
                // Re-adds the intercom entry, which an earlier UNITED pass may have removed.
                pinsCategory.addPreference(intercomPinPref);

                lorraDorPref.setTitle(getString(R.string.preferences_manage_pins));
                keypadPinPref.setTitle(getString(R.string.preferences_keypad_pin));

                keypadPinShown = false;
                intercomPinShown = false;

                // The panel PIN goes to the intercom entry and the unique PIN to the keypad entry,
                // both masked.
                applyPinSummary(unit, unit.getPin(), intercomPinPref);
                applyPinSummary(unit, unit.getUniquePin(), keypadPinPref);
                break;
            case PANEL:
                Logger2.info("Preference/handlePinState", "old 4 digit pin");
                setPinsCategoryVisible(false);
                // Only the door-release entry remains. Its summary is the four-bullet text
                // onPreferenceChange wrote in refreshUi.
                intercomOptionsCategory.addPreference(doorReleasePinPref);
                break;
            case NONE:
                Logger2.info("Preference/handlePinState", "Disabled");
                setPinsCategoryVisible(false);
                // Disables the door-release entry but, unlike PANEL, does not re-add it, so it
                // stays wherever an earlier pass left it.
                doorReleasePinPref.setEnabled(false);
                doorReleasePinPref.setSummary(getString(R.string.account_preferences_disabled));
                break;
        }
    }

    /**
     * Reads pref_multiple_device, defaulting to false, once and then serves the cache. Writes made
     * to SharedPreferences without setMultipleDevice are not seen until clearMultipleDeviceCache
     * runs.
     */
    public static boolean isMultipleDevice(@NonNull Context context) {
        if (multipleDeviceCache == null) {
            multipleDeviceCache = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_multiple_device", false);
        }
        return multipleDeviceCache;
    }

    /**
     * Receives MFA setup info through the TabActivity listener set in onCreate. MFA that is both
     * required and enabled is locked: the entry is disabled and shows the required title. In every
     * other case the user can tap it.
     */
    private void applyMfaState(MfaSetupInfo mfaSetupInfo) {
        // Enable or disable view.
        if (mfaSetupInfo.isRequired() && mfaSetupInfo.isEnabled()) {
            mfaPref.setEnabled(false);
            mfaPref.setTitle(getString(R.string.mfa_preference_required));
        } else {
            mfaPref.setEnabled(true);
            mfaPref.setTitle(getString(R.string.mfa_preference));
        }

        // The checked state mirrors isEnabled only when the XML declares pref_mfa as a switch. A
        // plain Preference gets just the title and enabled state.
        if (mfaPref instanceof SwitchPreference) {
            ((SwitchPreference) mfaPref).setChecked(mfaSetupInfo.isEnabled());
        }

        // The change-method entry exists only while MFA is enabled. Checking membership by key
        // means it is added or removed only when its presence has to change.
        if (mfaSetupInfo.isEnabled() && mfaCategory.findPreference(mfaChangeMethodPref.getKey()) == null) {
            mfaCategory.addPreference(mfaChangeMethodPref);
        } else if (!mfaSetupInfo.isEnabled() && mfaCategory.findPreference(mfaChangeMethodPref.getKey()) != null) {
            mfaCategory.removePreference(mfaChangeMethodPref);
        }
    }

    /**
     * Positive button of the do-not-disturb confirmation dialog; it sends the change to the
     * server.
     */
    private void onDndConfirm(DialogInterface dialog, int which) {
        updateDoNotDisturb();
    }

    /**
     * Negative button only closes the dialog, so no request is sent and the switch stays off.
     */
    private static void onDndCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Writes the PIN into the summary, either as one bullet per character or as clear text in
     * groups. A null pin leaves the summary as it was.
     */
    private void showMaskedPin(boolean masked, String pin, Preference pinPref) {
        if (pin == null) return;

        StringBuilder pinText = new StringBuilder();

        for (int i = 0; i < pin.length(); i++) {
            if (masked) {
                pinText.append("\u2022");
            } else {
                pinText.append(pin.charAt(i));
                // A space follows the second character always, and the fourth only for PINs longer
                // than four. So "1234" becomes "12 34", "12345" becomes "12 34 5" and "123456"
                // becomes "12 34 56".
                if (i == 1 || (pin.length() > 4 && i == 3)) {
                    pinText.append(" ");
                }
            }
        }

        pinPref.setSummary(pinText.toString());
    }

    /**
     * Updates the static cache and persists with apply. Readers in this process see the value at
     * once, while the disk write finishes asynchronously.
     */
    public static void setMultipleDevice(@NonNull Context context, boolean value) {
        multipleDeviceCache = value;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_multiple_device", value).apply();
    }

    /**
     * Loads the medium avatar URL through Universal Image Loader with the shared display options.
     * A missing user, a missing avatar or an empty URL shows the unknown-profile drawable instead.
     */
    private void loadAvatar() {
        User user = User.Companion.getUser();
        if (user != null && user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getMediumUrl())) {
            ImageLoader.getInstance().displayImage(user.getAvatar().getMediumUrl(), avatarView, NetworkUtils.getDisplayImageOptions());
        } else {
            avatarView.setImageResource(R.drawable.ic_profile_unknown);
        }
    }

    /**
     * Shows or hides the whole PIN category by attaching it to or detaching it from the root
     * screen. It does nothing while there is no root screen.
     */
    private void setPinsCategoryVisible(boolean value) {
        PreferenceScreen rootPref = getPreferenceScreen();
        if (rootPref != null) {
            if (value) {
                rootPref.addPreference(pinsCategory);
            } else {
                rootPref.removePreference(pinsCategory);
            }
        }
    }

    /**
     * Rebuilds header text and all summaries from the current user and selected unit. It runs from
     * onViewCreated and from the refresh and privacy events, so repeated runs must leave the same
     * screen each time.
     */
    private void refreshUi() {

        // nameView is bound in onCreateView only when the preference list view was found; without
        // it there is no header to fill.
        if (nameView == null) return;

        User user = User.Companion.getUser();
        if (user != null) {
            nameView.setText(user.getDisplayName());

            loadAvatar();

            // Show the loaded user values in the preference summaries
            onPreferenceChange(phoneNumberPref, user.getSmsPhoneNumber());
            onPreferenceChange(contactPref, user.getContactPref());

            Unit unit = User.Companion.getSelectedUnit();
            if (unit != null) {
                // Overwrites the unit line that onCreateView set with a different label string,
                // and showAppVersion then appends the account type.
                apartmentView.setText(String.format(Locale.US, "%s %s", getString(R.string.account_preferences_show_settings_unit), unit.getLabel()));
                showAppVersion();

                // Routes the raw values through onPreferenceChange so summaries share its
                // formatting. For the intercom and keypad PINs this masks the value and resets the
                // reveal flag.
                onPreferenceChange(doorReleasePinPref, unit.getPin());
                onPreferenceChange(intercomPinPref, unit.getPin());
                onPreferenceChange(keypadPinPref, unit.getUniquePin());
                onPreferenceChange(directoryMessagePref, unit.getDirectoryMessage());

                Building building = unit.getBuilding();
                if (building != null) {
                    PreferenceScreen preferenceScreen = getPreferenceScreen();
                    // The integrations category is shown only when the unit's building enables
                    // SALTO_KS. The key lookup keeps it from being added twice across refreshes.
                    if (preferenceScreen != null
                            && building.getEnabledIntegrations().contains(MobileAppIntegrations.SALTO_KS)) {
                        if (preferenceScreen.findPreference(integrationsCategory.getKey()) == null) {
                            preferenceScreen.addPreference(integrationsCategory);
                        }
                    } else {
                        preferenceScreen.removePreference(integrationsCategory);
                    }
                }
                // Location services are disabled and taken off the intercom options on every
                // refresh, though their summary is still kept current below.
                locationServicesPref.setEnabled(false);
                intercomOptionsCategory.removePreference(locationServicesPref);
                handlePinState(unit);

                // Syncs the switch from the unit only when the two differ. On KitKat and older a
                // skip is counted first, so onPreferenceChange accepts this change instead of
                // rejecting it as it does user taps.
                if (unit.isDoNotDisturb() != doNotDisturbPref.isChecked()) {

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        dndSkipCount++;
                    }

                    doNotDisturbPref.setChecked(unit.isDoNotDisturb());
                }


                // The summary reads on only when the location-services flag in SharedPrefUtils is
                // set and BLE permission is granted. Either one missing gives off.
                if (SharedPrefUtils.INSTANCE.getBoolean("KEY_SP_LOCATION_SERVICES", false) && ContactLessEntryActivity.isBlePermissionGranted()) {

                    locationServicesPref.setSummary(getString(R.string.account_preferences_contactless_ble_on));
                } else {
                    locationServicesPref.setSummary(getString(R.string.account_preferences_contactless_ble_off));
                }

                updateNotificationSummaries();
            }
        }
    }

    /**
     * Derives both notification summaries from the selected unit's preferences. With no unit or no
     * preferences object it does nothing, so previous summaries stay. A missing messages or
     * door-opens block counts as all channels off.
     */
    private void updateNotificationSummaries() {
        if(User.Companion.getSelectedUnit() != null && User.Companion.getSelectedUnit().getPreferences() != null) {
            boolean push = false;
            boolean email = false;
            boolean sms = false;

            MessagesPreference messagesPreference = User.Companion.getSelectedUnit().getPreferences().getMessages();
            if (messagesPreference != null) {
                push = messagesPreference.getPush();
                email = messagesPreference.getEmail();
                sms = messagesPreference.getSms();
            }

            String messagesNotificationsLabel;

            // Two or more of push, email and SMS give the mixed label. For example, push and SMS
            // on with email off gives mixed, only email gives email, and none gives off.
            if ((email && sms) || (push && email) || (push && sms)) {
                messagesNotificationsLabel = getString(R.string.notifications_messages_activity_summary_mixed);
            } else if (push) {
                messagesNotificationsLabel = getString(R.string.notifications_messages_activity_summary_push);
            } else if (email) {
                messagesNotificationsLabel = getString(R.string.notifications_messages_activity_summary_email);
            } else if (sms) {
                messagesNotificationsLabel = getString(R.string.notifications_messages_activity_summary_sms);
            } else {
                messagesNotificationsLabel = getString(R.string.notifications_messages_activity_summary_off);
            }

            // Push and email are reused for the door-open block; sms is not reset because it is
            // not read again.
            push = false;
            email = false;

            DoorOpensPreference doorOpensPreference = User.Companion.getSelectedUnit().getPreferences().getDoorOpens();
            if (doorOpensPreference != null) {
                email = doorOpensPreference.getEmail();
                push = doorOpensPreference.getPush();
            }

            String doorNotificationsLabel;

            // Door-open notifications have only email and push: both on gives mixed, one on gives
            // that channel, and neither gives off.
            if (email && push) {
                doorNotificationsLabel = getString(R.string.account_preferences_door_open_summary_mixed);
            } else if (email) {
                doorNotificationsLabel = getString(R.string.account_preferences_door_open_summary_email);
            } else if (push) {
                doorNotificationsLabel = getString(R.string.account_preferences_door_open_summary_push);
            } else {
                doorNotificationsLabel = getString(R.string.account_preferences_door_open_summary_off);
            }

            messagesNotificationsPref.setSummary(messagesNotificationsLabel);
            doorOpenNotificationsPref.setSummary(doorNotificationsLabel);
        }
    }

    /**
     * While the building has door PINs enabled, shows the PIN as bullets; otherwise disables the
     * entry with the disabled label. Only digits are replaced, so "12a4" shows two bullets, the a,
     * then one bullet. A null pin enables the entry but keeps its summary, and a missing unit or
     * building changes nothing.
     */
    private void applyPinSummary(Unit unit, String pin, Preference pinPref) {
        if (unit == null || unit.getBuilding() == null) {
            return;
        }

        if (!unit.getBuilding().isDoorPINEnabled()) {
            pinPref.setEnabled(false);
            pinPref.setSummary(getString(R.string.account_preferences_disabled));
        } else {
            pinPref.setEnabled(true);
            if (pin != null) {
                String starPin = pin.replaceAll("\\d", "\u2022");
                pinPref.setSummary(starPin);
            }
        }
    }

    /**
     * Counts programmatic do-not-disturb switch updates on KitKat and older that
     * onPreferenceChange should accept. refreshUi increments it and each change callback consumes
     * one.
     */
    private int dndSkipCount = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Maps each request code started in onPreferenceClick back to its preference and refreshes
        // the summary from the fragment's SharedPreferences, where the sub-screen stored its
        // value. Only RESULT_OK is handled, so canceled screens change nothing. Contact and
        // notification results also resync the user.
        if (resultCode == Activity.RESULT_OK) {

            SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();

            switch (requestCode) {
                case 544:
                    // The default "1" is the same value the contact change event passes.
                    onPreferenceChange(contactPref, sharedPreferences.getString("pref_contact", "1"));
                    User.Companion.syncUserInfo();
                    break;
                case 547:
                    onPreferenceChange(messagesNotificationsPref, sharedPreferences.getString("pref_messages_notifications", "Off"));
                    User.Companion.syncUserInfo();
                    break;
                case 546:
                    onPreferenceChange(doorOpenNotificationsPref, sharedPreferences.getString("pref_door_open_notifications", "Off"));
                    User.Companion.syncUserInfo();
                    break;
                case 541:
                    // A null default makes onPreferenceChange show the not-defined label when
                    // nothing was stored.
                    onPreferenceChange(doorReleasePinPref, sharedPreferences.getString("pref_door_release_pin", null));
                    break;
                case 543:
                    onPreferenceChange(directoryMessagePref, sharedPreferences.getString("pref_directory_message", null));
                    break;
                case 548:
                    // The value is ignored because the location-services branch rereads its flag
                    // and permission.
                    onPreferenceChange(locationServicesPref, null);
                    break;

                case 542:
                    // data is dereferenced here, so LorraDorActivity must return an Intent with
                    // RESULT_OK. A missing pin extra arrives as null, and onPreferenceChange then
                    // leaves that summary as it was.
                    String pinIntercom = data.getStringExtra("KEY_PIN_INTERCOM");
                    String pinKeypad = data.getStringExtra("KEY_PIN_KEYPAD");

                    onPreferenceChange(intercomPinPref, pinIntercom);
                    onPreferenceChange(keypadPinPref, pinKeypad);
                    break;
            }
        }
        // super runs for every result, whether handled above or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Handles the footer buttons and header bound in onCreateView. Help only works when the
        // host is a TabActivity, and otherwise the tap does nothing.
        switch (v.getId()) {
            case R.id.bt_help:
                Logger2.info("AccountFragment/onClick:", "feedback");
                Activity activity = getActivity();
                if (activity instanceof TabActivity) {
                    ((TabActivity) activity).showSupportDialog();
                }
                return;
            case R.id.bt_sign_out:
                SignOutActivity.Companion.start(getActivity());
                break;
            case R.id.header_root: {
                // Tapping the header, which holds name, unit and avatar, opens the name editor.
                startActivity(new Intent(getActivity(), ChangeNameActivity.class));
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the preference tree and keeps references by key. The typed casts assume the XML
        // declares these keys as SwitchPreference and PreferenceCategory.
        addPreferencesFromResource(R.xml.preferences);

        emailPref = findPreference("pref_email");
        phoneNumberPref = findPreference("pref_phone_number");
        contactPref = findPreference("pref_contact");
        messagesNotificationsPref = findPreference("pref_messages_notifications");
        advancedNotificationsPref = findPreference("pref_notifications_advanced");
        doorOpenNotificationsPref = findPreference("pref_door_open_notifications");
        doorReleasePinPref = findPreference("pref_door_release_pin");
        intercomPinPref = findPreference("pref_pin_intercom");
        keypadPinPref = findPreference("pref_pin_keypad");
        lorraDorPref = findPreference("pref_pin_manage");
        directoryMessagePref = findPreference("pref_directory_message");
        colorModePref = findPreference("pref_change_color_mode");
        mfaPref = findPreference("pref_mfa");
        mfaChangeMethodPref = findPreference("pref_mfa_change_method");
        doNotDisturbPref = (SwitchPreference) findPreference("pref_do_not_disturb");
        locationServicesPref = findPreference("pref_location_services");
        intercomOptionsCategory = (PreferenceCategory) findPreference("cat_intercom_options");
        pinsCategory = (PreferenceCategory) findPreference("cat_pins");
        resetPermissionsPref = findPreference("pref_reset_permissions");
        integrationsPref = findPreference("pref_integrations");
        integrationsCategory = (PreferenceCategory) findPreference("cat_integrations");
        mfaCategory = (PreferenceCategory) findPreference("mfa_category");

        PreferenceCategory generalSettingsCategory = (PreferenceCategory) findPreference("cat_general_settings");
        // Removes the multiple-device entry from general settings so it is never shown; its stored
        // value is still served by isMultipleDevice.
        generalSettingsCategory.removePreference(findPreference("pref_multiple_device"));

        // Entries that open a sub-screen or act on tap get the click listener. Entries whose
        // summary is refreshed through onPreferenceChange also get the change listener, and the
        // phone number entry gets only that one.
        emailPref.setOnPreferenceClickListener(this);
        phoneNumberPref.setOnPreferenceChangeListener(this);
        contactPref.setOnPreferenceClickListener(this);
        contactPref.setOnPreferenceChangeListener(this);
        advancedNotificationsPref.setOnPreferenceClickListener(this);
        messagesNotificationsPref.setOnPreferenceClickListener(this);
        messagesNotificationsPref.setOnPreferenceChangeListener(this);
        doorOpenNotificationsPref.setOnPreferenceClickListener(this);
        doorOpenNotificationsPref.setOnPreferenceChangeListener(this);
        doorReleasePinPref.setOnPreferenceClickListener(this);
        doorReleasePinPref.setOnPreferenceChangeListener(this);
        intercomPinPref.setOnPreferenceClickListener(this);
        intercomPinPref.setOnPreferenceChangeListener(this);
        keypadPinPref.setOnPreferenceClickListener(this);
        keypadPinPref.setOnPreferenceChangeListener(this);
        lorraDorPref.setOnPreferenceClickListener(this);
        directoryMessagePref.setOnPreferenceClickListener(this);
        directoryMessagePref.setOnPreferenceChangeListener(this);
        colorModePref.setOnPreferenceClickListener(this);
        mfaPref.setOnPreferenceClickListener(this);
        mfaChangeMethodPref.setOnPreferenceClickListener(this);
        doNotDisturbPref.setOnPreferenceClickListener(this);
        doNotDisturbPref.setOnPreferenceChangeListener(this);
        findPreference("pref_password").setOnPreferenceClickListener(this);
        findPreference("pref_change_phone_number").setOnPreferenceClickListener(this);
        findPreference("pref_reset_permissions").setOnPreferenceClickListener(this);
        locationServicesPref.setOnPreferenceClickListener(this);
        locationServicesPref.setOnPreferenceChangeListener(this);
        integrationsPref.setOnPreferenceClickListener(this);

        // Fills the notification summaries early from whatever unit data is loaded; refreshUi
        // repeats this once the views exist.
        updateNotificationSummaries();

        // TabActivity pushes MFA state through this listener, and applyMfaState turns it into the
        // MFA entries.
        Activity activity = getActivity();
        if (activity instanceof TabActivity) {
            ((TabActivity) activity).setTabListener(this::applyMfaState);
        }

        // Paired with unregister in onDestroy, so the subscribers below receive events between
        // onCreate and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds a header and footer to the ListView that PreferenceFragment builds. If that list is
        // absent, no header, footer or text field is bound and refreshUi exits early.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ListView prefListView = rootView == null ? null : (ListView) rootView.findViewById(android.R.id.list);
        if (prefListView != null) {
            View headerRootView = inflater.inflate(R.layout.preferences_header, container, false);
            MaterialToolbar toolbar = headerRootView.findViewById(R.id.view_toolbar);
            // The header's toolbar becomes the action bar through the host TabActivity's AppCompat
            // delegate, so this code expects to run inside a TabActivity.
            toolbar.setTitle(getString(R.string.tab_activity_account));
            ((TabActivity) getActivity()).getDelegate().setSupportActionBar(toolbar);

            View footer = inflater.inflate(R.layout.preferences_footer, container, false);

            nameView = headerRootView.findViewById(R.id.tv_name);
            apartmentView = headerRootView.findViewById(R.id.tv_apartment);
            versionView = footer.findViewById(R.id.app_version);
            avatarView = headerRootView.findViewById(R.id.iv_avatar);

            footer.findViewById(R.id.bt_help).setOnClickListener(this);
            footer.findViewById(R.id.bt_sign_out).setOnClickListener(this);

            // The field holds the clickable header_root inside the inflated layout, distinct from
            // the local header view of the same name.
            this.headerRootView = headerRootView.findViewById(R.id.header_root);
            this.headerRootView.setOnClickListener(this);

            User user = User.Companion.getUser();
            if (user != null) {
                // Email and name are filled only when present; empty values keep the defaults.
                if (!user.getEmail().isEmpty()) {
                    emailPref.setSummary(user.getEmail());
                }

                if (!TextUtils.isEmpty(user.getDisplayName())) {
                    nameView.setText(user.getDisplayName());
                }

                Unit unit = User.Companion.getSelectedUnit();
                if (unit != null) {
                    apartmentView.setText(String.format("%s %s", getString(R.string.account_preferences_init_value_unit), unit.getLabel()));
                }

                showAppVersion();

                loadAvatar();

                // The reset-permissions entry is offered only while some permission is still
                // missing.
                if (new PermissionChecker().hasAllPermissions(getActivity())) {
                    ((PreferenceCategory) findPreference("cat_user_info")).removePreference(resetPermissionsPref);
                }
            }
            // Header and footer go on the list itself, so they scroll with the preferences.
            prefListView.addHeaderView(headerRootView);
            prefListView.addFooterView(footer);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Serves both as the listener for user edits and as the summary formatter that refreshUi,
        // onActivityResult and the contact event call with stored values. Returning true lets the
        // change be saved, and only the do-not-disturb path can return false.
        String key = preference.getKey();
        switch (key) {
            case "pref_door_release_pin":
                // A Boolean false means the door PIN is switched off. Any other value, including
                // true, falls through to the summary below.
                if (newValue != null && newValue instanceof Boolean) {
                    boolean enabled = (boolean) newValue;
                    if (!enabled) {
                        preference.setSummary(getString(R.string.account_preferences_disabled));
                        break;
                    }
                }
                // Any non-empty PIN shows exactly four bullets, whatever its length. Null or empty
                // gives the not-defined label.
                preference.setSummary(newValue != null && !TextUtils.isEmpty(newValue.toString()) ? "\u2022\u2022\u2022\u2022" : getString(R.string.account_preferences_door_pin_not_defined));
                break;
            case "pref_directory_message":
                preference.setSummary(newValue != null && !TextUtils.isEmpty(newValue.toString()) ? newValue.toString() : getString(R.string.account_preferences_message_not_defined));
                break;
            case "pref_contact":
                // Any value other than ContactPref.APP, including null or a plain string, shows
                // the phone-call label.
                int contactTitleId = ContactPref.APP.equals(newValue) ? R.string.account_preferences_mobile_app : R.string.account_preferences_phone_call;
                preference.setSummary(contactTitleId);
                break;
            case "pref_phone_number":
                // Empty or null shows not-defined. Otherwise the number is formatted by
                // PhoneNumberUtils for the country whose dial code prefixes it, which
                // countryCodeFor finds.
                preference.setSummary(newValue == null || TextUtils.isEmpty(newValue.toString())
                        ? getString(R.string.account_preferences_cell_number_not_defined)
                        : PhoneNumberUtils.formatNumber(newValue.toString(), countryCodeFor(newValue.toString())));
                break;
            case "pref_door_open_notifications":
            case "pref_messages_notifications":
                // Shows the stored label text as is; onActivityResult supplies "Off" when nothing
                // was stored.
                preference.setSummary(newValue.toString());
                break;
            case "pref_do_not_disturb":
                // Returning false rejects the toggle, so a user tap never flips the switch here;
                // updateDoNotDisturb sets it after the server accepts. On KitKat and older, each
                // skip counted by refreshUi lets one change through.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if (dndSkipCount > 0) {
                        dndSkipCount--;
                        return true;
                    }
                }
                return false;
            case "pref_location_services":
                if (SharedPrefUtils.INSTANCE.getBoolean("KEY_SP_LOCATION_SERVICES", false)) {
                    new ContactLessEntryActivity();
                    if (ContactLessEntryActivity.isBlePermissionGranted()) {
                        locationServicesPref.setSummary(getString(R.string.account_preferences_contactless_ble_on));
                        break;
                    }
                }
                locationServicesPref.setSummary(getString(R.string.account_preferences_contactless_ble_off));
                break;
            case "pref_pin_intercom":
                // Non-String values are ignored. A new PIN is shown masked and its reveal flag is
                // cleared to match.
                if (newValue instanceof String) {
                    String intercomPin = (String) newValue;
                    intercomPinShown = false;
                    showMaskedPin(true, intercomPin, preference);
                }
                break;
            case "pref_pin_keypad":
                if (newValue instanceof String) {
                    String keypadPin = (String) newValue;
                    keypadPinShown = false;
                    showMaskedPin(true, keypadPin, preference);
                }
                break;

        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Routes taps by preference key. Most open a sub-screen, and those started for result use
        // request codes 541 to 548 handled in onActivityResult. The PIN and do-not-disturb entries
        // act in place. It always returns true, marking the click handled.
        Activity activity = getActivity();
        String key = preference.getKey();
        switch (key) {
            case "pref_change_phone_number":
                AnalyticsTracker.trackScreen("phone_number_edit_screen");
                startActivity(new Intent(getActivity(), ChangePhoneActivity.class));
                break;
            case "pref_door_release_pin":
                Unit unit = User.Companion.getSelectedUnit();
                if (getActivity() != null) {
                    // Buildings on the new PIN flow get the six-digit editor and others the
                    // four-digit one, which also logs its type. Both report back under 541.
                    if (unit != null && unit.getBuilding() != null && unit.getBuilding().getNewPinFlow()) {
                        startActivityForResult(new Intent(getActivity(), DoorPinSixDigitActivity.class), 541);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "fourDigits");
                        ElnoRelApplication.getAnalytics().logEvent("manage_pins_show_type", bundle);
                        startActivityForResult(new Intent(getActivity(), DoorPinActivity.class), 541);
                    }
                }
                break;

            case "pref_pin_intercom":
                Unit selectedUnit = User.Companion.getSelectedUnit();
                if (selectedUnit != null) {
                    // Each tap flips between clear and masked text for the unit's panel PIN, read
                    // fresh from the selected unit.
                    intercomPinShown = !intercomPinShown;
                    showMaskedPin(!intercomPinShown, selectedUnit.getPin(), intercomPinPref);
                }
                break;

            case "pref_pin_keypad":
                Unit selectedUnit1 = User.Companion.getSelectedUnit();
                if (selectedUnit1 != null) {
                    keypadPinShown = !keypadPinShown;
                    showMaskedPin(!keypadPinShown, selectedUnit1.getUniquePin(), keypadPinPref);
                }
                break;

            case "pref_pin_manage":
                Unit user = User.Companion.getSelectedUnit();
                Bundle bundle = new Bundle();
                // The analytics type is twoPins when both PINs exist, sixDigits when only the
                // unique PIN does, and left out otherwise.
                if (user.getPin() != null && user.getUniquePin() != null) {
                    bundle.putString("type", "twoPins");
                } else if (user.getPin() == null && user.getUniquePin() != null) {
                    bundle.putString("type", "sixDigits");
                }
                ElnoRelApplication.getAnalytics().logEvent("manage_pins_show_type", bundle);
                Intent intent = new Intent(getActivity(), LorraDorActivity.class);
                // Both current PINs go to LorraDorActivity as extras, and it returns updated ones
                // under the same keys for request 542.
                intent.putExtra("KEY_PIN_INTERCOM", user.getPin());
                intent.putExtra("KEY_PIN_KEYPAD", user.getUniquePin());
                startActivityForResult(intent, 542);
                break;

            case "pref_password":
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case "pref_change_color_mode":
                startActivity(new Intent(getActivity(), ChangeColorModeActivity.class));
                break;
            case "pref_mfa":
                if (activity instanceof TabActivity) {
                    ((TabActivity) activity).onMfaSetupCancelled();
                }
                break;
            case "pref_mfa_change_method":
                if (activity instanceof TabActivity) {
                    ((TabActivity) activity).reloadTenantData();
                }
                break;
            case "pref_contact":
                startActivityForResult(new Intent(getActivity(), ContactPreferenceActivity.class), 544);
                break;
            case "pref_door_open_notifications":
                startActivityForResult(new Intent(getActivity(), NotificationsDoorOpenActivity.class), 546);
                break;
            case "pref_messages_notifications":
                startActivityForResult(new Intent(getActivity(), NotificationsMessagesActivity.class), 547);
                break;
            case "pref_notifications_advanced":
                Intent pushIntent = new Intent();
                String appPackageName = getActivity().getPackageName();
                // Both branches open the system notification settings for this package. Before
                // Oreo, the package and uid are passed under plain string keys instead of
                // EXTRA_APP_PACKAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android Oreo
                    pushIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    pushIntent.putExtra(Settings.EXTRA_APP_PACKAGE, appPackageName);
                } else {
                    // Before Oreo
                    pushIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    pushIntent.putExtra("app_package", appPackageName);
                    pushIntent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                }
                startActivity(pushIntent);
                break;
            case "pref_directory_message":
                startActivityForResult(new Intent(getActivity(), DirectoryMessageActivity.class), 543);
                break;

            case "pref_integrations":
                startActivity(new Intent(getActivity(), IntegrationListActivity.class));
                break;

            case "pref_do_not_disturb":
                // The click listener runs after the change listener rejected the toggle, so
                // isChecked still holds the old state. Off means the user is turning DND on and
                // must confirm first; on means it is turned off at once.
                if (!doNotDisturbPref.isChecked()) {
                    new AlertDialog.Builder(getActivity())
                            .setCancelable(true)
                            .setTitle(R.string.account_preferences_dialog_dnd_title)
                            .setMessage(R.string.account_preferences_dialog_dnd_message)
                            .setPositiveButton(R.string.account_preferences_dialog_dnd_button_positive, this::onDndConfirm)
                            .setNegativeButton(R.string.account_preferences_dialog_dnd_button_negative, (dialog, which) -> onDndCancel(dialog, which))
                            .create()
                            .show();
                } else {
                    updateDoNotDisturb();
                }
                break;

            case "pref_reset_permissions":
                // Sets do-not-ask-again and clears not-now in the SharedPreferences named by the
                // app log tag. It then starts PermissionActivity in a new task and finishes the
                // host activity, leaving this screen.
                SharedPreferences.Editor prefs = getActivity().getSharedPreferences(ElnoRelApplication.logTag, Context.MODE_PRIVATE).edit();
                prefs.putBoolean(PermissionActivity.doNotAskAgainKey, true).apply();
                prefs.putBoolean(PermissionActivity.notNowPermissionKey, false).apply();
                Intent notAskAgainIntent = new Intent(getActivity(), PermissionActivity.class);
                notAskAgainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(notAskAgainIntent);

                getActivity().finish();
                break;
            case "pref_location_services":
                // The result under 548 only triggers a reread of the location-services flag and
                // permission.
                startActivityForResult(new Intent(getActivity(), ContactLessEntryActivity.class), 548);
                break;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(ContactChangeEvent event) {
        // Sets the contact summary from the same "1" default that onActivityResult uses, not from
        // user data.
        onPreferenceChange(contactPref, "1");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshUi runs here because onCreateView has just bound the header views it fills.
        refreshUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(PrivacyUpdateEvent event) {
        // A privacy update rebuilds the whole screen from current user data on the main thread.
        refreshUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(RefreshEvent event) {
        // Same full rebuild as the privacy event, for a general refresh.
        refreshUi();
    }

    /**
     * Classifies a unit's PINs; getType picks the case and handlePinState lays out the screen for
     * it. The constructor strings are only returned by the getters: NONE has both null, while
     * PANEL and UNITED carry only a panel value.
     */
    public static enum PinType {
        PANEL_AND_KEYPAD("panelPin", "keypadPin"), PANEL("pin"), UNITED("pin"), NONE;

        private final String panelPin;
        private final String keypadPin;

        PinType() {
            this(null, null);
        }

        PinType(String panelPin) {
            this(panelPin, null);
        }

        PinType(String panelPin, String keypadPin) {
            this.panelPin = panelPin;
            this.keypadPin = keypadPin;
        }

        public String getKeypadPin() {
            return keypadPin;
        }

        public String getPanelPin() {
            return panelPin;
        }

        /**
         * Method to decide which pins the unit uses
         *
         * @param unit for which we want to check pin type
         * @return {@link PinType#PANEL_AND_KEYPAD} if the unit has the 4 digit and the 6 digit pin and the keypad is enabled<br>
         * {@link PinType#PANEL} if only the 4 digit pin is used<br>
         * {@link PinType#UNITED} if only the 6 digit pin is used<br>
         * {@link PinType#NONE} if the unit has no pin
         */
        public static PinType getType(Unit unit) {
            // Debug logging only; these three lines do not affect the result.
            Logger2.debug("Unit pin is null " + (unit.getPin() == null) + " or empty " + (unit.getPin() == null || unit.getPin().isEmpty()));
            Logger2.debug("Unit unique pin is null " + (unit.getUniquePin() == null) + " or empty " + (unit.getUniquePin() == null || unit.getUniquePin().isEmpty()));
            Logger2.debug("Unit keypadEnabled = " + (unit.getKeypadEnabled() == null || !unit.getKeypadEnabled()));

			/*
                if 4 digit pin and 6 digit pin are present and the keypad is enabled, show the 4 digit pin for the intercom and the 6 digit pin for the keypad
				*/
            if (unit.getPin() != null && unit.getUniquePin() != null && unit.getKeypadEnabled() != null && unit.getKeypadEnabled()) {
                // Requires keypadEnabled to be exactly true; a null flag does not qualify here.
                return PinType.PANEL_AND_KEYPAD;
            }

			    /*
                if 4 digit pin is present and 6 digit pin is absent or the keypad is disabled, only the 4 digit pin is shown.
				*/
            if (unit.getPin() != null && (unit.getUniquePin() == null || (unit.getKeypadEnabled() != null && !unit.getKeypadEnabled()))) {
                // Chosen when the panel PIN exists and the unique PIN is missing or the keypad is
                // explicitly off. Both PINs with a null keypad flag match neither check and fall
                // through.
                return PinType.PANEL;
            }

			    /*
                if only 6 digit pin is present, only the 6 digit pin is shown.
				*/
            if (unit.getUniquePin() != null) {
                // Reached with a unique PIN after both checks above failed. That covers a missing
                // panel PIN, and both PINs with a null keypad flag.
                return PinType.UNITED;
            }

            // Only when neither PIN is present.
            return PinType.NONE;
        }
    }
}
