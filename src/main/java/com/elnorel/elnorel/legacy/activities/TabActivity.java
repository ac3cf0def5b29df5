/*
 * Hosts the main signed-in screen, where a bottom navigation bar switches between four containers
 * (home, virtual keys, building amenities/reservations and account) by changing their visibility
 * instead of swapping fragments. onCreate sends the user to login when no user is stored;
 * otherwise it builds the view model, fragments, toolbar and observers. Each tenant list from the
 * view model fills the parallel tenants and units fields, which drive the toolbar unit selector,
 * the building label and the optional virtual-key and amenities tabs. The selected unit itself is
 * kept in User.Companion, and changing it posts a RefreshEvent on EventBus. Intent extras, deep
 * links and local broadcasts open the intercom screen, the reservation tab and update the bell
 * icon.
 */
package com.elnorel.elnorel.legacy.activities;

import events.PrivacyUpdateEvent;
import events.RefreshEvent;
import events.VirtualKeysTabEvent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import messages.UnreadMessageCounter;
import tracking.TenantTracker;
import errors.ErrorState;
import units.LastSelectedUnitStore;
import di.TabComponent;
import mfa.MfaSetupInfo;
import mfa.MfaStatus;
import selector.UnitSelectorItem;
import feedback.FeedbackStore;
import notifications.ActivityNotificationsCounter;
import lock.AppLockState;

import com.apollographql.apollo3.cache.normalized.FetchPolicy;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.api.Building;
import com.elnorel.elnorel.api.Tenant;
import com.elnorel.elnorel.api.Unit;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.api.Zone;
import com.elnorel.elnorel.application.ElnoRelApplication;
import com.elnorel.elnorel.domain.dto.ExternalLink;
import com.elnorel.elnorel.domain.dto.ExternalLinkType;
import com.elnorel.elnorel.domain.model.BmxAccessPoint;
import com.elnorel.elnorel.domain.model.BmxBuilding;
import com.elnorel.elnorel.domain.model.BmxBuildingCapability;
import com.elnorel.elnorel.domain.model.BmxElevator;
import com.elnorel.elnorel.domain.model.BmxReservation;
import com.elnorel.elnorel.domain.model.BmxTenant;
import com.elnorel.elnorel.domain.model.BmxUnit;
import com.elnorel.elnorel.legacy.BaseActivity;
import com.elnorel.elnorel.legacy.fcm.DeviceManagerRepositoryImpl;
import com.elnorel.elnorel.legacy.keys.VKRootFragment;
import com.elnorel.elnorel.legacy.navigation.StartAppExtraScreenOrderUtil;
import com.elnorel.elnorel.legacy.navigation.ui.PrivacyUpdateActivity;
import com.elnorel.elnorel.legacy.recent.calls.utils.CallStatusColorEvent;
import com.elnorel.elnorel.notification.BmxFirebaseMessagingService;
import com.elnorel.elnorel.ui.account_tab.support.SupportFragment;
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity;
import com.elnorel.elnorel.ui.auth.signin.LoginActivity;
import com.elnorel.elnorel.ui.building_tab.amenities_reservations.AmenitiesReservationsContainer;
import com.elnorel.elnorel.ui.door_activity.IntercomActivity;
import com.elnorel.elnorel.ui.errors.NewErrorAdapter;
import com.elnorel.elnorel.ui.errors.RepeatErrorAdapter;
import com.elnorel.elnorel.ui.help.ReportIssueActivity;
import com.elnorel.elnorel.ui.hometab.HomeTabFragment;
import com.elnorel.elnorel.ui.main.BuildingUnitSelectorFragment;
import com.elnorel.elnorel.ui.mfa.MfaSetupCallback;
import com.elnorel.elnorel.ui.mfa.SetUpMfaDialogFragment;
import com.elnorel.elnorel.utils.DeepLinkHandler;
import com.elnorel.elnorel.utils.Event;
import com.elnorel.elnorel.utils.AnalyticsTracker2;
import com.elnorel.elnorel.utils.IdNormalizer;
import com.elnorel.elnorel.utils.LocaleUtil;
import com.elnorel.elnorel.utils.Logger2;
import com.elnorel.elnorel.utils.NetworkUtils;
import com.elnorel.elnorel.utils.ScreenTracker;
import com.elnorel.elnorel.utils.SharedPrefUtils;
import com.elnorel.elnorel.utils.StartupInitializer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.inject.Inject;

import moe.banana.jsonapi2.ResourceIdentifier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VK_TAB_ID and AMENITIES_RESERVATIONS_TAB_ID are not inflated menu ids. Their bottom navigation
 * items are created in code and removed again when the selected building or unit stops allowing
 * them, so code looking them up must expect findItem to return null.
 */
