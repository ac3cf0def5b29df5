/*
 * Hosts the home tab, which shows a welcome header, a collapsing app bar with the building logo
 * and a wallpaper, a reorderable list of panels, and a sliding connection-status banner. The
 * fragment registers with EventBus when it is constructed, so unit, panel, system and network
 * events can arrive before or after its views exist; every view is kept in a nullable field and
 * checked before use. onCreateView binds the views and then fills them once. Later events re-run
 * the same update methods. Banner animations are tracked by the two animating flags and a Handler
 * message that hides the banner after a delay.
 */
package com.elnorel.elnorel.hometab

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.DimensionUtils
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.RemoteParam
import com.elnorel.elnorel.ConnectivityChecker
import com.elnorel.elnorel.api.BuildingContact
import com.elnorel.elnorel.model.dto.MobileAppIntegrations
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.events.NetworkStateEvent
import com.elnorel.elnorel.events.PanelsChangedEvent
import com.elnorel.elnorel.events.SystemEvent
import com.elnorel.elnorel.events.UnitSelectedEvent
import com.elnorel.elnorel.integration.salto.data.SaltoDataStore
import com.elnorel.elnorel.integration.ui.IntegrationScreen
import com.elnorel.elnorel.registration.RegistrationStartedEvent
import com.elnorel.elnorel.registration.RegistrationStateEvent
import com.elnorel.elnorel.utils.BlockableAppBarLayoutBehavior
import com.elnorel.elnorel.utils.WallpaperLoadTask
import com.elnorel.elnorel.utils.touch.PanelsCallback
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.process.BitmapProcessor
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : Fragment() {
    /**
     * The view fields stay null until onCreateView binds them. Each update method checks for null
     * so that events handled before that point do nothing to the UI.
     */
    private var buildingLogo: ImageView? = null
    private var appBar: AppBarLayout? = null
    private var wallpaper: ImageView? = null
    private var nameText: TextView? = null
    private var unitText: TextView? = null
    private var address1Text: TextView? = null
    private var address2Text: TextView? = null
    private var connectionStatus: TextView? = null
    private var panelsList: RecyclerView? = null

    /**
     * Records the last state reported by the offset listener, so the logo fades only when the bar
     * moves into or out of the fully collapsed position, not on every scroll step.
     */
    private var appBarCollapsed = false

    /**
     * Built the first time loadBuildingLogo runs and reused on later calls.
     */
    private var logoOptions: DisplayImageOptions? = null

    //Wallpaper
    private val remoteConfig: FirebaseRemoteConfig

    //Connection status
    private val handler = Handler(Handler.Callback { msg ->
        if (msg.what == CONNECT_STATUS_HIDE) {
            hideConnectionStatus()
            return@Callback true
        }
        false
    })
    /**
     * The animatingIn and animatingOut flags are set while a slide animation runs and cleared in
     * its end action, so a second show or hide cannot start on top of a running one.
     */
    private var animatingIn = false
    private var animatingOut = false
    /**
     * After a connected state, the banner waits 2500 ms before it slides away. The slide
     * animations themselves take 1000 ms.
     */
    private val connectedHideDelayMs = 2500
    private val animationDurationMs = 1000

    init {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // Registering here, rather than in onCreateView, keeps the fragment subscribed for its
        // whole life until onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    /**
     * Slides the banner up by its own measured height, and only then marks it GONE. If the banner
     * is missing, already gone, or already sliding out, the method returns without doing anything.
     */
    private fun hideConnectionStatus() {
        handler.removeCallbacks(null)
        if (connectionStatus == null || (connectionStatus != null && connectionStatus!!.visibility == View.GONE) || animatingOut) {
            return
        }
        animatingOut = true

        val connectionStatusTmp = connectionStatus!!
        connectionStatusTmp.clearAnimation()
        connectionStatusTmp.animation?.cancel()
        // The target is an absolute translation. With a 48 px banner the view ends at -48, and the
        // next show adds 48 back to reach 0.
        connectionStatusTmp.animate()?.translationY(-connectionStatus!!.measuredHeight.toFloat())
                ?.setDuration(animationDurationMs.toLong())
                ?.withEndAction {
                    connectionStatus?.visibility = View.GONE
                    animatingOut = false
                }
    }

    /**
     * Forces the bar open and resets the collapsed flag by hand, so the logo fades back in even if
     * the offset listener does not report the change.
     */
    private fun expandAppBar() {
        appBar?.setExpanded(true)
        appBarCollapsed = false
        fadeIn(buildingLogo)
    }

    /**
     * Shows the current building's logo from a local file, downloading the file first if needed.
     * The stored URL per building decides whether the cached file is stale.
     */
    private fun loadBuildingLogo() {
        val context = context ?: return

        val logoFile = DimensionUtils.getLogoFile(context)
        val selectedUnit = User.getSelectedUnit()

        val imageUrl = selectedUnit?.zone?.building?.images?.mediumUrl
        //Make sure that we store image file for current building
        val sharedPreferences = context.getSharedPreferences(BUILDING_LOGO_ID_STORAGE, Context.MODE_PRIVATE)
        // With no selected unit, the template produces a key ending in "null", so every unit-less
        // state shares one entry.
        val key = LOGO_ID_KEY + selectedUnit?.zone?.building?.id

        // A changed or newly seen URL is saved and the old file is deleted. This forces the
        // download below, so a building whose image changed never shows the old file.
        if (sharedPreferences.getString(key, null) != imageUrl) {
            //If not - download new image
            sharedPreferences.edit().putString(key, imageUrl).apply()
            if (logoFile != null && logoFile.exists()) {
                logoFile.delete()
            }
        }

        if (logoFile != null && !logoFile.exists() && imageUrl != null) {
            val builtImageUrl = imageUrl
            // Downloads off the main thread. On success, if the fragment is still attached to a
            // running activity, the method runs again on the UI thread. That second pass finds the
            // stored URL unchanged and the file present, so it only displays the image. A failed
            // download leaves the placeholder until the next call.
            thread {
                if (DimensionUtils.downloadLogo(builtImageUrl, logoFile) && !isDetached && this@HomeFragment.context is FragmentActivity) {
                    val activity = this@HomeFragment.context as FragmentActivity
                    if (!activity.isFinishing) {
                        activity.runOnUiThread { loadBuildingLogo() }
                    }
                }
            }
        }

        if (logoOptions == null) {
            logoOptions = DisplayImageOptions.Builder()
                    .postProcessor(LogoPostProcessor)
                    .showImageOnLoading(R.drawable.logo_elnorel_padding)
                    .showImageForEmptyUri(R.drawable.logo_elnorel_padding)
                    .showImageOnFail(R.drawable.logo_elnorel_padding)
                    .cacheInMemory(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build()
        }

        // A present file is shown through ImageLoader with the post-processor. Otherwise the
        // bundled placeholder is set directly.
        if (buildingLogo != null) {
            if (logoFile != null && logoFile.exists()) {
                ImageLoader.getInstance().displayImage(Uri.fromFile(logoFile).toString(), buildingLogo, logoOptions)
            } else {
                buildingLogo!!.setImageResource(R.drawable.logo_elnorel_padding)
            }
        }
    }

    /**
     * Rebuilds the panel list for the selected unit in this order: the SALTO_KS integration item
     * first when enabled and available, then the unit's panels, then a building contact item. The
     * result is reordered by the user's saved order and bound to a new adapter with drag support.
     */
    private fun updatePanels() {
        val elements = User.getSelectedUnit()?.panels
        val id = User.getSelectedUnit()?.id
        val list = mutableListOf<HomeItem>()

        //Salto_ks goes first
        val availableIntegrations = User.getSelectedUnit()?.building?.enabledIntegrations
        if(availableIntegrations != null &&
                availableIntegrations.contains(MobileAppIntegrations.SALTO_KS)
                && SaltoDataStore().isAvailable()){
            list.add(HomeItem(IntegrationScreen.SALTO_KS))
        }

        if(elements != null){
            elements.forEach { list.add(HomeItem(it)) }
        }

        //Handling contact button for building
        val building = User.getSelectedUnit()?.building
        // The contact item needs both a non-empty label and a non-empty phone number. Either one
        // missing leaves the item out.
        if(building?.buildingContactLabel != null
                && !building.buildingContactLabel.isNullOrEmpty()
                && !building.buildingContactPhoneNumber.isNullOrEmpty()){
            list.add(HomeItem(BuildingContact(building.buildingContactPhoneNumber!!,
                        building.buildingContactLabel!!)))
        }

        // Only the sorted copy goes to the adapter. The unsorted list is used below to count items
        // for the app bar decision.
        val sortedList = sortPanels(list, id)
        Logger.log(this, "ELement list size ${sortedList.size}. For unit id $id")
        val adapter = PanelsAdapter(sortedList, activity, id, ::startCall)
        val callback = PanelsCallback(adapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(panelsList)
        adapter.attachTouchHelper(touchHelper)
        // The count starts at the full item count. It drops by one for each panel with door locks
        // when elevators and the door button are both disabled and the panel is not a front-door
        // view. Example: three items where one such panel matches gives 2.
        var length = list.size

        val multiWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity?.isInMultiWindowMode == true

        val layoutManager = LinearLayoutManager(activity)
        panelsList?.layoutManager = layoutManager
        panelsList?.adapter = adapter
        list.forEach {
            if(it.type == HomeItemType.PANEL){
                val panel = it.panel
                val doorLocks = panel?.doorLocks
                if (panel != null && doorLocks != null && doorLocks.isNotEmpty()) {
                    //Exclude elevators from count if they are not enabled
                    if(!User.getSelectedUnit()?.building?.isElevatorEnabled!!){
                        if(!User.getSelectedUnit()?.building?.isDoorButtonEnabled!!
                                && panel.getFrontDoorView() == false){
                            length--
                        }
                    }
                }
            }
        }

        // If the app bar is missing or not inside a CoordinatorLayout, the method returns here,
        // skipping both the drag block and the expand.
        val params = appBar?.layoutParams as? CoordinatorLayout.LayoutParams ?: return
        val behavior = params.behavior as BlockableAppBarLayoutBehavior
        //Block dragging if there is multiple panels or if application running in multi window mode
        behavior.setDragBlocked(length > 1 || multiWindow)

        //Expand bar again to make sure there is no incorrect state
        if (length < 2) {
            expandAppBar()
        }
    }

    /**
     * Fills the header from the cached user and unit. A null logo view is used to tell that the
     * views are not bound yet.
     */
    private fun updateUserInfo() {
        if (buildingLogo != null) {
            val user = User.getUser()
            val userName = user?.firstName
            if (userName != null) {
                nameText?.text = getString(R.string.home_fragment_welcome_home_pattern, userName)
                val selectedUnit = User.getSelectedUnit()
                if (selectedUnit != null) {
                    unitText?.text = String.format(Locale.US, "%s %s", getString(R.string
                            .home_fragment_unit), selectedUnit.label)
                    address1Text?.text = selectedUnit.zone?.building?.address?.address1 ?: ""
                    address2Text?.text = selectedUnit.zone?.building?.address?.address2 ?: ""
                }
            } else {
                nameText?.setText(R.string.home_fragment_loading)
                unitText?.text = ""
                address1Text?.text = ""
                address2Text?.text = ""
            }
        }
    }

    /**
     * Chooses between the remote-config URLs and the bundled day/night drawables using the period
     * from resolveDayOrNight. Only PERIOD_NIGHT selects night, so the 0 returned for an
     * unsupported time zone shows the day wallpaper.
     */
    private fun updateWallpaper() {
        if (activity != null) {
            val dayOrNight = resolveDayOrNight(Calendar.getInstance(), TimeZone
                    .getDefault())
            if (remoteConfig.getBoolean(RemoteParam.USE_CUSTOM_WALLPAPER_ANDROID.paramName)) {
                val wallpaperUrl: String
                if (dayOrNight == PERIOD_NIGHT) {
                    wallpaperUrl = remoteConfig.getString(RemoteParam.NIGHT.paramName)
                } else {
                    wallpaperUrl = remoteConfig.getString(RemoteParam.DAY.paramName)
                }
                WallpaperLoadTask(wallpaperUrl, activity, wallpaper, dayOrNight).execute()
            } else {
                val wallpaperResId: Int
                if (dayOrNight == PERIOD_NIGHT) {
                    wallpaperResId = R.drawable.banner_night
                } else {
                    wallpaperResId = R.drawable.banner_day
                }
                wallpaper?.setImageResource(wallpaperResId)
            }
        }
    }

    /**
     * Any pending hide is cancelled first, so a delayed hide queued by an earlier connected event
     * cannot remove a newly shown status.
     */
    private fun showConnectionStatus() {
        handler.removeMessages(CONNECT_STATUS_HIDE)
        // While a hide is still running, the show is retried after one animation duration, 1000
        // ms, instead of starting a second animation on the same view.
        if (animatingOut) {
            if (connectionStatus != null) {
                connectionStatus!!.postDelayed(Runnable { this.showConnectionStatus() }, animationDurationMs
                        .toLong())
            }
            return
        }
        // With animatingOut already ruled out, this returns when the banner is missing, already
        // visible, or already sliding in.
        if ((connectionStatus == null || connectionStatus!!.visibility != View.GONE) && !animatingOut || animatingIn) {
            return
        }
        animatingIn = true

        connectionStatus?.clearAnimation()
        connectionStatus?.animation?.cancel()
        // The movement is relative, so it reverses the hide's move to minus the height. The view
        // is made visible at the start of the animation.
        connectionStatus?.animate()?.translationYBy(connectionStatus!!.measuredHeight.toFloat())
                ?.setDuration(animationDurationMs.toLong())
                ?.withStartAction { connectionStatus?.visibility = View.VISIBLE }
                ?.withEndAction { animatingIn = false }
    }

    /**
     * Opens a tel: URI for the given number and records a tracking event. The panels adapter
     * receives this method as a callback.
     */
    private fun startCall(number: String) {
        val activity = activity
        activity?.let {
            val callIntent = Intent(Intent.ACTION_VIEW)
            callIntent.data = Uri.parse("tel:$number")
            it.startActivity(callIntent)
            ElnoRelApplication.tracker().track("call_building_contact", null)
        }

    }

    private fun setupAppBarListener() {
        appBar?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val offsetAbs = Math.abs(verticalOffset)
            // The bar counts as collapsed only when the absolute offset equals the total scroll
            // range exactly.
            if (offsetAbs - appBarLayout.totalScrollRange == 0) {
                if (!appBarCollapsed) {
                    appBarCollapsed = true
                    fadeOut(buildingLogo)
                }
            } else {
                if (appBarCollapsed) {
                    appBarCollapsed = false
                    fadeIn(buildingLogo)
                }
            }
        })
    }

    private fun fadeIn(view: View?) {
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 300
        // fillAfter keeps the final alpha once the 300 ms animation ends, so the logo stays hidden
        // or shown.
        animation.fillAfter = true
        if (view != null) {
            view.startAnimation(animation)
        }
    }

    private fun fadeOut(view: View?) {
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 300
        animation.fillAfter = true
        if (view != null) {
            view.startAnimation(animation)
        }
    }

    /**
     * Reorders items by the comma-separated id list saved under the key "userId,unitId". Saved ids
     * come first in saved order, then any unsaved items in arrival order. Example: saved "b,a" and
     * incoming ids a, b, c give b, a, c. Saved ids with no matching item are skipped. A null input
     * list returns an empty list.
     */
    private fun sortPanels(list: List<HomeItem>?, unitId: String?): List<HomeItem> {
        val resultList = mutableListOf<HomeItem>()
        val application = ElnoRelApplication.appContext()
        val preferences = application.getSharedPreferences(PANELS_SORT_KEY, Context.MODE_PRIVATE)
        // If there is no user, the null id becomes the text "null" in the key.
        val panelsSorted = preferences.getString(User.getUser()?.id.toString() + "," + unitId, "")

        val sorted = panelsSorted?.split(",")

        if (list != null && sorted != null && sorted!!.isNotEmpty()) {
            val items = mutableListOf<String>()
            list.forEach { items.add(it.id) }
            //Use panel list saved from sort
            sorted.forEach{ item ->
                if (items.contains(item)) {
                    //Add in order of sorted preference order
                    resultList.add(list[items.indexOf(item)])
                }
            }
            list.forEach { item ->
                //Add any newly delivered panels in order they come in
                if (!resultList.contains(item)) {
                    resultList.add(item)
                }
            }
        }

        return resultList
    }

    /**
     * Shows the banner and sets its text and colour for the given state. Only the connected state
     * schedules an automatic hide, after 2500 ms. The disconnected banner stays until a later
     * event changes it.
     */
    private fun updateConnectionStatus(event: NetworkStateEvent) {
        if (connectionStatus == null) {
            return
        }

        showConnectionStatus()

        if (event.isConnected) {
            connectionStatus!!.setText(R.string.home_fragment_connected)
            connectionStatus!!.setBackgroundResource(R.color.home_fragment_connection_status_connected)
            handler.sendEmptyMessageDelayed(CONNECT_STATUS_HIDE, connectedHideDelayMs.toLong())
        } else {
            connectionStatus!!.setText(R.string.home_fragment_connection_status_failed)
            connectionStatus!!.setBackgroundResource(R.color.home_fragment_connection_status_disconnected)
        }
    }

    /**
     * Binds the views, then runs the initial updates in order: logo, header, panels, the latest
     * cached registration state, wallpaper, and the current connectivity. Any exception in this
     * block is printed and the view is still returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        try {
            buildingLogo = view.findViewById<View>(R.id.iv_building) as ImageView
            appBar = view.findViewById<View>(R.id.appbar) as AppBarLayout
            wallpaper = view.findViewById<View>(R.id.iv_wall) as ImageView
            nameText = view.findViewById<View>(R.id.tv_name) as TextView
            unitText = view.findViewById<View>(R.id.tv_apt) as TextView
            address1Text = view.findViewById<View>(R.id.tv_address1) as TextView
            address2Text = view.findViewById<View>(R.id.tv_address2) as TextView
            connectionStatus = view.findViewById<View>(R.id.connection_status) as TextView
            panelsList = view.findViewById<View>(R.id.rv_panels) as RecyclerView
            val toolbarLayout = view.findViewById<View>(R.id.collapsing) as CollapsingToolbarLayout
            setupAppBarListener()

            loadBuildingLogo()
            updateUserInfo()
            updatePanels()

            onEvent(RegistrationStateEvent.Cache.latest())
            updateWallpaper()

            updateConnectionStatus(NetworkStateEvent(ConnectivityChecker.isConnected(activity)))
        } catch (ex: Exception) {
            System.out.print("Exception ${ex.message}")

        }

        // Ensure expanded at startup
        expandAppBar()

        return view
    }

    override fun onDestroy() {
        // Paired with the registration in init. Unregistering here, not in onDestroyView, means
        // events keep arriving after the view is gone, and the null checks above handle them.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SystemEvent) {
        updateUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdated(event: SystemEvent) {
        Logger.log("HomeFragment/UserInfoUpdated:", "")
        updatePanels()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkStateChangedEvent(state: NetworkStateEvent) {
        Logger.log("HomeFragment/onNetworkStateChangedEvent:", "Connected ${state.isConnected}")
        updateConnectionStatus(state)
    }

    override fun onStart() {
        super.onStart()
        // 12 hours is 43,200 seconds. This is the cache expiration passed to the fetch. On
        // success, the fetched values are activated before the wallpaper is reloaded, so
        // updateWallpaper reads the new settings.
        val cacheExpiration = TimeUnit.HOURS.toSeconds(12)
        val fetchTask = remoteConfig.fetch(cacheExpiration)
        fetchTask.addOnSuccessListener {
            remoteConfig.activateFetched()
            val clientDayUrl = remoteConfig.getString(RemoteParam.DAY.paramName)
            val clientNightUrl = remoteConfig.getString(RemoteParam.NIGHT.paramName)

            Logger.log(
                    "HomeFragment/remoteConfig:",
                    "OnSuccessListener day wallpaper: $clientDayUrl, night wallpaper: $clientNightUrl. " +
                            "Use Custom Wallpaper ${remoteConfig.getBoolean(RemoteParam.USE_CUSTOM_WALLPAPER_ANDROID.paramName)}"
            )
            updateWallpaper()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(e: PanelsChangedEvent) {
        updatePanels()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UnitSelectedEvent) {
        updateUserInfo()
        loadBuildingLogo()
        updatePanels()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RegistrationStateEvent) {
        Logger.log("HomeFragment/registrationState:", "state: ${event.state}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RegistrationStartedEvent) {
        Logger.log("HomeFragment/onRegStarted:", "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passes each decoded logo bitmap through DimensionUtils.processLogo before ImageLoader
     * displays it.
     */
    private object LogoPostProcessor : BitmapProcessor {
        override fun process(bitmap: Bitmap): Bitmap {
            return DimensionUtils.processLogo(bitmap)
        }
    }

    companion object {
        //region Logo
        private const val LOGO_ID_KEY = "logo_id_"
        private const val BUILDING_LOGO_ID_STORAGE = "BuildingLogoIdStorage"
        private const val PANELS_SORT_KEY = "PanelsSort"
        /**
         * The Handler message code that triggers hideConnectionStatus.
         */
        private const val CONNECT_STATUS_HIDE = 1
        /**
         * These are offsets in milliseconds. For example, 5 hours is 18,000,000 and 8 hours is
         * 28,800,000. They bound raw time-zone offsets west of UTC.
         */
        private const val TIME_ZONE_5 = 5 * 60 * 60 * 1000
        private const val TIME_ZONE_6 = 6 * 60 * 60 * 1000
        private const val TIME_ZONE_7 = 7 * 60 * 60 * 1000
        private const val TIME_ZONE_8 = 8 * 60 * 60 * 1000

        /**
         * Values returned by resolveDayOrNight. The method returns 0, which matches neither
         * constant, for time zones it does not handle.
         */
        private const val PERIOD_DAY = 1
        private const val PERIOD_NIGHT = 2

        /**
         * Maps the raw offset to one of four fixed locations, then returns PERIOD_DAY only when
         * the current instant falls strictly between the sunrise and sunset values; equality
         * counts as night. Example: a raw offset of -18,000,000 is above -21,600,000 and at most
         * -18,000,000, so it takes the first branch. An offset below -28,800,000, or any positive
         * one, returns 0.
         */
        fun resolveDayOrNight(currentDate: Calendar, timeZone: TimeZone): Int {
            val rawoffset = timeZone.rawOffset
            val l: f.b.a.d.a
            if (rawoffset > -TIME_ZONE_6 && rawoffset <= -TIME_ZONE_5) {
                //New York, NY
                l = f.b.a.d.a(40.7128, -74.0059)
            } else if (rawoffset > -TIME_ZONE_7 && rawoffset <= -TIME_ZONE_6) {
                //Kansas City, Missouri
                l = f.b.a.d.a(39.0997, -94.5786)
            } else if (rawoffset > -TIME_ZONE_8 && rawoffset <= -TIME_ZONE_7) {
                //Denver, Colorado
                l = f.b.a.d.a(39.7392, -104.9903)
            } else if (rawoffset == -TIME_ZONE_8) {
                //Reno, Nevada
                l = f.b.a.d.a(39.5296, -119.8138)
            } else {
                return 0
            }

            val targetTimeZoneCalendar = currentDate.clone() as Calendar
            targetTimeZoneCalendar.timeZone = timeZone
            val calculator = f.b.a.a(l, timeZone.id)
            val sunrise = calculator.a(currentDate)
            val sunset = calculator.b(currentDate)
            // A Calendar's millisecond time does not depend on its time zone, so this is the same
            // instant as currentDate.
            val targetTimeZoneCalendarTimeInMillis = targetTimeZoneCalendar.timeInMillis
            return if (targetTimeZoneCalendarTimeInMillis > sunrise.timeInMillis && targetTimeZoneCalendarTimeInMillis < sunset.timeInMillis) {
                PERIOD_DAY
            } else
                PERIOD_NIGHT
        }
    }
}
