/*
 * Hosts the main signed-in screen, which switches between home, calls, user activity, optional
 * virtual keys and account panels from a bottom navigation bar, and keeps a drawer for picking the
 * active unit. onCreate sends users without a SIP username to login, then runs device setup,
 * preference migration and the beacon service, wires the widgets, and restores the last tab. Every
 * tab change goes through showTab, which toggles panel visibility, the title, options-menu items,
 * badges and analytics. Static counters and a weak self-reference are shared with code elsewhere
 * that bumps unseen counts or looks up the live instance. EventBus events drive badges, the unit
 * menu rebuild, the inactive-tenant check and the notice prompts.
 */
package com.elnorel.elnorel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnorel.elnorel.api.Building;
import com.elnorel.elnorel.model.dto.Panel;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.elnorel.elnorel.api.Unit;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.api.Zone;
import com.elnorel.elnorel.auth.activity.ui.AuthHolderActivity;
import com.elnorel.elnorel.bluetooth.BeaconService;
import com.elnorel.elnorel.call.IncomingCallActivity;
import com.elnorel.elnorel.events.CallStatusEvent;
import com.elnorel.elnorel.events.DoorReleaseEvent;
import com.elnorel.elnorel.events.MessageEvent;
import com.elnorel.elnorel.events.SystemEvent;
import com.elnorel.elnorel.events.UnitSelectedEvent;
import com.elnorel.elnorel.fcm.ListenerService;
import com.elnorel.elnorel.inactivetenant.ui.InactiveTenantActivity;
import com.elnorel.elnorel.keys.VKRootFragment;
import com.elnorel.elnorel.notice.data.NoticeChecker;
import com.elnorel.elnorel.notice.ui.NoticePresenter;
import com.elnorel.elnorel.preferences.reminder.ui.EmailReminderActivity;
import com.elnorel.elnorel.recent.RecentActivityStore;
import com.elnorel.elnorel.recent.UserActivityFragment;
import com.elnorel.elnorel.recent.calls.data.CallFilter;
import com.elnorel.elnorel.recent.calls.ui.CallHistoryFragment;
import com.elnorel.elnorel.recent.common.events.CallsFilterEvent;
import com.elnorel.elnorel.recent.common.events.CallsRefreshRequest;
import com.elnorel.elnorel.recent.common.events.StatusBarColorEvent;
import com.elnorel.elnorel.session.AppContextProvider;
import com.elnorel.elnorel.utils.AnalyticsTracker;
import com.elnorel.elnorel.utils.AppPreferences;
import com.elnorel.elnorel.utils.DeviceSetup;
import com.elnorel.elnorel.utils.migration.PrefsMigrator;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.moshi.Moshi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The navigation item ids double as tab keys throughout: showTab, updateMenuItems,
 * reportScreenName and onSaveInstanceState all switch on the same ids, so a new tab needs a case
 * in each.
 */
public class TabActivity extends BaseActivity {
    // id of the virtual keys item added to the bottom navigation at runtime
    private static final int VIRTUAL_KEYS_ITEM_ID = 100;

    /**
     * Weak so that a static lookup never keeps a destroyed activity alive; it is set at the end of
     * onCreate and cleared in onDestroy only when it still points to that same activity.
     */
    private static WeakReference<TabActivity> instance;
    /**
     * The three counters are static, so they outlive activity recreation; onCreate reads them to
     * redraw badges, and showTab or the event handlers reset them to 0 when the matching tab is
     * visible.
     */
    private static int missedCallCount = 0;
    private static int unseenDoorReleases = 0;
    private static int unseenMessages = 0;

    private TabLayout tabLayout;
    private BottomNavigationView bottomNav;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private Menu unitsSubMenu;
    private Menu optionsMenu;

    private View homeView;
    private View callsView;
    private View userActivityView;
    private View virtualKeysView;
    private View accountView;

    /**
     * The app bar's normal elevation, 6 dp converted to pixels once; showTab restores it on every
     * switch because the virtual keys tab sets the elevation to 0.
     */
    private float toolbarElevation = DimensionUtils.dpToPx(ElnoRelApplication.getAppContext(), 6);

    /**
     * Filled only by refreshUnitMenu and only when the user has more than one unit, so with a
     * single unit it stays empty and unit lookups by id find nothing.
     */
    private SparseArray<Unit> unitsById = new SparseArray<>();    /* menu item id to unit mapping */
    /**
     * Tracks whether the virtual keys item is currently in the bottom menu, so
     * setVirtualKeysTabEnabled adds or removes the item only when the state actually changes.
     */
    private volatile boolean virtualKeysEnabled = false;
    /**
     * Cleared after the first timezone comparison that had a selected unit, so the difference
     * toast shows at most once per activity instance.
     */
    private boolean timezoneCheckPending = true;
    /**
     * False until the runnable posted at the end of onCreate runs; until then reportScreenName
     * does nothing, so setup-time tab switches are not sent to analytics.
     */
    private boolean screenTracked = false;