public class TabActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance. onTenantsChanged sets it to true when the latest
     * tenant list had no active tenant, and to false otherwise.
     */
    static boolean noTenants;
    private static final String TAG = "TabActivity";
    private static final int VK_TAB_ID = 100;
    private static final int AMENITIES_RESERVATIONS_TAB_ID = 101;
    private static final String EVENT_RESERVATION_LIST = "event_reservation_list";
    private static final String OPEN_HOME_TAB = "open_home_tab";
    /**
     * Points at the most recently created instance. A weak reference lets getInstance reach the
     * activity without keeping a destroyed one in memory.
     */
    private static WeakReference<TabActivity> instance = null;

    {
        // Instance initializer, so it runs for every TabActivity before the constructor body and
        // before onCreate.
        NetworkUtils.init(ElnoRelApplication.getInstance(), 6);
    }

    /**
     * Set by onDoorOpenedQr, onMissedCall and onNewMessage. openIntercom may replace it through
     * updateNotificationMode and sets it back to 0 after starting the intercom screen.
     */
    private int pendingCallMode; //0 - new visit, 1 - missed, 2 - new message
    /**
     * Filled by injectDependencies at the start of onCreate and stays null before that, which is
     * why updateNotificationMode checks it.
     */
    @Inject
    ActivityNotificationsCounter notificationCounter;

    private Menu optionsMenu;
    private TabComponent tabComponent;
    private BottomNavigationView bottomNavigation;
    private View vkContainer;
    private View homeContainer;
    private View amenitiesContainer;
    private View accountContainer;
    /**
     * Records whether the virtual-key item is currently in the bottom menu. setVkEnabled compares
     * against it so the item is never added twice.
     */
    private volatile boolean vkEnabled = false;
    /**
     * Cleared only once a selected unit exists, so the time zone toast appears at most once per
     * activity instance.
     */
    private boolean showTimezoneWarning = true;
    private boolean unitSelectorOpen = false;
    /**
     * onCreate already syncs the user, so onResume skips syncUserData on the first resume and
     * syncs on every later one.
     */
    private boolean firstResume = true;
    private TabViewModel viewModel;
    @Inject
    TabViewModel.Factory viewModelFactory;
    private User currentUser;
    /**
     * tenants and units are parallel lists: units.get(i) is tenants.get(i).getUnit(). Both stay
     * null until the first list with an active tenant arrives, and code that indexes units depends
     * on that.
     */
    private List<BmxTenant> tenants;
    private List<BmxUnit> units;
    private ActionBar actionBar = null;
    private BuildingUnitSelectorFragment unitSelector;
    private TextView unitLabel;
    private TextView buildingNameView;
    private ImageView downUpArrow = null;
    private LinearLayout unitInfoContainer = null;
    /**
     * Maps selector row positions to units. Rows come from buildUnitSelectorItems in tenants
     * order, so row i matches units.get(i).
     */
    private final SparseArray<BmxUnit> unitsByPosition = new SparseArray<>();
    private Toolbar mainToolbar = null;
    private ImageView bellIcon;
    private View notificationActionView;
    /**
     * Holds the raw, not normalized, id of the unit currently shown in the toolbar label.
     * selectUnit compares against it to skip reselecting the same unit.
     */
    private String selectedUnitId = null;
    private HomeTabFragment homeTabFragment = HomeTabFragment.Companion.newInstance();
    private MfaInfoListener listener;
    SetUpMfaDialogFragment mfaDialog;
    private MenuItem userActivityItem;

    /**
     * Registered for the three actions in registerLocalReceivers. Any broadcast with a non-null
     * action recomputes the intercom mode and the bell icon from the counters.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            updateNotificationMode();
            updateBellIcon();
        }
    };
    private AmenitiesReservationsContainer amenitiesFragment = AmenitiesReservationsContainer.newInstance();
    /**
     * Stays false until the runnable posted at the end of onCreate runs, and trackScreenView
     * ignores calls until then, so the first screen view is reported once.
     */
    private boolean analyticsReady = false;
    private TenantTracker tenantTracker;

    public TabActivity() {

    }

    /**
     * Returns null when no instance was created, when onDestroy cleared the reference, or when the
     * activity has been garbage collected.
     */
    public static TabActivity getInstance() {
        if (instance != null) {
            return instance.get();
        }
        return null;
    }

    /**
     * handleIntentExtras reads the page with a default of 0, opens the amenities tab and passes
     * the page to the container's selectPage.
     */
    public static void startWithReservationList(Activity activity, int page) {
        Intent intent = new Intent(activity, TabActivity.class);
        intent.putExtra(EVENT_RESERVATION_LIST, page);
        activity.startActivity(intent);
    }

    public static void startWithHomeTab(Activity activity) {
        Intent intent = new Intent(activity, TabActivity.class);
        intent.putExtra(OPEN_HOME_TAB, true);
        activity.startActivity(intent);
    }

    /**
     * Marks a row as selected when the normalized unit id equals selectedUnitId, the id taken from
     * User.Companion's selected unit. Example: two tenants whose normalized unit ids are A and B
     * with A selected give rows (true, false).
     */
    private static void addUnitItem(List<UnitSelectorItem> list, String selectedUnitId, BmxTenant tenant) {
        String buildingName = tenant.getBuilding().getName();
        BmxUnit unit = tenant.getUnit();
        String unitId = IdNormalizer.normalize(unit.getId());
        boolean selected = unitId.equals(selectedUnitId);
        list.add(new UnitSelectorItem(buildingName, unit.getDisplayLabel(), selected));
    }

    /**
     * Has the DialogInterface.OnClickListener shape, so handleExternalLink can pass it as a method
     * reference for the OK button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Hides the error view but leaves it attached to the root. Each new error state adds another
     * view.
     */
    private static void hideComposeView(ComposeView contentView) {
        contentView.setVisibility(View.GONE);
    }

    private static void hideRepeatErrorView(ComposeView contentView) {
        contentView.setVisibility(View.GONE);
    }

    /**
     * Called when the unit selector is toggled. refreshHomeTabState does the same after every
     * bottom-bar selection.
     */
    private void resetHomeTabState() {
        homeTabFragment.updateToggleLabel(false);
    }

    private void refreshHomeTabState() {
        homeTabFragment.updateToggleLabel(false);
    }

    /**
     * ViewPropertyAnimator keeps only the last target set for a property, so the arrow animates to
     * 0 degrees over 200 ms. collapseArrow ends at 180 degrees in the same way.
     */
    private void expandArrow() {
        downUpArrow.animate()
                .rotation(180f)
                .rotation(0f)
                .setDuration(200L)
                .start();
    }

    private void collapseArrow() {
        downUpArrow.animate().rotation(0f).rotation(180f)
                .setDuration(200L).start();
    }

    /**
     * Besides refreshing user info, reloads tenants, which reach onTenantsChanged through the
     * observer set up in observeTenantState.
     */
    private void syncUserData() {
        User.Companion.syncUserInfo();
        viewModel.loadTenants();
    }

    /**
     * Local broadcasts stay inside this process. The receiver registered here is removed in
     * onDestroy through unregisterLocalReceivers.
     */
    private void registerLocalReceivers() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action_call_status_changed");
        filter.addAction("action_new_message");
        filter.addAction("action_new_door_release");

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(localReceiver, filter);
    }

    /**
     * Central tab switch used by the bar listener, onCreate, intent extras and setVkEnabled. It
     * closes an open unit selector, updates the options menu, analytics, toolbar and icons, then
     * shows exactly one of the four containers.
     */
    private void onTabSelected(int tabId) {
        //Close the unit selector
        if (unitSelectorOpen) {
            unitSelectorOpen = false;
            refreshSelectedUnitLabel();
            expandArrow();
            unitSelector.collapseSheet();
        }

        // Checks the item the bar reports as selected at call time, not tabId, so the virtual-key
        // fragment is synced according to the bar's state.
        if (bottomNavigation != null &&
                bottomNavigation.getSelectedItemId() == VK_TAB_ID) {
            notifyVkShown();
        }
        updateMenuVisibility(tabId);
        trackScreenView(tabId);

        // Only the home tab shows the main toolbar with the unit selector.
        if (tabId == R.id.action_home) {
            mainToolbar.setVisibility(View.VISIBLE);
        } else {
            mainToolbar.setVisibility(View.GONE);
        }
        updateTabIcons(tabId);
        switch (tabId) {
            case VK_TAB_ID:
                setUserActivityVisible(true);
                homeContainer.setVisibility(View.GONE);
                amenitiesContainer.setVisibility(View.GONE);
                vkContainer.setVisibility(View.VISIBLE);
                showVirtualKeys();
                accountContainer.setVisibility(View.GONE);
                // Compares the current UTC offsets of the device zone and the unit zone. Example:
                // a device at +1h (3600000 ms) and a unit at -5h (-18000000 ms) differ by 21600000
                // and show the toast; equal offsets show nothing. The flag is cleared only when a
                // unit exists, so later virtual-key visits retry until one does.
                if (showTimezoneWarning) {
                    Unit unit = User.Companion.getSelectedUnit();
                    if (unit != null) {
                        long deviceOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
                        long unitOffset = unit.getTimeZone().getOffset(System.currentTimeMillis());
                        if ((deviceOffset - unitOffset) != 0 && !isFinishing()) {
                            Toast.makeText(this, R.string.tab_activity_timezone_difference, Toast.LENGTH_SHORT).show();
                        }
                        showTimezoneWarning = false;
                    }
                }
                break;
            case R.id.action_home:
                // Selecting home syncs user data and reloads tenants every time.
                syncUserData();
                setUserActivityVisible(true);
                homeContainer.setVisibility(View.VISIBLE);
                vkContainer.setVisibility(View.GONE);
                amenitiesContainer.setVisibility(View.GONE);
                accountContainer.setVisibility(View.GONE);
                break;
            case R.id.action_account:
                setUserActivityVisible(true);
                homeContainer.setVisibility(View.GONE);
                vkContainer.setVisibility(View.GONE);
                amenitiesContainer.setVisibility(View.GONE);
                accountContainer.setVisibility(View.VISIBLE);
                break;
            case AMENITIES_RESERVATIONS_TAB_ID:
                // The amenities tab is the only one that hides the user activity bell item.
                setUserActivityVisible(false);
                homeContainer.setVisibility(View.GONE);
                vkContainer.setVisibility(View.GONE);
                accountContainer.setVisibility(View.GONE);
                amenitiesContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the filled icon for the selected virtual-key or account tab and the plain icons
     * otherwise. Each branch returns early when the item it checks first is missing; the
     * virtual-key item exists only after setVkEnabled(true).
     */
    private void updateTabIcons(int selectedTabId) {
        switch (selectedTabId) {
            case VK_TAB_ID:
                MenuItem account = bottomNavigation.getMenu().findItem(R.id.action_account);
                if (account == null) {
                    return;
                }
                account.setIcon(R.drawable.ic_account);
                bottomNavigation.getMenu().findItem(VK_TAB_ID).setIcon(R.drawable.ic_visitors_filled);
                break;
            case R.id.action_account:
                MenuItem virtualKeyTab = bottomNavigation.getMenu().findItem(VK_TAB_ID);
                if (virtualKeyTab == null) {
                    return;
                }
                virtualKeyTab.setIcon(R.drawable.ic_visitors);
                bottomNavigation.getMenu().findItem(R.id.action_account).setIcon(R.drawable.ic_account_filled);
                break;
            default:
                MenuItem vkTab = bottomNavigation.getMenu().findItem(VK_TAB_ID);
                if (vkTab == null) {
                    return;
                }
                vkTab.setIcon(R.drawable.ic_visitors);
                bottomNavigation.getMenu().findItem(R.id.action_account).setIcon(R.drawable.ic_account);
        }
    }

    /**
     * First lets ensureSelectedUnit replace a stale selection with the first unit. It then finds
     * the unit whose normalized id equals the selected id, stores that unit's raw id and shows its
     * label. When nothing is selected, the label is left as it is.
     */
    private void refreshSelectedUnitLabel() {
        ensureSelectedUnit();

        final ResourceIdentifier selected = User.Companion.getSelectedUnit();
        if (selected == null) {
            return;
        }
        // Matching is by normalized id equality. The units field must already be set by
        // onTenantsChanged.
        for (int i = 0; i <= units.size() - 1; ++i) {
            BmxUnit unit = units.get(i);
            if (IdNormalizer.normalize(unit.getId()).equals(selected.getId())) {
                selectedUnitId = unit.getId();
                unitLabel.setText(unit.getDisplayLabel());
                break;
            }
        }
    }

    /**
     * Picks a unit from the selector. A unit whose raw id is already selected is ignored. The new
     * selection is stored in User.Companion before refreshSelectedUnitLabel runs, because that
     * method reads it back from there. If no user unit matches, only selectedUnitId changes. The
     * posted RefreshEvent also reaches this activity and rebuilds the selector rows.
     */
    private void selectUnit(@NonNull BmxUnit strategyItem) {
        User.Companion companion = User.Companion;
        companion.syncUserInfo();
        //Return if the current unit is selected already
        if (selectedUnitId.equals(strategyItem.getId())) {
            return;
        }
        selectedUnitId = strategyItem.getId();
        Unit selectedUnit = findMatchingUnit(strategyItem);

        if (selectedUnit != null) {
            FeedbackStore.reset();
            companion.setSelectedUnit(selectedUnit);
            refreshSelectedUnitLabel();
            updateSelectedTenant();

            //notify subscribers that the selected unit changed
            EventBus.getDefault().post(new RefreshEvent(selectedUnit));
            LastSelectedUnitStore.INSTANCE.set(selectedUnit);

            updateAmenitiesMenuItem();
            updateVkEnabledState();
        }
    }

    /**
     * Passes the given intent, or the activity's own intent when null, to DeepLinkHandler.
     * onResume calls it with null.
     */
    private void checkForDeepLink2(Intent intent) {
        Logger2.log(TAG, "checkForDeepLink()");
        if (intent == null) {
            intent = getIntent();
        }
        Intent finalIntent = intent;
        DeepLinkHandler.INSTANCE.handle(finalIntent);
    }

    /**
     * Publishes dynamic launcher shortcuts, one per access point, up to the platform limit capped
     * at 12. Shortcuts need API level 25 (N_MR1), a user, a selected unit and a building without a
     * disabled door button; a unit with no building is allowed. When no shortcut is built,
     * existing dynamic shortcuts are left unchanged.
     */
    private void updateAppShortcuts(List<BmxAccessPoint> keys) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1) {
            return;
        }
        final User.Companion companion = User.Companion;
        if (companion.getUser() == null) {
            return;
        }

        final Unit unit = companion.getSelectedUnit();
        if (unit == null) {
            return;
        }

        if (unit.getBuilding() != null && !unit.getBuilding().isDoorButtonEnabled()) {
            return;
        }

        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return;
        }

        int maxCount = shortcutManager.getMaxShortcutCountPerActivity();
        if (maxCount > 12) {
            maxCount = 12;
        }
        List<ShortcutInfo> shortcuts = new ArrayList<>(maxCount);
        for (BmxAccessPoint key : keys) {
            String accessPointId = key.getId();
            String action = "ACTION_WIDGET_OPEN_DOOR";
            // Ids starting with "elevator" get the elevator action and the elevator's own access
            // point id in the intent. The shortcut id still uses the key's id.
            if (key.getId().startsWith("elevator")) {
                // Elevators are opened through their own access point id
                BmxElevator elevator = BmxElevator.Companion.fromAccessPoint(key);
                accessPointId = elevator.getAccessPointId();
                action = "ACTION_WIDGET_ELEVATOR";
            }
            // Checked before a shortcut is built, so the list never grows past maxCount.
            if (shortcuts.size() >= maxCount) {
                break;
            }
            Intent shortcutIntent = ShortcutsActivity.intentFactory.createIntent(this, action, key.getTenantId(), accessPointId);
            String label = key.getName();
            // Unnamed access points get a label made of the app name and the key id.
            if (TextUtils.isEmpty(label)) {
                label = getString(R.string.app_name) + " " + key.getId();
            }
            ShortcutInfo shortcut = new ShortcutInfo.Builder(this, key.getId())
                    .setShortLabel(label)
                    .setLongLabel(label + " " + getString(R.string.shortcut_open_door))
                    .setIcon(Icon.createWithResource(this, R.drawable.open_door))
                    .setDisabledMessage(getString(R.string.shortcut_error_disabled))
                    .setIntent(shortcutIntent)
                    .build();
            shortcuts.add(shortcut);
        }
        if (shortcuts.size() > 0) {
            // setDynamicShortcuts replaces the whole dynamic set, so shortcuts for access points
            // missing from this list are removed.
            shortcutManager.setDynamicShortcuts(shortcuts);
        }
    }

    private void handleCurrentIntent() {
        handleIntentExtras(null);
    }

    /**
     * Does nothing while the activity is finishing or the app is locked. After showing the screens
     * it sets the skipped flag, which onStop sets back to false.
     */
    private void showStartAppExtraScreens() {
        if (isFinishing() || AppLockState.INSTANCE.isLocked()) {
            return;
        }

        StartAppExtraScreenOrderUtil.INSTANCE.showExtraScreens(this);
        StartAppExtraScreenOrderUtil.INSTANCE.setSkipped(true);
    }

    /**
     * Handles at most one extra per call, in the order shown, and removes the handled key from the
     * intent. Because onNewIntent and onResume both run this on the same intent, the removal keeps
     * an action from repeating. When the unread message count is zero, the new-message extra stays
     * and the chain goes on to the later keys.
     */
    private void handleIntentExtras(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("missed_call")) {
                intent.removeExtra("missed_call");
                onMissedCall();
            } else if (bundle.containsKey("new_elnorel_message")
                    && UnreadMessageCounter.INSTANCE.getCount(this) > 0) {
                intent.removeExtra("new_elnorel_message");
                onNewMessage();
                if (bundle.containsKey("new_elnorel_message_unit_id")) {
                    bundle.getString("new_elnorel_message_unit_id", null);
                    bundle.remove("new_elnorel_message_unit_id");
                }
            } else if (bundle.containsKey("door_opened_qr")) {
                intent.removeExtra("door_opened_qr");
                onDoorOpenedQr();
            } else if (bundle.containsKey(OPEN_HOME_TAB)) {
                intent.removeExtra(OPEN_HOME_TAB);
                onTabSelected(R.id.action_home);
                if (bottomNavigation != null) {
                    bottomNavigation.setSelectedItemId(R.id.action_home);
                }
            } else if (bundle.containsKey(EVENT_RESERVATION_LIST)) {
                // A missing page value falls back to 0.
                int page = intent.getIntExtra(EVENT_RESERVATION_LIST, 0);
                intent.removeExtra(EVENT_RESERVATION_LIST);
                onTabSelected(AMENITIES_RESERVATIONS_TAB_ID);
                if (bottomNavigation != null) {
                    bottomNavigation.setSelectedItemId(AMENITIES_RESERVATIONS_TAB_ID);
                }

                // The container is looked up after the tab switch, and selectPage is called only
                // if the fragment in that slot is an AmenitiesReservationsContainer.
                Fragment found = getSupportFragmentManager()
                        .findFragmentById(R.id.fr_amenities_reservations_container);
                if (found instanceof AmenitiesReservationsContainer) {
                    ((AmenitiesReservationsContainer) found).selectPage(page);
                }
            }
        }
    }

    /**
     * Virtual keys are enabled when the building has them and the unit has QR keys, or when the
     * building has delivery pass and the selected tenant enables it. Example: building VK on, unit
     * QR off, delivery pass on for both gives true. A non-null building implies a non-null unit
     * here, and with no building the state is left as it is.
     */
    private void updateVkEnabledState() {
        User.Companion companion = User.Companion;
        Unit unit = companion.getSelectedUnit();
        Tenant tenant = companion.getSelectedTenant();
        Zone zone = unit != null ? unit.getZone() : null;
        Building building = zone != null ? zone.getBuilding() : null;
        if (building != null) {
            setVkEnabled((building.isVKEnabled() && unit.isQRKeyEnabled()) || (building.getDeliveryPass() && tenant != null && tenant.isDeliveryPassEnabled()));
        }
    }

    /**
     * Adds a new full-width compose banner to the root layout each time. Clicking it opens the
     * report-issue screen and hides it; its dismiss action only hides it. If the root layout is
     * not found, the view is never attached.
     */
    private void showNewErrorView() {
        ConstraintLayout rootView = findViewById(R.id.root_view);
        ComposeView contentView = new ComposeView(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        contentView.setLayoutParams(params);
        TabActivity activity = TabActivity.this;
        NewErrorAdapter.showError(contentView, () -> activity.onNewErrorClicked(contentView),
                () -> hideComposeView(contentView));
        if (rootView != null) {
            rootView.addView(contentView);
        }
    }

    /**
     * Builds one row per tenant, in tenants order, which is the order unitsByPosition uses. It
     * returns an empty list until setupUnits has set currentUser.
     */
    private List<UnitSelectorItem> buildUnitSelectorItems() {
        List<UnitSelectorItem> items = new ArrayList<>();
        if (currentUser != null) {
            ResourceIdentifier selected = User.Companion.getSelectedUnit();
            String tenantId = selected.getId() != null ? selected.getId() : "";
            tenants.forEach(tenant -> addUnitItem(items, tenantId, tenant));
        }
        return items;
    }

    /**
     * Unlike the new-error banner, this one has only a dismiss action.
     */
    private void showRepeatErrorView() {
        ConstraintLayout rootView = findViewById(R.id.root_view);
        ComposeView contentView = new ComposeView(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        contentView.setLayoutParams(params);
        RepeatErrorAdapter.showRepeatError(contentView, () -> hideRepeatErrorView(contentView));
        if (rootView != null) {
            rootView.addView(contentView);
        }
    }

    /**
     * New visits win over everything. Otherwise missed calls win over messages, and ties go to
     * missed calls. Example: missed 2, messages 2 gives 1; missed 1, messages 3 gives 2. When all
     * counts are zero, the mode set by the caller stays.
     */
    private void updateNotificationMode() {
        if (notificationCounter != null) {
            int countMissed = notificationCounter.getMissedCallCount();
            int countNew = notificationCounter.getNewVisitCount();
            int countMessage = notificationCounter.getNewMessageCount();
            if (countNew > 0) {
                pendingCallMode = 0;
            } else if (countMissed > 0 || countMessage > 0) {
                if (countMissed >= countMessage) {
                    pendingCallMode = 1;
                } else {
                    pendingCallMode = 2;
                }
            }
        }
    }

    /**
     * Resets only the counter that matches the chosen mode before opening the intercom screen.
     * canOpenClose is true only when the selected tenant's building lists the VisitorsLogsEnabled
     * capability.
     */
    private void openIntercom() {
        updateNotificationMode();
        switch (pendingCallMode) {
            case 0:
                notificationCounter.resetNewVisits();
                break;

            case 1:
                notificationCounter.resetMissedCalls();
                break;

            case 2:
                notificationCounter.resetNewMessages();
                break;
        }
        boolean canOpenClose = false;
        BmxTenant tenant = findSelectedTenant();
        if (tenant != null) {
            BmxBuilding bmxBuilding = tenant.getBuilding();
            Set<BmxBuildingCapability> capabilities = bmxBuilding != null
                    ? bmxBuilding.getCapabilities()
                    : null;
            canOpenClose = capabilities != null
                    && capabilities.contains(BmxBuildingCapability.VisitorsLogsEnabled);
        }

        final IntercomActivity.Companion companion = IntercomActivity.Companion;
        companion.start(this, pendingCallMode, canOpenClose);
        pendingCallMode = 0;
    }

    private void observeDeepLinks() {
        final TabActivity activity = this;
        DeepLinkHandler.INSTANCE.getDeepLinks().observe(this, activity::handleExternalLink);
    }

    /**
     * Adds the amenities item once, checking findItem to avoid a duplicate, when the selected
     * building enables amenities. Otherwise it moves the bar to home if that item is selected,
     * then removes it. With no selected building the menu is left unchanged.
     */
    private void updateAmenitiesMenuItem() {
        Building selectedBuilding = getSelectedBuilding();
        if (selectedBuilding != null) {
            if (selectedBuilding.isAmenitiesEnabled()) {
                if (bottomNavigation.getMenu().findItem(AMENITIES_RESERVATIONS_TAB_ID) == null) {
                    bottomNavigation.getMenu().add(
                            Menu.NONE,
                            AMENITIES_RESERVATIONS_TAB_ID,
                            Menu.FLAG_APPEND_TO_GROUP,
                            getString(R.string.common_building)
                    ).setIcon(R.drawable.ic_office_building);
                }
            } else {
                // leave the amenities tab before its menu item is removed
                if (bottomNavigation.getSelectedItemId() == AMENITIES_RESERVATIONS_TAB_ID) {
                    bottomNavigation.setSelectedItemId(R.id.action_home);
                }
                bottomNavigation.getMenu().removeItem(AMENITIES_RESERVATIONS_TAB_ID);
            }
        }
    }

    /**
     * The current-user stream emits MfaStatus values for onMfaStateChanged. Intent events are
     * started at most once through onIntentResult.
     */
    private void observeViewModelState() {
        final TabActivity activity = this;
        viewModel.getCurrentUser().observe(this, activity::onMfaStateChanged);
        viewModel.getIntentEvents().observe(this, activity::onIntentResult);
    }

    /**
     * Does nothing before onCreateOptionsMenu stores the menu and expects all three items in
     * menu_main. Clear-all shows only on the virtual-key tab and user activity only on home. Tab
     * ids not listed leave visibility unchanged.
     */
    private void updateMenuVisibility(int tabId) {
        if (optionsMenu != null) {
            MenuItem itemClear = optionsMenu.findItem(R.id.action_clear_all);
            MenuItem itemFilter = optionsMenu.findItem(R.id.action_filter_by);
            MenuItem itemActivity = optionsMenu.findItem(R.id.action_user_activity);
            switch (tabId) {
                case VK_TAB_ID:
                    itemActivity.setVisible(false);
                    itemClear.setVisible(true);
                    itemFilter.setVisible(false);
                    break;
                case R.id.action_account:
                case AMENITIES_RESERVATIONS_TAB_ID:
                    itemActivity.setVisible(false);
                    itemClear.setVisible(false);
                    itemFilter.setVisible(false);
                    break;
                case R.id.action_home:
                    itemActivity.setVisible(true);
                    itemClear.setVisible(false);
                    itemFilter.setVisible(false);
                    break;
            }
        }
    }


    private void observeReservations() {
        final TabActivity activity = this;
        viewModel.getReservation().observe(this, activity::openReservation);
    }

    /**
     * userActivityItem is the same item updateMenuVisibility finds as itemActivity. onTabSelected
     * calls this afterwards, so its value is the one that stays, e.g. visible on the account tab.
     */
    private void setUserActivityVisible(boolean visible) {
        if (userActivityItem != null) {
            userActivityItem.setVisible(visible);
        }
    }

    /**
     * Follows the selected unit through its zone to the building and returns null when any link is
     * missing.
     */
    private Building getSelectedBuilding() {
        Unit selectedUnit = User.Companion.getSelectedUnit();
        Zone zone = selectedUnit != null ? selectedUnit.getZone() : null;
        return zone != null ? zone.getBuilding() : null;
    }

    /**
     * Home and account send a screen view with the class name as action. The virtual-key tab
     * instead tells its fragment it was selected, and the amenities tab is not tracked. onResume
     * calls this too, so every resume is reported once analyticsReady is set.
     */
    private void trackScreenView(int tabId) {
        if (!analyticsReady) {
            return;
        }
        String action;
        switch (tabId) {
            case VK_TAB_ID:
                notifyVirtualKeysVisible();
                break;
            case R.id.action_home:
                action = getClass().getSimpleName();
                String label = "Home";
                AnalyticsTracker2.trackScreenView(label, action);
                break;
            case R.id.action_account:
                action = getClass().getSimpleName();
                String label2 = "Account";
                AnalyticsTracker2.trackScreenView(label2, action);
                break;
        }
    }

    private void unregisterLocalReceivers() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(localReceiver);
    }

    /**
     * Compares normalized tenant ids with User.Companion's tenant id. Returns null before tenants
     * load or when none match.
     */
    private BmxTenant findSelectedTenant() {
        String selectedTenantId = User.Companion.getTenantId();
        if (tenants != null) {
            for (BmxTenant tenant : tenants) {
                String tenantId = IdNormalizer.normalize(tenant.getId());
                if (tenantId.equals(selectedTenantId)) {
                    return tenant;
                }
            }
        }
        return null;
    }

    /**
     * Runs only after onCreateOptionsMenu has created the bell view. The active bell shows when
     * any of the three counters is above zero.
     */
    private void updateBellIcon() {
        if (notificationActionView != null) {
            int countMissed = notificationCounter.getMissedCallCount();
            int countNew = notificationCounter.getNewVisitCount();
            int countMessage = notificationCounter.getNewMessageCount();
            if ((countNew == 0) && (countMissed == 0) && (countMessage == 0)) {
                bellIcon.setImageResource(R.drawable.ic_bell);
            } else {
                bellIcon.setImageResource(R.drawable.ic_bell_active);
            }
        }
    }

    /**
     * Runs only when an action bar exists. It caches the user, fills unitsByPosition from units,
     * refreshes the label and rebuilds the selector rows. SparseArray.append on an existing
     * position replaces the value, so repeated calls overwrite positions from 0 up.
     */
    private void setupUnits() {
        if (actionBar != null) {
            updateSelectedTenant();
            currentUser = User.Companion.getUser();
            if (currentUser != null) {
                for (int i = 0; i <= units.size() - 1; ++i) {
                    BmxUnit unit = units.get(i);
                    unitsByPosition.append(i, unit);
                }
                refreshSelectedUnitLabel();

                // This local list shadows the units field only inside the block, so the size check
                // below reads the field again.
                List<UnitSelectorItem> units = buildUnitSelectorItems();
                unitSelector.updateBuildings(units);
            }

            // With a single unit the arrow is hidden and no click listener is attached, so the
            // selector cannot be opened.
            if (units.size() == 1) {
                downUpArrow.setVisibility(View.GONE);
            } else {
                unitInfoContainer.setOnClickListener(this::onUnitInfoClicked);
            }
        }
    }

    /**
     * Keeps the selection when some unit's raw id contains the selected id as a substring.
     * Otherwise, if any units exist, it selects the first one through findMatchingUnit. With no
     * units the selection is left as it is.
     */
    private void ensureSelectedUnit() {
        final ResourceIdentifier selected = User.Companion.getSelectedUnit();
        if (selected != null) {
            for (int i = 0; i <= units.size() - 1; ++i) {
                BmxUnit unit = units.get(i);
                if (unit.getId().contains(selected.getId())) {
                    return;
                }
            }
        }

        if (!units.isEmpty()) {
            BmxUnit unit = units.get(0);
            User.Companion.setSelectedUnit(findMatchingUnit(unit));
        }
    }

    /**
     * Installs the custom toolbar layout, so the views found here exist only after setCustomView.
     * It expects the unit selector fragment from the layout to be present and observes its
     * selected positions and its open or closed state.
     */
    private void setupToolbar() {
        ActionBar bar = actionBar;
        if (bar != null) {
            bar.setCustomView(R.layout.toolbar_main);
            downUpArrow = findViewById(R.id.down_up_arrow);
            unitInfoContainer = findViewById(R.id.ll_unit_info_container);
            buildingNameView = unitInfoContainer.findViewById(R.id.building_name);
            unitLabel = unitInfoContainer.findViewById(R.id.unit_label);
            unitSelector.getSheetDimmer().observe(this, this::onUnitPositionSelected);
            unitSelector.getSheetDimmer().getState().observe(this, this::onUnitSelectorClosed);
        }
    }

    /**
     * When the selected tenant is found, it shows its building name, or an empty string and a log
     * line if the building is null. It then loads its devices, tells the home fragment through
     * tenantTracker and passes the tenant to the virtual-key fragment.
     */
    private void updateSelectedTenant() {
        BmxTenant selectedTenant = findSelectedTenant();
        if (selectedTenant != null) {
            String buildingName;
            try {
                BmxBuilding building = selectedTenant.getBuilding();
                Objects.requireNonNull(building);
                buildingName = (building.getName());
            } catch (NullPointerException e) {
                buildingName = "";
                Logger2.logError(TAG, e.getMessage());
            }
            buildingNameView.setText(buildingName);
            viewModel.loadDevices(selectedTenant);
            tenantTracker.onTenantSelected(selectedTenant);
            showTenantVk(selectedTenant);
        }
    }

    /**
     * Opening the sheet replaces the label with a prompt and rotates the arrow; closing it
     * restores the selected unit label.
     */
    private void onUnitInfoClicked(View v) {
        resetHomeTabState();

        unitSelectorOpen = !unitSelectorOpen;
        if (unitSelectorOpen) {
            unitLabel.setText(getString(R.string.select_unit_fragment_select_unit));
            collapseArrow();
        } else {
            refreshSelectedUnitLabel();
            expandArrow();
        }
        unitSelector.toggleSheet();
    }

    private void refreshUnitSelector() {
        final List<UnitSelectorItem> items = buildUnitSelectorItems();
        unitSelector.updateBuildings(items);
    }

    /**
     * The position indexes unitsByPosition, so it must be within the rows built from the same
     * tenant list. The label is set before selectUnit, which returns early for the current unit.
     */
    private void onUnitPositionSelected(Integer position) {
        BmxUnit strategyItem = unitsByPosition.get(position);
        unitLabel.setText(strategyItem.getDisplayLabel());
        selectUnit(strategyItem);

        unitSelectorOpen = false;
        expandArrow();
    }

    /**
     * Repeats the notification part of selectUnit for the unit already selected, without changing
     * the selection or the label.
     */
    private void refreshSelectedUnit() {
        FeedbackStore.reset();
        Unit selectedUnit = User.Companion.getSelectedUnit();
        if (selectedUnit != null) {
            //notify subscribers that the selected unit changed
            EventBus.getDefault().post(new RefreshEvent(selectedUnit));
            LastSelectedUnitStore.INSTANCE.set(selectedUnit);
            updateAmenitiesMenuItem();
            updateVkEnabledState();
        }
    }

    /**
     * Only a true value counts; a false value from the sheet state leaves the flags alone.
     */
    private void onUnitSelectorClosed(Boolean closed) {
        if (closed) {
            unitSelectorOpen = false;
            refreshSelectedUnitLabel();
            expandArrow();
        }
    }

    /**
     * Persists the flag under "user_has_smart_lock" and marks the home fragment's refresh as
     * pending.
     */
    private void setSmartLockEnabled(boolean smartLockEnabled) {
        homeTabFragment.setRefreshPending(smartLockEnabled);
        SharedPrefUtils.INSTANCE.putBoolean("user_has_smart_lock", smartLockEnabled);
    }

    /**
     * Keeps only active tenants. Example: three tenants with one inactive give two tenants and two
     * units, and setupUnits runs. An empty result keeps the previous lists and only sets
     * noTenants. Extra start screens are requested in both cases.
     */
    private void onTenantsChanged(List<BmxTenant> tenantsList) {
        Logger2.log(TAG, "observeTenants() size: " + tenantsList.size());
        List<BmxTenant> enabledTenants = tenantsList.stream()
                .filter(BmxTenant::isActive)
                .collect(Collectors.toList());

        if (!enabledTenants.isEmpty()) {
            this.tenants = enabledTenants;
            final List<BmxUnit> units = enabledTenants.stream()
                    .map(BmxTenant::getUnit)
                    .collect(Collectors.toList());
            this.units = units;

            if (!units.isEmpty()) {
                setupUnits();
            }
            noTenants = false;
        } else {
            noTenants = true;
        }
        showStartAppExtraScreens();
    }

    private void onShortcutAccessPointsChanged(List<BmxAccessPoint> accessPointList) {
        // An empty list leaves the existing shortcuts in place.
        if (!accessPointList.isEmpty()) {
            updateAppShortcuts(accessPointList);
        }
    }

    private void onErrorStateChanged(ErrorState state) {
        if (state instanceof ErrorState.NewErrorState) {
            showNewErrorView();
        } else if (state instanceof ErrorState.RepeatErrorState) {
            showRepeatErrorView();
        }
    }

    private void onNotificationClicked(View v) {
        openIntercom();
    }

    /**
     * This and the following helpers look up the fragment in the virtual-key slot and do nothing
     * unless it is a VKRootFragment.
     */
    private void showVirtualKeys() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (f != null && f instanceof VKRootFragment) {
            ((VKRootFragment) f).onTabShown();
        }
    }

    public void resetVkFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (f != null && f instanceof VKRootFragment) {
            ((VKRootFragment) f).resetCurrentFragment();
        }
    }

    /**
     * The mode set here can still be replaced by updateNotificationMode inside openIntercom.
     * Example: onMissedCall while one new visit is counted opens with mode 0.
     */
    protected void onDoorOpenedQr() {
        pendingCallMode = 0;
        openIntercom();
    }

    protected void onMissedCall() {
        pendingCallMode = 1;
        openIntercom();
    }

    protected void onNewMessage() {
        pendingCallMode = 2;
        openIntercom();
    }

    public void refreshUserData() {
        syncUserData();
    }

    /**
     * Holds a single listener; a later call replaces it. onMfaStateChanged passes each MFA setup
     * info to it.
     */
    public void setTabListener(MfaInfoListener listener) {
        this.listener = listener;
    }

    public void notifyVkShown() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (f != null && f instanceof VKRootFragment) {
            ((VKRootFragment) f).syncCurrentFragment();
        }
    }

    public void clearAllVirtualKeys() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (f != null && f instanceof VKRootFragment) {
            ((VKRootFragment) f).refreshCurrentFragment();
        }
    }

    public void showSupportDialog() {
        SupportFragment dialog = SupportFragment.Companion.newInstance();
        dialog.show(getSupportFragmentManager(), "SupportFragment");
    }

    public void updateCurrentVkFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (f != null && f instanceof VKRootFragment) {
            ((VKRootFragment) f).updateCurrentFragment();
        }
    }

    public void reloadTenantData() {
        viewModel.reloadTenantData();
    }

    public void onMfaSetupCancelled() {
        viewModel.requestMfaSetup();
    }

    /**
     * Returns at once when the state is unchanged. When disabling while the virtual-key container
     * is visible, it first switches to home. After adding the item at order 3, it reselects
     * whatever was selected before.
     */
    protected void setVkEnabled(boolean enabled) {
        if (vkEnabled == enabled) {
            return;
        }
        vkEnabled = enabled;
        if (!enabled && vkContainer.getVisibility() == View.VISIBLE) {
            onTabSelected(R.id.action_home);

            if (bottomNavigation != null) {
                bottomNavigation.setSelectedItemId(R.id.action_home);
            }
        }
        if (bottomNavigation != null) {
            if (enabled) {
                final int selectedItemId = bottomNavigation.getSelectedItemId();
                bottomNavigation.getMenu().add(Menu.NONE,
                        VK_TAB_ID,
                        3,
                        R.string.main_screen_menu_virtual_keys)
                        .setIcon(R.drawable.ic_visitors);
                bottomNavigation.setSelectedItemId(selectedItemId);
            } else {
               bottomNavigation.getMenu().removeItem(VK_TAB_ID);
            }
        }
    }

    /**
     * Lazily builds the component from the application's current serviceComponent, which onCreate
     * replaces for a signed-in user. Once built, it is kept for this activity's lifetime.
     */
    public TabComponent getTabComponent() {
        if (tabComponent == null) {
            tabComponent = ElnoRelApplication.getInstance().serviceComponent.builder().create();
        }
        return tabComponent;
    }

    public void showTenantVk(BmxTenant tenant) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (f != null && f instanceof VKRootFragment) {
            ((VKRootFragment) f).setTenant(tenant);
        }
    }

    public void setUnitInfoEnabled(boolean enabled) {
        if (enabled) {
            unitInfoContainer.setEnabled(true);
        } else {
            unitInfoContainer.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log(TAG + "/onCreate:", "");

        // Must run before the ViewModelProvider line, because viewModelFactory is injected here.
        injectDependencies();
        viewModel = new ViewModelProvider(this, viewModelFactory).get(TabViewModel.class);
        // Checked before the login redirect so the deep link's data can be forwarded to the login
        // screen.
        boolean deepLinkOpened = DeepLinkHandler.INSTANCE.hasDeepLink(getIntent());
        DeviceManagerRepositoryImpl.INSTANCE.reportDeviceIsActiveAsync();
        if (User.Companion.getUser() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (deepLinkOpened) {
                intent.setData(getIntent().getData());
            }
            startActivity(intent);
            Logger2.log(TAG + "/onCreate:", "Started login activity");
            finish();
            return;
        } else {
            ElnoRelApplication.getInstance().serviceComponent =
                    ElnoRelApplication.getInstance().appComponent.serviceComponentFactory().create();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored registration token is sent on a new background thread, keeping the network call
        // off the main thread.
        final String registerToken = preferences.getString("register_token_on_server", null);
        if (registerToken != null && registerToken.length() > 0) {
            Logger2.log(TAG + "/onCreate:", "Starts to register FB token on the server");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BmxFirebaseMessagingService.Companion.sendRegistrationToServer(getApplicationContext(), registerToken);
                }
            }).start();
        }
        StartupInitializer initializer = new StartupInitializer(preferences, getPackageManager());
        initializer.initAppSettings();
        initializer.initTracking();
        initializer.initNotifications();
        LocaleUtil.INSTANCE.setLocale(preferences);

        setContentView(R.layout.activity_tab);
        // Both fragments are created in field initializers and put into their slots here, so on
        // recreation the slots get the new instances.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fr_home, homeTabFragment, "HomeTabFragment")
                .commit();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.fr_amenities_reservations_container,
                        amenitiesFragment,
                        "AmenitiesReservationsContainer"
                )
                .commit();
        mainToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(mainToolbar);
        unitSelector = (BuildingUnitSelectorFragment) getSupportFragmentManager().
                findFragmentById(R.id.fr_building_unit_selector);
        bottomNavigation = findViewById(R.id.bottom_navigation_view);
        homeContainer = findViewById(R.id.fr_home);
        amenitiesContainer = findViewById(R.id.fr_amenities_reservations_container);
        vkContainer = findViewById(R.id.fr_vk);
        accountContainer = findViewById(R.id.fr_account);

        // The home fragment also receives tenant selections through updateSelectedTenant.
        tenantTracker = homeTabFragment;

        actionBar = getSupportActionBar();
        // Tenant observation happens only when an action bar exists. Without it, units and tenants
        // are never loaded here.
        if (actionBar != null) {
            setupToolbar();
            observeTenantState();
        }

        Unit u = User.Companion.getSelectedUnit();
        Tenant t = User.Companion.getSelectedTenant();
        Building building = getSelectedBuilding();
        // Same rule as updateVkEnabledState. A non-null building implies u is non-null.
        if (building != null) {
            setVkEnabled(
                    (building.isVKEnabled() && u.isQRKeyEnabled()) || (building.getDeliveryPass() && t != null && t.isDeliveryPassEnabled())
            );
            updateAmenitiesMenuItem();
        }

        int tabId = R.id.action_home;
        // Restores the tab saved under "opened_fragment" in onSaveInstanceState, defaulting to
        // home.
        if (savedInstanceState != null) {
            tabId = savedInstanceState.getInt("opened_fragment", R.id.action_home);
        }
        // The bar listener is attached only in onPostCreate, so setSelectedItemId below does not
        // call onTabSelected a second time.
        onTabSelected(tabId);
        if (bottomNavigation != null) {
            bottomNavigation.setSelectedItemId(tabId);
        }

        instance = new WeakReference<>(this);

        new Handler();
        // Needed for the @Subscribe handlers below. It is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        registerLocalReceivers();
        User.Companion.syncUserInfo();

        // Report the first screen view once, after onCreate has finished
        accountContainer.post(new Runnable() {
            @Override
            public void run() {
                if (!analyticsReady) {
                    analyticsReady = true;
                    if (bottomNavigation != null) {
                        trackScreenView(bottomNavigation.getSelectedItemId());
                    }
                }
            }
        });

        ScreenTracker.INSTANCE.trackScreen(this);

        observeReservations();

        observeDeepLinks();

        observeViewModelState();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        optionsMenu = menu;
        // The menu starts with the selected tab's visibility. Later tab switches update it through
        // onTabSelected.
        updateMenuVisibility(bottomNavigation != null ? bottomNavigation.getSelectedItemId() : R.id.action_home);

        // The user activity item carries an action view holding the bell. Clicking it opens the
        // intercom screen in the mode given by the counters.
        userActivityItem = menu.findItem(R.id.action_user_activity);
        notificationActionView = userActivityItem.getActionView();
        bellIcon = notificationActionView.findViewById(R.id.icon_bell);
        updateBellIcon();
        notificationActionView.setOnClickListener(this::onNotificationClicked);

        return true;
    }

    @Override
    protected void onDestroy() {
        Logger2.log(TAG + "/onDestroy:");
        super.onDestroy();
        // Clears the static reference only if it still points to this activity, so a newer
        // instance created before this one is destroyed stays reachable.
        if (instance != null && instance.get() == this) {
            instance = null;
        }
        unregisterLocalReceivers();

        EventBus.getDefault().unregister(this);

    }

    /**
     * Delivered on the main thread and sets the status bar to the color carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewEvent(CallStatusColorEvent event) {
        getWindow().setStatusBarColor(event.getColor());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger2.log(TAG + "/onNewIntent:");
        super.onNewIntent(intent);
        // setIntent makes the new intent the one that onResume's deep-link and extras handling
        // reads. Extras already handled here are removed, so they do not run twice.
        setIntent(intent);
        handleIntentExtras(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear_all: {
                BottomNavigationView nav = bottomNavigation;
                // Clear-all only acts on the virtual-key tab and asks for confirmation before
                // clearing through the fragment.
                if (nav == null || nav.getSelectedItemId() != VK_TAB_ID) {
                    break;
                }
                Logger2.log(TAG, ": clear all VKs");
                AlertDialog.Builder warningDialog = new AlertDialog.Builder(this);
                warningDialog = new AlertDialog.Builder(this);
                warningDialog.setTitle(R.string.tab_activity_action_vk_title_clear_all);
                warningDialog.setMessage(R.string.tab_activity_clear_all_vk_desc);
                warningDialog.setNegativeButton(android.R.string.cancel, null);
                warningDialog.setPositiveButton(
                        R.string.tab_activity_action_vk_pos_button_clear_all,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                clearAllVirtualKeys();
                            }
                        }
                );
                warningDialog.show();
            }
            break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        Logger2.log(TAG + "/onPause:");
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Attached here, after onCreate's own setSelectedItemId calls. Later calls from
        // setVkEnabled, updateAmenitiesMenuItem, handleIntentExtras and VirtualKeysTabEvent do go
        // through this listener.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                onTabSelected(item.getItemId());
                refreshHomeTabState();
                return true;
            }
        });
    }

    /**
     * Order matters: user data is synced (skipped on the first resume), then deep links and intent
     * extras are handled. A network-only current-user request refreshes the MFA state through
     * onMfaStateChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger2.log(TAG + "/onResume:");
        if (bottomNavigation != null) {
            trackScreenView(bottomNavigation.getSelectedItemId());
        }
        if (firstResume) {
            firstResume = false;
        } else {
            syncUserData();
        }

        checkForDeepLink2(null);
        handleCurrentIntent();
        updateBellIcon();
        viewModel.requestCurrentUser(FetchPolicy.NetworkOnly);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (bottomNavigation != null) {
            // Saved under the key onCreate reads back to restore the tab.
            outState.putInt("opened_fragment", bottomNavigation.getSelectedItemId());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger2.log(TAG + "/onStop:");
        // Undoes the setSkipped(true) done in showStartAppExtraScreens.
        StartAppExtraScreenOrderUtil.INSTANCE.setSkipped(false);
        super.onStop();
    }

    /**
     * Republishes the current selection, re-attaches the home fragment's listeners and opens the
     * privacy update screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(PrivacyUpdateEvent event) {
        refreshSelectedUnit();
        homeTabFragment.setupListeners();

        PrivacyUpdateActivity.Companion.start(this);
    }

    /**
     * Also receives the events this activity posts in selectUnit and refreshSelectedUnit, so the
     * selector rows follow every selection change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(final RefreshEvent event) {
        refreshUnitSelector();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(VirtualKeysTabEvent event) {
        // Goes through the bar listener and so through onTabSelected.
        bottomNavigation.setSelectedItemId(VK_TAB_ID);
    }

    private void injectDependencies() {
        ((ElnoRelApplication) getApplication())
                .getAppComponent()
                .activityComponentFactory()
                .create().inject(this);
    }

    /**
     * Requires a stored user, since requireNonNull throws otherwise. It compares each user unit id
     * with the normalized item id and returns the first match, or null.
     */
    private Unit findMatchingUnit(BmxUnit item) {
        final User user = User.Companion.getUser();
        Objects.requireNonNull(user);
        Unit result = null;
        for (Unit unit : user.getUnits()) {
            if (unit.getId().equals(IdNormalizer.normalize(item.getId()))) {
                result = unit;
                break;
            }
        }
        return result;
    }

    private void notifyVirtualKeysVisible() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (f instanceof VKRootFragment) {
            ((VKRootFragment) f).notifyCurrentFragmentSelected();
        }
    }

    /**
     * Tenants, shortcut access points and error states are observed with this activity's
     * lifecycle.
     */
    private void observeTenantState() {
        Logger2.log(TAG, "observeTenants()");
        final TabActivity activity = this;
        viewModel.getTenants().observe(this, activity::onTenantsChanged);
        viewModel.getAccessPoints().observe(this, activity::onShortcutAccessPointsChanged);
        viewModel.getErrorState().observe(this, activity::onErrorStateChanged);
    }

    /**
     * Implemented by whoever calls setTabListener to receive each MFA setup info from
     * onMfaStateChanged.
     */
    public interface MfaInfoListener {
        void onMfaInfoChanged(MfaSetupInfo userMfaInfo);
    }

    private void onNewErrorClicked(ComposeView contentView) {
        contentView.setVisibility(View.GONE);
        ReportIssueActivity.companion.start(this);
    }

    /**
     * Null links are ignored. A detail link is opened once and then turned into VIEW_DEFAULT, so a
     * later emission of the same object does nothing. The privacy link shows an OK dialog and
     * clears the intent data, so onResume's deep-link check does not see it again.
     */
    private void handleExternalLink(ExternalLink externalLink) {
        if (externalLink != null) {
            switch (externalLink.getType()) {
                case VIEW_DEFAULT:
                    break;

                case VIEW_RESERVATION_MAIN_PAGE:
                    viewModel.clearReservation();
                    break;
                case VIEW_RESERVATION_DETAIL:
                    viewModel.openExternalLink(externalLink);
                    externalLink.setType(ExternalLinkType.VIEW_DEFAULT);
                    break;

                case VIEW_PRIVACY_POLICY: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String privacyPolicyAlertTitle = getString(R.string.confirm_nyc_privacy_acceptance_title);
                    String privacyPolicyAlertMessage = getString(R.string.confirm_nyc_privacy_acceptance_description);
                    builder.setTitle(privacyPolicyAlertTitle)
                            .setMessage(privacyPolicyAlertMessage)
                            .setPositiveButton(R.string.confirm_dialog_ok, TabActivity::dismissDialog)
                            .create();
                    builder.show();
                    externalLink.setType(ExternalLinkType.VIEW_DEFAULT);
                    getIntent().setData(null);
                }
            }
        }
    }

    /**
     * Every status updates the smart-lock flag and the listener. A complete setup dismisses an
     * open dialog. An incomplete one with no dialog shows it unless the setup is optional and was
     * declined before. Example: a required setup on first launch allows skipping because
     * "can_skip_mfa" defaults to true; after one dismissal that flag is false and skipping is no
     * longer offered at the start.
     */
    private void onMfaStateChanged(MfaStatus status) {
        setSmartLockEnabled(Boolean.TRUE.equals(status.isEnabled()));
        MfaSetupInfo userMfaInfo = status.getSetupInfo();
        if (listener != null) {
            listener.onMfaInfoChanged(userMfaInfo);
        }

        if (mfaDialog != null && userMfaInfo.isComplete()) {
            // MFA set up
            mfaDialog.dismiss();
            mfaDialog = null;

        } else if (mfaDialog == null && !userMfaInfo.isComplete()) {
            final boolean denied = SharedPrefUtils.INSTANCE.getBoolean("is_user_denied_mfa_key", false);
            boolean canBeDeniedAtTheStart = true;
            if (userMfaInfo.isRequired()) {
                // A required setup can be skipped only until the user has skipped it once
                canBeDeniedAtTheStart = SharedPrefUtils.INSTANCE.getBoolean("can_skip_mfa", true);
            } else if (denied) {
                // Do not show the dialog if the user denied it
                return;
            }

            mfaDialog = SetUpMfaDialogFragment.Companion.show(getSupportFragmentManager(), userMfaInfo.isRequired(), canBeDeniedAtTheStart);
            mfaDialog.setCallback(new MfaSetupCallback() {
                @Override
                public void onDismissed() {
                    // Any dismissal turns off skipping from then on. An optional setup is also
                    // remembered as declined, so the check above stops showing it.
                    mfaDialog.dismiss();
                    mfaDialog = null;
                    SharedPrefUtils.INSTANCE.putBoolean("can_skip_mfa", false);
                    // An optional setup declined by the user is not offered again
                    if (!userMfaInfo.isRequired()) {
                        SharedPrefUtils.INSTANCE.putBoolean("is_user_denied_mfa_key", true);
                    }
                }

                @Override
                public void onSetupCancelled() {
                    TabActivity.this.onMfaSetupCancelled();
                }
            });
        }
    }

    /**
     * getContentIfNotHandled returns the intent only the first time, so a re-delivered event does
     * not start the activity again.
     */
    private void onIntentResult(Event<Intent> intentEvent) {
        Intent intentEventContent = intentEvent.getContentIfNotHandled();
        if (intentEventContent != null) {
            startActivity(intentEventContent);
        }
    }

    private void openReservation(BmxReservation reservation) {
        Intent intent = getIntent();
        // Changes the action and clears the data of the activity's intent so the link that led
        // here is not processed again on resume. A null reservation opens the amenities tab;
        // otherwise the detail screen starts.
        intent.setAction("ignore_action");
        intent.setData(null);
        if (reservation == null) {
            onTabSelected(AMENITIES_RESERVATIONS_TAB_ID);
        } else {
            final ReservationDetailRootActivity.Companion companion = ReservationDetailRootActivity.Companion;
            companion.start(this, reservation, null, false);
        }
    }
}