    /**
     * Central tab switch: first refreshes whichever item the bottom bar reports as selected at
     * call time (not necessarily itemId), then resets the toolbar and shows exactly one of the
     * five panels. The caller must also keep bottomNav's selection in sync, which is why several
     * callers follow showTab with setSelectedItemId.
     */
    private void showTab(int itemId) {
        if (bottomNav != null) {
            switch (bottomNav.getSelectedItemId()) {
                case R.id.action_user_activity:
                    refreshUserActivity();
                    break;
                case R.id.action_calls:
                    requestCallsRefresh();
                    break;
                case VIRTUAL_KEYS_ITEM_ID:
                    refreshVirtualKeys();
            }
        }

        ActionBar actionBar = getSupportActionBar();

        // Options-menu visibility depends only on the target tab; before onCreateOptionsMenu has
        // run this returns early, and that method catches up later.
        updateMenuItems(itemId);
        
        // The sub-tab strip is hidden for every tab and shown again only in the user activity case
        // below.
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }

        // restore toolbar elevation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appBarLayout).setElevation(toolbarElevation);
        }

        reportScreenName(itemId);
        // The calls fragment is told whether it is user-visible on every switch, since its view is
        // only hidden, not detached, when another tab is shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_calls);

        switch (itemId) {
            case R.id.action_home:
                // hide other fragments and show home
                homeView.setVisibility(View.VISIBLE);
                callsView.setVisibility(View.GONE);
                fragment.setUserVisibleHint(false);
                userActivityView.setVisibility(View.GONE);
                virtualKeysView.setVisibility(View.GONE);
                accountView.setVisibility(View.GONE);

                // set title
                if (actionBar != null) {
                    actionBar.setTitle(R.string.tab_activity_action_home_title);
                }
                break;

            case R.id.action_calls:
                fragment.setUserVisibleHint(true);
                // hide other fragments and show calls
                homeView.setVisibility(View.GONE);
                callsView.setVisibility(View.VISIBLE);
                userActivityView.setVisibility(View.GONE);
                virtualKeysView.setVisibility(View.GONE);
                accountView.setVisibility(View.GONE);

                // set title
                if (actionBar != null) {
                    actionBar.setTitle(R.string.tab_activity_title_all_calls);
                }

                // clear badge
                clearBadge(1);
                missedCallCount = 0;
                break;
            case R.id.action_user_activity:
                // hide other fragments and show user activity
                homeView.setVisibility(View.GONE);
                callsView.setVisibility(View.GONE);
                fragment.setUserVisibleHint(false);
                userActivityView.setVisibility(View.VISIBLE);
                virtualKeysView.setVisibility(View.GONE);
                accountView.setVisibility(View.GONE);

                // set title
                if (actionBar != null) {
                    actionBar.setTitle(R.string.tab_activity_activity);
                }
                
                if (tabLayout != null) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
                // clear badge
                clearBadge(2);
                unseenDoorReleases = 0;
                unseenMessages = 0;
                break;
            case VIRTUAL_KEYS_ITEM_ID:
                // hide other fragments and show virtual keys fragment
                homeView.setVisibility(View.GONE);
                callsView.setVisibility(View.GONE);
                fragment.setUserVisibleHint(false);
                userActivityView.setVisibility(View.GONE);
                virtualKeysView.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);

                // set title
                if (actionBar != null) {
                    actionBar.setTitle(R.string.tab_activity_virtual_keys);
                }

                // remove elevation from activity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Set to 0 here after the unconditional restore above, so only this tab draws
                    // with a flat app bar.
                    findViewById(R.id.appBarLayout).setElevation(0);
                }

                // compare current timezone with unit timezone
                if (timezoneCheckPending) {
                    Unit selectedUnit = User.Companion.getSelectedUnit();
                    if (selectedUnit != null) {
                        long systemOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
                        long unitOffset = selectedUnit.getTimeZone().getOffset(System.currentTimeMillis());
                        long offset = systemOffset - unitOffset;
                        if (offset != 0 && !isFinishing()) {
                            Toast.makeText(this, R.string.tab_activity_timezone_difference, Toast.LENGTH_SHORT).show();
                        }
                        timezoneCheckPending = false;
                    }
                }
                break;

            case R.id.action_account:
                // hide other fragments and show account
                homeView.setVisibility(View.GONE);
                callsView.setVisibility(View.GONE);
                fragment.setUserVisibleHint(false);
                userActivityView.setVisibility(View.GONE);
                virtualKeysView.setVisibility(View.GONE);
                accountView.setVisibility(View.VISIBLE);

                // set title
                if (actionBar != null) {
                    actionBar.setTitle(R.string.tab_activity_account);
                }
                break;
        }
    }

    /**
     * Makes selectedUnit current: refreshes user info, clears stored recent activity, stores the
     * unit and posts UnitSelectedEvent, which this activity also receives and answers by
     * rebuilding the unit menu. Virtual keys are offered only when the unit has a zone whose
     * building has them enabled and the unit itself has QR keys enabled.
     */
    private void selectUnit(Unit selectedUnit) {
        User.Companion.syncUserInfo();
        RecentActivityStore.clear();
        User.Companion.setSelectedUnit(selectedUnit);
        EventBus.getDefault().post(new UnitSelectedEvent(selectedUnit));
        Zone zone = selectedUnit.getZone();
        Building building = (zone != null) ? zone.getBuilding() : null;
        boolean vkSupported = building != null && building.isVKEnabled() && selectedUnit.isQRKeyEnabled();
        setVirtualKeysTabEnabled(vkSupported);
        // Runs the notice checker only when the email reminder helper reports that a reminder is
        // due for this activity.
        if (EmailReminderActivity.Companion.shouldShowReminder(TabActivity.this)) {
            final AppCompatActivity activity = this;
            NoticeChecker warner = new NoticeChecker();
            warner.check(activity);
        }
    }

    /**
     * Passing null makes handleIntentExtras read the activity's own intent; it runs on every
     * onResume, so the extras it consumes must be removed to avoid acting twice.
     */
    private void handlePendingIntent() {
        handleIntentExtras(null);
    }

    /**
     * Handles at most one notification action per call, checked in a fixed order: missed call, new
     * message (only while the unread count is above 0), QR door opened, then open home. Each
     * branch removes its key from the intent first so a later resume does not replay it; with no
     * extras nothing happens.
     */
    private void handleIntentExtras(Intent intent) {
        Intent source = (intent == null) ? getIntent() : intent;
        Bundle extras = source.getExtras();
        if (extras == null) {
            return;
        }
        if (extras.containsKey("missed_call")) {
            // remove information to show missed call only once
            source.removeExtra("missed_call");
            showMissedCalls();
        } else if (extras.containsKey("new_elnorel_message") && NotificationManager.unreadMessageCount > 0) {
            // remove information to show message only once
            source.removeExtra("new_elnorel_message");
            handleNewMessage();

            // change unit if differs
            if (extras.containsKey("new_elnorel_message_unit_id")) {
                // Read from the extras bundle taken at the top of the method; a missing or null id
                // ends handling after the message has already been shown.
                String unitId = extras.getString("new_elnorel_message_unit_id", null);
                source.removeExtra("new_elnorel_message_unit_id");
                if (unitId == null) {
                    return;
                }
                // Menu item ids in unitsById equal the item's position in unitsSubMenu, because
                // refreshUnitMenu adds items with id i at order i. Example: units A, B, C get ids
                // 0, 1, 2; a message for B finds key 1 and only item 1 is checked. When the map is
                // empty (single unit) no unit switch happens.
                int unitNumber = -1;
                Unit foundUnit = null;
                for (int i = 0; i < unitsById.size(); i++) {
                    int key = unitsById.keyAt(i);
                    Unit unit = unitsById.get(key);
                    if (unit.getId().equals(unitId)) {
                        unitNumber = key;
                        foundUnit = unit;
                        break;
                    }
                }
                if (foundUnit != null) {
                    for (int i = 0; i < unitsSubMenu.size(); i++) {
                        MenuItem unitItem = unitsSubMenu.getItem(i);
                        unitItem.setChecked(i == unitNumber);
                    }
                    selectUnit(foundUnit);
                }
            }
        } else if (extras.containsKey("door_opened_qr")) {
            // remove information to show door opened screen only once
            source.removeExtra("door_opened_qr");
            handleDoorOpened();
        } else if (extras.containsKey("open_home_tab")) {
            source.removeExtra("open_home_tab");
            showTab(R.id.action_home);
            if (bottomNav != null) {
                bottomNav.setSelectedItemId(R.id.action_home);
            }
        }
    }

    /**
     * Shows the clear-all and filter actions per tab: clear-all for virtual keys, filter for
     * calls, and for user activity clear-all only while its inner tab at position 1 is selected,
     * matching the tab listener in onCreate.
     */
    private void updateMenuItems(int itemId) {
        if (optionsMenu == null) {
            return;
        }
        MenuItem clearAll = optionsMenu.findItem(R.id.action_clear_all);
        MenuItem filter = optionsMenu.findItem(R.id.action_filter_by);
        switch (itemId) {
            case VIRTUAL_KEYS_ITEM_ID:
                clearAll.setVisible(true);
                filter.setVisible(false);
                break;
            case R.id.action_home:
                clearAll.setVisible(false);
                filter.setVisible(false);
                break;
            case R.id.action_calls:
                clearAll.setVisible(false);
                filter.setVisible(true);
                break;
            case R.id.action_user_activity:
                clearAll.setVisible(tabLayout != null && tabLayout.getSelectedTabPosition() == 1);
                filter.setVisible(false);
                break;
            case R.id.action_account:
                clearAll.setVisible(false);
                filter.setVisible(false);
                break;
        }
    }

    /**
     * Uses the cached inactive flag; callers that need fresh data call syncUserInfo first, as
     * onStart does. The activity is started on top and this one is not finished.
     */
    private void checkUserInactive() {
        if (User.Companion.isUserInactive()) {
            Intent intent = new Intent(TabActivity.this, InactiveTenantActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Called from outside the activity (no instance needed), since notifications may arrive while
     * no TabActivity exists; the count is turned into a badge the next time onCreate runs.
     */
    public static void incrementUnseenDoorReleases() {
        unseenDoorReleases++;
    }

    public static void incrementUnseenMessages() {
        unseenMessages++;
    }

    /**
     * Returns null when no instance was created yet, it was destroyed, or the reference was
     * collected.
     */
    public static TabActivity getInstance() {
        return instance != null ? instance.get() : null;
    }

    /**
     * Rebuilds the drawer menu from scratch each time, dropping old items and the id map first.
     * With zero units or no tenant id a non-cancelable dialog forces logout through the session
     * provider. With one unit the drawer is locked closed, the home button hidden and no unit
     * items are added; with several, each unit becomes an exclusive checkable item whose id is its
     * list position.
     */
    private void refreshUnitMenu() {
        if (navigationView == null) {
            return;
        }

        Menu rootMenu = navigationView.getMenu();
        rootMenu.clear();
        unitsById.clear();

        User user = User.Companion.getUser();
        unitsSubMenu = rootMenu.addSubMenu(1, 10, 0, R.string.tab_activity_select_unit);
        if (user != null) {
            final int unitCount = user.getUnits().size();
            final String tenantId = User.Companion.getTenantId();
            /* Enforce logging out if we have no available units */
            if (unitCount == 0 || tenantId == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.tab_activity_zero_units_dialog_title);
                builder.setMessage(R.string.tab_activity_zero_units_dialog_description);
                builder.setPositiveButton(R.string.tab_activity_zero_units_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("TabActivity",  "Unit Count " + unitCount + ". TenantId is Null " + (tenantId == null) + ". Logout");
                        // Uses the static weak reference rather than this; it resolves to the live
                        // instance as long as this activity has not been destroyed and replaced.
                        AppContextProvider.Companion.clearSession(instance.get());
                        ElnoRelApplication.getAnalytics().logEvent("logout", null);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
            // if there is just one unit then hide unit selection menu
            if (drawerLayout != null) {
                boolean multipleUnits = unitCount > 1;

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(multipleUnits);
                    actionBar.setHomeButtonEnabled(multipleUnits);
                }

                if (!multipleUnits) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    return;
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }

            // add unit numbers
            Unit selectedUnit = User.Companion.getSelectedUnit();
            // Exclusive checkable group 0 makes the unit items behave like radio buttons, so at
            // most one unit appears checked.
            unitsSubMenu.setGroupCheckable(0, true, true);
            int i = 0;
            for (Unit unit : user.getUnits()) {
                MenuItem item = unitsSubMenu.add(0, i, i, getString(R.string.tab_activity_unit) + " " + unit.getLabel());
                item.setCheckable(true);
                item.setChecked(selectedUnit != null && selectedUnit.getId().equals(unit.getId()));
                unitsById.append(item.getItemId(), unit);
                i++;
            }
        }
    }

    /**
     * Publishes one launcher shortcut per distinct panel of the selected unit, up to the
     * launcher's per-activity limit, on Android 7.1 and newer only. Panels are offered when the
     * unit has no building or its building enables the door button. The list is only pushed when
     * non-empty, so with no panels the existing dynamic shortcuts are left as they were.
     */
    private void updateAppShortcuts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }

        if (User.Companion.getUser() == null) {
            return;
        }

        Set<Long> panelIds = new HashSet<>();
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return;
        }
        int count = shortcutManager.getMaxShortcutCountPerActivity();
        List<ShortcutInfo> shortcuts = new ArrayList<>(count);
        Unit unit = User.Companion.getSelectedUnit();
        if (unit != null) {
            // The list is empty here, so this returns only when the launcher allows zero
            // shortcuts.
            if (shortcuts.size() >= count) {
                return;
            }
            if (unit.getBuilding() == null || unit.getBuilding().isDoorButtonEnabled()) {
                List<Panel> panels = unit.getPanels();
                if (panels != null) {
                    for (Panel panel : panels) {
                        // Panels are de-duplicated by their numeric id; example: panels with ids
                        // 7, 7, 9 produce two shortcuts.
                        if (panelIds.contains(panel.getLongId())) {
                            continue;
                        }
                        panelIds.add(panel.getLongId());
                        Intent shortcutActivity = new Intent(this, ShortcutActivity.class);
                        shortcutActivity.setAction("shortcut_open_door");
                        // The shortcut intent carries the unit and panel as JSON strings under the
                        // "parcel_" keys, serialized with the app's shared Moshi setup, so
                        // ShortcutActivity must parse them with matching adapters.
                        Moshi mMoshi = RetrofitSingleton.INSTANCE.generateMoshi();
                        String unitJson = mMoshi.adapter(Unit.class).toJson(unit);
                        String panelJson = mMoshi.adapter(Panel.class).toJson(panel);
                        shortcutActivity.putExtra("parcel_unit", unitJson);
                        shortcutActivity.putExtra("parcel_panel", panelJson);
                        // The shortcut id is the panel's string id, so rebuilding the list
                        // replaces shortcuts for the same panel rather than duplicating them; a
                        // null panel name throws here.
                        ShortcutInfo panelShortcut = new ShortcutInfo.Builder(this, panel.getId())
                                .setShortLabel(Objects.requireNonNull(panel.getName()))
                                .setLongLabel(Objects.requireNonNull(panel.getName()) + " " + getString(R.string.shortcut_open_door))
                                .setIcon(Icon.createWithResource(this, R.drawable.open_door))
                                .setDisabledMessage(getString(R.string.shortcut_error_disabled))
                                .setIntent(shortcutActivity)
                                .build();
                        shortcuts.add(panelShortcut);
                        // Example: limit 4 and six distinct panels yields the first four panels in
                        // list order.
                        if (shortcuts.size() >= count) {
                            break;
                        }
                    }
                }
            }
        }
        if (shortcuts.size() > 0) {
            shortcutManager.setDynamicShortcuts(shortcuts);
        }
    }

    /**
     * Maps each tab id to an analytics screen name; ids not listed, and all calls before
     * screenTracked is set, report nothing.
     */
    private void reportScreenName(int itemId) {
        if (!screenTracked) {
            return;
        }
        switch (itemId) {
            case R.id.action_home:
                ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Home screen", null);
                break;
            case R.id.action_calls:
                ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Calls list screen", null);
                break;
            case VIRTUAL_KEYS_ITEM_ID:
                ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Virtual keys list screen", null);
                break;
            case R.id.action_account:
                ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Account settings screen", null);
                break;
            case R.id.action_user_activity:
                ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Activities list screen", null);
                break;
        }
    }

    /**
     * Position indexes the item views inside the bottom bar's first child, the menu view; the
     * badge view is inflated only if that item has none, so repeated calls never stack badges.
     */
    public void showBadge(int position) {
        if (bottomNav != null) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(position);
            if (itemView.findViewById(R.id.notifications_badge) == null) {
                itemView.addView(LayoutInflater.from(this).inflate(R.layout.notification_badge, menuView, false));
            }
        }
    }

    /**
     * Posted on EventBus rather than called directly, so whichever calls screen is registered
     * reloads itself.
     */
    public void requestCallsRefresh() {
        EventBus.getDefault().post(new CallsRefreshRequest());
    }

    /**
     * Does nothing when the user activity fragment is absent or of another type; the same guarded
     * lookup pattern is used by the other fragment helpers below.
     */
    public void refreshUserActivity() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_user_activity);
        if (fragment != null && fragment instanceof UserActivityFragment) {
            UserActivityFragment instance = (UserActivityFragment) fragment;
            instance.resetCurrentTab();
        }
    }

    public void refreshVirtualKeys() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (fragment != null && fragment instanceof VKRootFragment) {
            ((VKRootFragment) fragment).showCurrentKeys();
        }
    }

    /**
     * Called by the user activity fragment to bind its pager to this activity's tab strip, whose
     * selection then drives the clear-all action.
     */
    public void setupTabLayout(ViewPager viewPager) {
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    public void clearCallHistory() {
        Fragment callFragment = getSupportFragmentManager().findFragmentById(R.id.fr_calls);
        if (callFragment == null) {
            return;
        }
        if (callFragment instanceof CallHistoryFragment) {
            // calls are not cleared here
        }
    }

    /**
     * Confirmed through the clear-all dialog on the user activity tab; it asks the fragment to
     * refresh its current sub-tab.
     */
    public void clearUserActivity() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_user_activity);
        if (fragment != null && fragment instanceof UserActivityFragment) {
            UserActivityFragment instance = (UserActivityFragment) fragment;
            instance.refreshCurrentTab();
        }
    }

    /**
     * Reached from the virtual keys clear-all dialog; asks the keys fragment to load its current
     * keys.
     */
    public void clearVirtualKeys() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (fragment != null && fragment instanceof VKRootFragment) {
            VKRootFragment instance = (VKRootFragment) fragment;
            instance.loadCurrentKeys();
        }
    }

    public void resetVirtualKeys() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (fragment != null && fragment instanceof VKRootFragment) {
            VKRootFragment instance = (VKRootFragment) fragment;
            instance.clearCurrentKeys();
        }
    }

    /**
     * Updates bottom navigation view with new fragment if needed
     */
    protected void setVirtualKeysTabEnabled(boolean enabled) {
        // Repeated calls with the same value return at once, so adding the menu item cannot happen
        // twice.
        if (virtualKeysEnabled == enabled) {
            return;
        }
        virtualKeysEnabled = enabled;
        if (!enabled) {
            // When disabling while the keys panel is showing, the UI moves to home before the item
            // disappears, so no panel is left visible without a matching bottom item.
            if (virtualKeysView.getVisibility() == View.VISIBLE) {
                showTab(R.id.action_home);
                if (bottomNav != null) {
                    bottomNav.setSelectedItemId(R.id.action_home);
                }
            }
        }
        if (bottomNav != null) {
            if (enabled) {
                // The current selection is saved and restored around the add so adding the keys
                // item (order 3) leaves the user on the same tab.
                int currentId = bottomNav.getSelectedItemId();
                bottomNav.getMenu().add(Menu.NONE, VIRTUAL_KEYS_ITEM_ID, 3, R.string.main_screen_menu_virtual_keys).setIcon(R.drawable.ic_keys);
                bottomNav.setSelectedItemId(currentId);
            } else {
                bottomNav.getMenu().removeItem(VIRTUAL_KEYS_ITEM_ID);
            }
        }
    }

    /**
     * Returns null when the user activity fragment is missing or of another type, so callers must
     * check.
     */
    protected UserActivityFragment getUserActivityFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_user_activity);
        if (fragment != null && fragment instanceof UserActivityFragment) {
            return (UserActivityFragment) fragment;
        }

        return null;
    }

    /**
     * Initializes the notification manager before moving the bottom bar to calls; the tab switch
     * itself happens through the bottom bar's selection listener.
     */
    protected void showMissedCalls() {
        NotificationManager.initialize(this);

        // show calls fragment
        if (bottomNav != null) {
            bottomNav.setSelectedItemId(R.id.action_calls);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        Logger.log("TabActivity/onCreate:","");
    
        // if user is not logged in return to login activity
        if (User.Companion.getUser() == null || User.Companion.getUser().getSipUsername() == null) {
            Intent intent = new Intent(this, AuthHolderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Logger.log("TabActivity/onCreate:","Started login activity");
            finish();
            return;
        }
    
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A non-empty pending token in shared preferences is sent to the server on a plain
        // background thread so network work stays off the main thread.
        String token = prefs.getString("register_token_on_server", null);
        if (token != null && token.length() > 0) {
            Logger.log("TabActivity/onCreate:","Starts to register FB token on the server");
            final String registerToken = token;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ListenerService.Companion.registerToken(getApplicationContext(), registerToken);
                }
            }).start();
        }

        // Device setup runs its three steps in this fixed order before preference migration and
        // before any view is created.
        DeviceSetup setup = new DeviceSetup(prefs, getPackageManager());
        setup.apply();
        setup.verify();
        setup.sync();

        // migrate stored preferences
        PrefsMigrator.migrate(prefs);

        // start beacon services
        if (AppPreferences.Prefs.getBoolean("KEY_SP_LOCATION_SERVICES", false)) {
            try {
                BeaconService.enableBluetooth();
                Intent beaconService = new Intent(this, BeaconService.class);
                startService(beaconService);
            } catch (RuntimeException e) {
                FirebaseCrashlytics.getInstance().log("beacon_issue_runtime");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // set layout
        setContentView(R.layout.activity_tab);
        // find widgets
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        tabLayout = findViewById(R.id.tabs);
        // Keeps clear-all in sync with the user activity sub-tabs: visible only for the tab at
        // position 1, the same rule updateMenuItems applies.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (optionsMenu != null) {
                    final MenuItem clearItem = optionsMenu.findItem(R.id.action_clear_all);
                    if (clearItem != null) {
                        clearItem.setVisible(tab.getPosition() == 1);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        bottomNav = findViewById(R.id.bottom_navigation_view);
        homeView = findViewById(R.id.fr_home);
        callsView = findViewById(R.id.fr_calls);
        userActivityView = findViewById(R.id.fr_user_activity);
        virtualKeysView = findViewById(R.id.fr_vk);
        accountView = findViewById(R.id.fr_account);

        // Shown by default; refreshUnitMenu below may hide the home button again when there is
        // only one unit.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.tab_activity_menu_opened, R.string.tab_activity_menu_closed) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Opening the drawer is reported as its own analytics screen, separate from the
                // tab names.
                ElnoRelApplication.getAnalytics().setCurrentScreen(TabActivity.this, "Unit list screen", null);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.navigation);
        // Must run before the item listener is used, since it fills unitsById, which maps drawer
        // item ids back to units.
        refreshUnitMenu();
        navigationView.setNavigationItemSelectedListener(
                item -> {
                    drawerLayout.closeDrawers();

                    // Items other than unit entries, or any item when the map is empty, find no
                    // unit and only close the drawer.
                    Unit selectedUnit = unitsById.get(item.getItemId());
                    if (selectedUnit != null) {
                        selectUnit(selectedUnit);
                    }

                    return true;
                });
    
    
        // All bottom bar taps, and programmatic setSelectedItemId calls, reach showTab through
        // this listener.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                showTab(menuItem.getItemId());
                return true;
            }
        });
        // The keys tab is decided before the first showTab so a restored keys tab id has a menu
        // item to select.
        Unit selectedUnit = User.Companion.getSelectedUnit();
        Zone zone = selectedUnit != null ? selectedUnit.getZone() : null;
        Building building = zone != null ? zone.getBuilding() : null;
        boolean vkSupported = building != null && building.isVKEnabled() && selectedUnit.isQRKeyEnabled();
        setVirtualKeysTabEnabled(vkSupported);
        int tabId = R.id.action_home;
        // Restores the tab saved in onSaveInstanceState, defaulting to home for a fresh start or a
        // missing key.
        if (savedInstanceState != null) {
            tabId = savedInstanceState.getInt(OPENED_FRAGMENT, R.id.action_home);
        }
        showTab(tabId);
        if (bottomNav != null) {
            bottomNav.setSelectedItemId(tabId);
        }
    
        // Published only after the views and tab are set up, so getInstance callers see a ready
        // activity.
        instance = new WeakReference<>(this);
        Handler handler = new Handler();
        // Registered after setup so EventBus handlers can assume bottomNav and the panels exist.
        EventBus.getDefault().register(this);
    
        // Badges are rebuilt from the static counters since the new view tree starts without them;
        // a badge is skipped when its own tab is the selected one.
        if (bottomNav != null) {
            if (missedCallCount > 0 && bottomNav.getSelectedItemId() != R.id.action_calls) {
                showBadge(1);
            }
            if ((unseenDoorReleases > 0 || unseenMessages > 0) && bottomNav.getSelectedItemId() != R.id.action_user_activity) {
                showBadge(2);
            }
        }
    
        updateAppShortcuts();

        // Posting defers enabling screen tracking until the view's message queue runs, after the
        // setup-time tab switches above, and then reports the currently selected tab once.
        accountView.post(new Runnable() {
            @Override
            public void run() {
                if (!screenTracked) {
                    screenTracked = true;
                    if (bottomNav != null) {
                        reportScreenName(bottomNav.getSelectedItemId());
                    }
                }
            }
        });
        AnalyticsTracker.INSTANCE.trackSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so later tab switches can toggle its items, and applies the current tab's
        // visibility now since earlier showTab calls found no menu.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        optionsMenu = menu; // save reference for later
        updateMenuItems(bottomNav != null ? bottomNav.getSelectedItemId() : R.id.action_home);
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.log("TabActivity/onDestroy:");
        super.onDestroy();
        // Only clears the shared reference when it points at this activity, so destroying an old
        // instance after a new one was created does not erase the new one.
        if(instance != null && instance.get() == this) {
            instance = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewCallStatus(CallStatusEvent event) {
        // A missed call adds to the count and shows the badge only when calls is not the selected
        // tab; on the calls tab the count is reset and non-missed calls change nothing.
        if(bottomNav != null) {
            if(bottomNav.getSelectedItemId() != R.id.action_calls) {
                if (event.isMissed()) {
                    missedCallCount++;
                    showBadge(1);
                }
            } else {
                missedCallCount = 0;
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDoorReleaseNotification(DoorReleaseEvent event) {
        // The counter itself is not incremented here; it is expected to be bumped through the
        // static incrementUnseenDoorReleases, and this only draws the badge or resets the count.
        if(bottomNav != null) {
            if(bottomNav.getSelectedItemId() != R.id.action_user_activity) {
                showBadge(2);
            } else {
                unseenDoorReleases = 0;
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewEvent(StatusBarColorEvent event) {
        // Lets fragments change the window's status bar color through an event without a reference
        // to this activity.
        getWindow().setStatusBarColor(event.getColor());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.log("TabActivity/onNewIntent:");
        super.onNewIntent(intent);
        // Handles the incoming intent directly; onResume afterwards reads the activity's own
        // intent, whose handled keys were already removed.
        handleIntentExtras(intent);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageNotification(MessageEvent event) {
        if(bottomNav != null) {
            // Same pattern as door releases: badge position 2 off the user activity tab, counter
            // reset on it.
            if(bottomNav.getSelectedItemId() != R.id.action_user_activity) {
                showBadge(2);
            } else {
                unseenMessages = 0;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle options menu item clicks here.
        int id = item.getItemId();

        switch (id) {
            // The toolbar home button toggles the start drawer instead of navigating up.
            case android.R.id.home:
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
                return true;

            case R.id.action_clear_all:
                // Clear-all opens a confirmation dialog for the tab currently selected; the action
                // runs only from the positive button.
                if (bottomNav != null) {
                    switch (bottomNav.getSelectedItemId()) {
                        case R.id.action_calls:
                            Logger.log("TabActivity",": clear all calls");

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.tab_activity_action_calls_title_clear_all);
                            builder.setMessage(R.string.tab_activity_clear_all_calls_desc);
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.setPositiveButton(R.string.tab_activity_action_calls_pos_button_clear_all, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearCallHistory();
                                }
                            });
                            builder.show();
                            break;

                        case VIRTUAL_KEYS_ITEM_ID:
                            Logger.log("TabActivity",": clear all VKs");

                            AlertDialog.Builder vkBuilder = new AlertDialog.Builder(this);
                            vkBuilder.setTitle(R.string.tab_activity_action_vk_title_clear_all);
                            vkBuilder.setMessage(R.string.tab_activity_clear_all_vk_desc);
                            vkBuilder.setNegativeButton(android.R.string.cancel, null);
                            vkBuilder.setPositiveButton(R.string.tab_activity_action_vk_pos_button_clear_all, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearVirtualKeys();
                                }
                            });
                            vkBuilder.show();
                            break;

                        case R.id.action_user_activity:
                            Logger.log("TabActivity",": clear all user activity");
                            
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                            builder2.setTitle(R.string.tab_activity_action_user_activity_title_clear_all);
                            // If the user activity fragment is missing the switch ends before
                            // show, so no dialog appears; the message text comes from the fragment
                            // for its current sub-tab.
                            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fr_user_activity);
                            if (fr == null || !(fr instanceof UserActivityFragment)) {
                                break;
                            }
                            UserActivityFragment userActivityFragment = (UserActivityFragment) fr;
                            builder2.setMessage(userActivityFragment.getClearAllDescription());
                            builder2.setNegativeButton(android.R.string.cancel, null);
                            builder2.setPositiveButton(R.string.tab_activity_action_user_activity_pos_button_clear_all, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearUserActivity();
                                }
                            });
                            builder2.show();
                            break;
                    }
                }
                return true;

            case R.id.action_filter_by:
                // The dialog preselects index 1 when the calls fragment is filtering missed calls
                // and 0 otherwise; choosing posts the new filter on EventBus, where index 1 means
                // missed and 0 means all.
                Fragment frCalls = getSupportFragmentManager().findFragmentById(R.id.fr_calls);
                if (!(frCalls instanceof CallHistoryFragment)) {
                    return true;
                }
                final CallHistoryFragment callHistoryFragment = (CallHistoryFragment) frCalls;
                final AlertDialog.Builder callBuilder = new AlertDialog.Builder(this);
                callBuilder.setSingleChoiceItems(new CharSequence[]{getString(R.string.tab_activity_all_calls), getString(R.string.tab_activity_missed_calls)}, (callHistoryFragment.getFilter() == CallFilter.MISSED) ? 1 : 0, (dialog, which) -> {
                    CallFilter filter = (which == 1) ? CallFilter.MISSED : CallFilter.ALL;
                    EventBus.getDefault().post(new CallsFilterEvent(filter));
                    dialog.dismiss();
                });
                callBuilder.setTitle(R.string.tab_activity_filter_by);
                callBuilder.show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Logger.log("TabActivity/onPause:");
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Re-syncs the drawer indicator after the restored state is applied; it is null when
        // onCreate ended early at the login redirect.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        Logger.log("TabActivity/onResume:");
        // Reports the current tab on each return to the foreground, subject to screenTracked, then
        // consumes any pending intent action.
        if (bottomNav != null) {
            reportScreenName(bottomNav.getSelectedItemId());
        }
        super.onResume();
        handlePendingIntent();
    }

    /**
     * Bundle key for the selected bottom item id; written in onSaveInstanceState and read in
     * onCreate.
     */
    private static final String OPENED_FRAGMENT = "opened_fragment";
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (bottomNav != null) {
            // Saves the item id itself, including the keys item id, which onCreate can restore
            // only if the keys item exists again.
            outState.putInt(OPENED_FRAGMENT, bottomNav.getSelectedItemId());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // User info is synced before the inactive check so the check sees fresh server state each
        // time the activity becomes visible.
        User.Companion.syncUserInfo();
        checkUserInactive();
    }

    @Override
    protected void onStop() {
        Logger.log("TabActivity/onStop:");
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(SystemEvent event) {
        // A system event rebuilds the unit drawer and re-checks inactivity; notices are presented
        // only when some are pending, this activity is not finishing and no incoming call screen
        // is active.
        refreshUnitMenu();
        checkUserInactive();
        if (!isFinishing() && !IncomingCallActivity.Companion.isActive()) {
            NoticeChecker warner = new NoticeChecker();
            if (warner.countPending(this) > 0) {
                NoticePresenter.present(this);
            }
        }
    }
    /**
     * Asks the keys fragment to update its current keys, a third fragment operation distinct from
     * load and clear.
     */
    public void reloadVirtualKeys() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_vk);
        if (fragment != null && fragment instanceof VKRootFragment) {
            ((VKRootFragment) fragment).updateCurrentKeys();
        }
    }

    /**
     * Switches to the user activity tab first so the panel is visible before the fragment selects
     * its doors sub-tab.
     */
    protected void handleDoorOpened() {
        showUserActivityTab();
        UserActivityFragment fragment = getUserActivityFragment();
        if (fragment != null) {
            fragment.showDoorsTab();
        }
    }

    /**
     * Same order as door handling, but the fragment switches to its calls sub-tab.
     */
    protected void handleNewMessage() {
        showUserActivityTab();
        UserActivityFragment fragment = getUserActivityFragment();
        if (fragment != null) {
            fragment.showCallsTab();
        }
    }

    /**
     * Removes every badge view with the badge id from that item, looping in case more than one was
     * added.
     */
    public void clearBadge(int position) {
        if (bottomNav != null) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(position);
            View badge = itemView.findViewById(R.id.notifications_badge);
            while (badge != null) {
                itemView.removeView(badge);
                badge = itemView.findViewById(R.id.notifications_badge);
            }
        }
    }

    protected void showUserActivityTab() {
        // Shows the panel and moves the bottom bar selection, keeping both consistent as the
        // notification handlers need.
        showTab(R.id.action_user_activity);
        if (bottomNav != null) {
            bottomNav.setSelectedItemId(R.id.action_user_activity);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(UnitSelectedEvent event) {
        checkUserInactive();
        refreshUnitMenu();
    }
}
