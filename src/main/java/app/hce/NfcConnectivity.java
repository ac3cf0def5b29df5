/*
 * Connects the Android host card emulation stack to an HceEventListener. It keeps a list of
 * HceSession entries keyed by serial and addressing mode, adds or removes their AIDs in
 * CardEmulation for the NfcHceHandler component, and runs an HceState machine whose transitions
 * are reported through the listener. The constructor resolves the NFC adapter and card emulation,
 * registers a receiver for adapter changes and checks HCE support once. connectService then starts
 * and binds NfcHceExchange and runs the first state check. Incoming frames arrive through the
 * HceLibCallback methods, and replies leave through forwardToService; the session list is guarded
 * by lock, while connection and state flags use the instance monitor.
 */
package app.hce;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceExchange;
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceHandler;

import app.telmerex.model.Base64Util;

import com.telmerex.mobile.sdk.hce.HceException;
import com.telmerex.mobile.sdk.hce.HceServiceState;
import com.telmerex.mobile.sdk.hce.HceWrappedException;
import com.telmerex.mobile.sdk.nfc.HceState;
import com.telmerex.mobile.sdk.nfc.NfcAdapterState;
import com.telmerex.mobile.sdk.nfc.NfcException;
import com.telmerex.mobile.sdk.plugin.AddressingMode2;

import core.HceEventListener;
import core.HceSession;
import core.HceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class NfcConnectivity implements HceLibCallback {
    /**
     * Fixed two-byte reply sent back through forwardToService when an incoming frame has no
     * matching session or its session is not exactly ServiceStateEnabled.
     */
    private static final byte[] defaultResponse = new byte[]{(byte) 0x6F, (byte) 0x00};
    /**
     * Static, so one switch gates debug logging for every instance.
     */
    private static boolean loggingEnabled;
    /**
     * Explicit reference to this instance for the anonymous receiver and service connection;
     * onServiceConnected hands it to the remote service through attachHandler.
     */
    private final NfcConnectivity self = this;
    /**
     * Guards iteration over services and changes to session state; taken after the instance
     * monitor wherever both are held.
     */
    private final Object lock;
    /**
     * The adapter state is recomputed from isEnabled rather than read from the intent extra, so
     * any transitional state counts as Off. handleInterfaceChange runs only when the result
     * differs from the cached adapterState, so a burst of broadcasts that all map to Off triggers
     * one change, not several.
     */
    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(intent.getAction())) {
                NfcAdapterState newAdapterState = (nfcAdapter.isEnabled()) ? NfcAdapterState.NfcAdapterStateOn : NfcAdapterState.NfcAdapterStateOff;
                if (adapterState != newAdapterState) {
                    adapterState = newAdapterState;
                    self.handleInterfaceChange();
                }
            }
        }
    };
    /**
     * Set once the adapter has been read after connectService or an adapter change; the Init case
     * of updateHceState does nothing until it is true.
     */
    private boolean stateChecked;
    /**
     * Null until the receiver or updateNfcAdapterState sets it, so the first adapter broadcast
     * always counts as a change.
     */
    private NfcAdapterState adapterState;
    /**
     * Raw list of HceSession objects; synchronizedList covers single calls, but iteration still
     * needs lock, which is why every loop over it sits inside synchronized (lock).
     */
    private List services;
    private HceEventListener callback;
    private PackageManager packageManager;
    private NfcAdapter nfcAdapter;
    private CardEmulation cardEmulation;
    private Context context;
    /**
     * True from onDataEvent until onErrorCode or an adapter change; while true, enable and disable
     * requests are deferred as busy states.
     */
    private boolean connected;
    /**
     * Computed once in the constructor and not refreshed afterwards.
     */
    private boolean hceSupported;
    /**
     * Mirrors whether the adapter was on at the last read.
     */
    private boolean hceEnabled;
    private HceState hceState;
    /**
     * Session id of the most recent onAidMessage; null until the first one arrives, and reused by
     * forwardToService and onErrorCode.
     */
    private UUID sessionUuid;
    /**
     * On connect, the binder is wrapped as an HceExchangeService proxy, remoteBound is set, and
     * this object is attached as the handler; a RemoteException from attachHandler is only logged,
     * leaving the proxy bound but without a handler.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (loggingEnabled) self.log("on Service Connected");
            remoteService = HceExchangeService.Stub.asInterface(service);
            remoteBound = true;
            try {
                remoteService.attachHandler(self);
            } catch (RemoteException e) {
                if (loggingEnabled) self.log("Remote Exception");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (loggingEnabled) self.log("on Service Disconnected");
            remoteService = null;
            remoteBound = false;
        }
    };
    /**
     * Component whose AIDs are read and registered in CATEGORY_OTHER.
     */
    private ComponentName hceServiceComponent;
    /**
     * Component that connectService starts and binds; checkHceConfig requires it to be declared.
     */
    private ComponentName hceExchangeComponent;
    /**
     * Static, so the proxy and its bound flag are shared by all instances and cleared by
     * onServiceDisconnected.
     */
    private static HceExchangeService remoteService;
    private static boolean remoteBound;
    /**
     * Starts at 0xFF and is overwritten by each onErrorCode.
     */
    private int lastError;

    /**
     * Null context or callback throws at once. Any exception inside the try, including the
     * HceExceptions for a missing adapter or CardEmulation, reaches the caller wrapped in a new
     * HceException.
     */
    public NfcConnectivity(Context context, HceEventListener callback) throws HceException {
        if (loggingEnabled) {
            log("Create NfcConnectivity");
        }
        if (context == null) {
            throw new HceException("Context not valid");
        }
        if (callback == null) {
            throw new HceException("Callback Object is not valid");
        }
        this.context = context;
        this.callback = callback;
        try {
            packageManager = context.getPackageManager();
            nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
            if (nfcAdapter == null) {
                throw new HceException("No NFC support found");
            }
            cardEmulation = CardEmulation.getInstance(nfcAdapter);
            if (cardEmulation == null) {
                throw new HceException("No Card emulation support found");
            }
            hceServiceComponent = new ComponentName(this.context, NfcHceHandler.class);
            hceExchangeComponent = new ComponentName(this.context, NfcHceExchange.class);
        } catch (Exception ex) {
            throw new HceException(ex);
        }
        // checkHceSupport runs before services and lock are assigned; the checks it makes use only
        // packageManager, nfcAdapter, cardEmulation and the component names.
        this.context.registerReceiver(adapterStateReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
        hceState = HceState.HceStateInit;
        hceSupported = checkHceSupport();
        services = Collections.synchronizedList(new ArrayList<HceSession>());
        hceEnabled = false;
        stateChecked = false;
        lock = new Object();
        lastError = 0xFF;
    }

    private void logThrowable(Throwable throwable) {
        HceUtil.logException("NfcConnectivity", throwable);
    }

    /**
     * registerAidsForService replaces the whole AID set of the category, so the current set is
     * read first and the session's AID is added to it. Example: registered [A1], session AID A2,
     * so [A1, A2] is registered; if A2 is already present the unchanged list is registered again.
     * A failing buildAid returns false with nothing changed.
     */
    private boolean registerAid(HceSession hceSession) {
        List<String> aidsList = cardEmulation.getAidsForService(hceServiceComponent, CardEmulation.CATEGORY_OTHER);
        if (aidsList == null) {
            aidsList = new ArrayList<String>();
        }
        String aid;
        try {
            aid = hceSession.buildAid();
        } catch (HceWrappedException e) {
            return false;
        }
        if (!aidsList.contains(aid)) {
            aidsList.add(aid);
        }
        return cardEmulation.registerAidsForService(hceServiceComponent, CardEmulation.CATEGORY_OTHER, aidsList);
    }

    private void log(String info) {
        HceUtil.logDebug("NfcConnectivity", info);

    }

    private synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Verifies the manifest setup: NfcHceHandler must require BIND_NFC_SERVICE and carry
     * host_apdu_service meta-data, an xml resource named apduservice must exist, and
     * NfcHceExchange must be declared. It then probes registration with a temporary AID and
     * returns whether the probe succeeded.
     */
    private boolean checkHceConfig() {
        if (packageManager == null) {
            return false;
        }
        boolean serviceFound = false;
        try {
            ServiceInfo serviceInfo = packageManager.getServiceInfo(hceServiceComponent, PackageManager.GET_META_DATA);
            BaseBundle metaDataBundle = serviceInfo.metaData;
            String permission = serviceInfo.permission;
            if (permission != null && permission.equals(Manifest.permission.BIND_NFC_SERVICE)) {

                // A service with no meta-data leaves metaDataBundle null and this call throws;
                // checkHceSupport catches it and reports no support.
                Iterator<String> it = metaDataBundle.keySet().iterator();
                while (it.hasNext()) {
                    if (it.next().equals("android.nfc.cardemulation.host_apdu_service")) {
                        String name = "apduservice";
                        // getIdentifier returns 0 when no resource of that name and type exists.
                        int resId = context.getResources().getIdentifier(name, "xml", context.getPackageName());
                        if (resId != 0) {
                            serviceFound = true;
                        }
                    }
                }
            }
            // Only checks that the exchange service is declared; an undeclared one throws
            // NameNotFoundException and the method returns false.
            packageManager.getServiceInfo(hceExchangeComponent, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (!serviceFound) {
            return false;
        }

        //Check AID registration
        List<String> listAids = cardEmulation.getAidsForService(hceServiceComponent, CardEmulation.CATEGORY_OTHER);
        if (listAids == null) {
            listAids = new ArrayList<String>();
        }
        // Serial 0 in ProjectIdMode provides the AID used only for the registration probe.
        HceSession dummySession = new HceSession(0, AddressingMode2.ProjectIdMode);
        String aid = null;
        try {
            aid = dummySession.buildAid();
        } catch (NfcException e) {
            if (loggingEnabled) {
                log(e.getLocalizedMessage());
            }
        }
        listAids.add(aid);
        // Registers the probe AID alongside the existing ones, so a success shows registration
        // works for this component.
        boolean res = cardEmulation.registerAidsForService(hceServiceComponent, CardEmulation.CATEGORY_OTHER, listAids);

        // On success the set is put back as it was: removed entirely if it was empty before,
        // otherwise re-registered without the probe AID.
        if (res) {
            //Reset current AIDs
            listAids.remove(aid);
            if (listAids.size() == 0) {
                //Unregister all
                cardEmulation.removeAidsForService(hceServiceComponent, CardEmulation.CATEGORY_OTHER);
            } else {
                //Register existing
                cardEmulation.registerAidsForService(hceServiceComponent, CardEmulation.CATEGORY_OTHER, listAids);
            }
        }
        return res;
    }

    /**
     * Rebuilds the AID set without the session's AID. Example: [A1, A2] minus A2 registers [A1];
     * [A2] minus A2 leaves nothing, so removeAidsForService is used instead of registering an
     * empty list. Returns false if buildAid fails or CardEmulation refuses.
     */
    private boolean unregisterAid(HceSession hceSession) {
        List<String> aidsList = cardEmulation.getAidsForService(hceServiceComponent, CardEmulation.CATEGORY_OTHER);
        if (aidsList == null) {
            aidsList = new ArrayList<>();
        }
        String aid;
        try {
            aid = hceSession.buildAid();
        } catch (HceWrappedException e) {
            return false;
        }
        if (aidsList.contains(aid)) {
            aidsList.remove(aid);
        }
        boolean res = false;
        if (loggingEnabled) {
            log("disable AID on NFC");
        }
        if (aidsList.isEmpty()) {
            res = cardEmulation.removeAidsForService(hceServiceComponent, CardEmulation.CATEGORY_OTHER);
        } else {
            res = cardEmulation.registerAidsForService(hceServiceComponent, CardEmulation.CATEGORY_OTHER, aidsList);
        }
        if (!res) {
            if (loggingEnabled) {
                log("error during disable AID on NFC");
            }
        }
        return res;
    }

    /**
     * Linear search on the serial and mode pair, so the same serial in two modes gives two
     * separate sessions; returns null when none matches. Callers already holding lock can call it
     * because Java monitors are reentrant.
     */
    private HceSession findService(long serial, AddressingMode2 mode) {
        if (loggingEnabled) {
            log("get Service");
        }
        synchronized (lock) {
            if (loggingEnabled) {
                log("get Service with lock");
            }
            for (Object service: services) {
                HceSession hceSession = (HceSession) service;
                if (hceSession.getSerial() == serial && hceSession.getMode() == mode) {
                    return hceSession;
                }
            }
            if (loggingEnabled) {
                log("service no found with lock");
            }
        }
        return null;
    }

    /**
     * Completes disables deferred while a reader was connected. Each pass picks the last session
     * reporting isDisabledBusy and, if its AID is removed, sets it to ServiceStateDisabled. Passes
     * are capped by the list size at entry, so at most that many sessions are handled per call.
     */
    private void disablePendingServices() {
        synchronized (lock) {
            AddressingMode2 mode = AddressingMode2.MobileAppIdMode;
            long serial = 0;
            boolean foundDisabled;
            for (int i = 0, size = services.size(); i < size; i++) {
                foundDisabled = false;
                // Re-entering lock is allowed because the monitor is reentrant.
                synchronized (lock) {
                    for (Object service: services) {
                        HceSession hceSession = (HceSession) service;
                        if (hceSession.isDisabledBusy()) {
                            serial = hceSession.getSerial();
                            mode = hceSession.getMode();
                            foundDisabled = true;
                        }
                    }
                }
                // serial and mode keep their initial values only when nothing was found, in which
                // case they are not used.
                if (foundDisabled) {
                    HceSession hceSession = findService(serial, mode);
                    // A session whose AID removal fails keeps its state and can be picked again on
                    // the next pass.
                    if (hceSession != null && unregisterAid(hceSession)) {
                        hceSession.setState(HceServiceState.ServiceStateDisabled);
                    }
                }
            }
        }
    }

    /**
     * Same pass pattern for sessions deferred as enable-busy: once the AID is registered, the
     * machine moves to Active, reported only if it was not Active already, and the session becomes
     * ServiceStateEnabled with onEnable reported.
     */
    private void enablePendingServices() {
        synchronized (lock) {
            AddressingMode2 mode = AddressingMode2.MobileAppIdMode;
            long serial = 0;
            boolean foundEnabled;
            for (int i = 0, size = services.size(); i < size; i++) {
                foundEnabled = false;
                for (Object service: services) {
                    HceSession hceSession = (HceSession) service;
                    if (hceSession.isEnabledBusy()) {
                        serial = hceSession.getSerial();
                        mode = hceSession.getMode();
                        foundEnabled = true;
                    }
                }
                if (foundEnabled) {
                    HceSession hceSession = findService(serial, mode);
                    if (hceSession != null && registerAid(hceSession)) {
                        if (hceState != HceState.HceStateActive) {
                            hceState = HceState.HceStateActive;
                            if (callback != null) {
                                callback.onResponse(hceState);
                            }
                        }
                        hceSession.setState(HceServiceState.ServiceStateEnabled);
                        if (callback != null) {
                            callback.onEnable(serial, mode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles sessions left not ready, such as those enableAid parked while the adapter was off or
     * HCE unsupported. Unlike the other pass loops, it returns at the first pass that finds no
     * such session.
     */
    private void enableHceReadyServices() {
        synchronized (lock) {
            AddressingMode2 mode = AddressingMode2.MobileAppIdMode;
            long serial = 0;
            boolean foundEnabled;
            for (int i = 0, size = services.size(); i < size; i++) {
                foundEnabled = false;
                for (Object service: services) {
                    HceSession hceSession = (HceSession) service;
                    if (hceSession.isNotReady()) {
                        serial = hceSession.getSerial();
                        mode = hceSession.getMode();
                        foundEnabled = true;
                    }
                }
                if (foundEnabled) {
                    HceSession hceSession = findService(serial, mode);
                    if (hceSession != null && registerAid(hceSession)) {
                        if (hceState != HceState.HceStateActive) {
                            hceState = HceState.HceStateActive;
                            if (callback != null) {
                                callback.onResponse(hceState);
                            }
                        }
                        hceSession.setState(HceServiceState.ServiceStateEnabled);
                        if (callback != null) {
                            callback.onEnable(serial, mode);
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * An emulator reports support without any checks. Otherwise it needs an adapter, the host card
     * emulation system feature and a passing checkHceConfig; any exception along the way gives
     * false.
     */
    private boolean checkHceSupport() {
        try {
            if (Base64Util.isEmulator()) {
                return true;
            }
            if (nfcAdapter == null) {
                return false;
            }
            boolean hcePmSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
            if (loggingEnabled) {
                log("HCE Support: Package Manager reports " + hcePmSupported);
            }
            if (!hcePmSupported) {
                return false;
            }
            boolean configOk = checkHceConfig();
            if (loggingEnabled) {
                log("HCE Support: Check config reports " + configOk);
            }
            if (!configOk) {
                return false;
            } else {
                if (loggingEnabled) {
                    log("HCE Support: HCE supported ");
                }
                return true;
            }
        } catch (Exception ex) {
            if (loggingEnabled) {
                log(ex.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * Resets adapterState to Off before reading, so without an adapter it ends Off; returns
     * whether the adapter is enabled, false when there is none.
     */
    private synchronized boolean updateNfcAdapterState() {
        adapterState = NfcAdapterState.NfcAdapterStateOff;
        if (nfcAdapter == null) {
            if (loggingEnabled) {
                log("No NFC Adapter found");
            }
        } else {
            boolean nfcEnabled = nfcAdapter.isEnabled();
            if (nfcEnabled) {
                adapterState = NfcAdapterState.NfcAdapterStateOn;
            }
            return nfcEnabled;
        }
        return false;
    }

    /**
     * Marks the state as checked even when the adapter is off; updateHceState then clears it again
     * in the Init case.
     */
    private synchronized void recheckAdapterAndServices() {
        //Check adapter status
        hceEnabled = updateNfcAdapterState();
        stateChecked = true;
        if (loggingEnabled) {
            log("checkNfcAdapterState/recheckStatesAndServices");
        }
        updateHceState();
    }

    /**
     * Each step has its own try, so a failing unbind, for example when the service was never
     * bound, does not skip unregistering the receiver.
     */
    private void unbindAndUnregister() {
        if (context != null) {
            if (serviceConnection != null) {
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception e) {
                    if (loggingEnabled) {
                        log("Error while unbind service :" + e);
                    }
                }
            }
            if (adapterStateReceiver != null) {
                try {
                    context.unregisterReceiver(adapterStateReceiver);
                } catch (Exception e) {
                    if (loggingEnabled) {
                        log("Error while unregister receiver :" + e);
                    }
                }
            }
        }
    }

    /**
     * Runs from the adapter receiver after a real state change.
     */
    private synchronized void handleInterfaceChange() {
        if (loggingEnabled) {
            log("Interface change detected..");
        }
        hceEnabled = updateNfcAdapterState();
        // Adapter off: every enabled session is demoted to not ready with onDisable, so it can be
        // re-registered later by enableHceReadyServices. Adapter on: the state is marked checked
        // so the Init case can move forward.
        if (!hceEnabled) {
            notifyServicesNotReady();
        } else {
            stateChecked = true;
        }
        if (adapterState != null) {
            // Both branches clear connected, so any adapter change ends a reader connection as
            // this object sees it.
            switch (adapterState) {
                case NfcAdapterStateOff:
                    setConnected(false);
                    break;
                case NfcAdapterStateOn:
                    setConnected(false);
                    break;
            }
        }
        updateHceState();
        if (callback != null) {
            // After the state machine runs, the new adapter state is reported through onPayload.
            callback.onPayload(adapterState);
        }
    }

    /**
     * True if any session reports isEnabled; takes the instance monitor, then lock.
     */
    private synchronized boolean hasActiveServices() {
        synchronized (lock) {
            for (Object service: services) {
                HceSession hceSession = (HceSession) service;
                if (hceSession.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized boolean isConnected() {
        return connected;
    }

    private synchronized boolean isHceEnabled() {
        return hceEnabled;
    }

    /**
     * Same pass pattern, demoting enabled sessions to ServiceStateEnabled_HCE_not_ready and
     * reporting onDisable for each; passes are capped by the list size at entry.
     */
    private void notifyServicesNotReady() {
        synchronized (lock) {
            AddressingMode2 mode = AddressingMode2.MobileAppIdMode;
            long serial = 0;
            boolean foundEnabled;
            for (int i = 0, size = services.size(); i < size; i++) {
                foundEnabled = false;
                for (Object service: services) {
                    HceSession hceSession = (HceSession) service;
                    if (hceSession.isEnabled()) {
                        serial = hceSession.getSerial();
                        mode = hceSession.getMode();
                        foundEnabled = true;
                    }
                }
                if (foundEnabled) {
                    HceSession hceSession = findService(serial, mode);
                    if (hceSession != null) {
                        hceSession.setState(HceServiceState.ServiceStateEnabled_HCE_not_ready);
                        if (callback != null) {
                            callback.onDisable(serial, mode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works in two phases: the first switch only advances Init, and the second acts on whatever
     * state results, so one call can go from Init through InitDone to Active. Example: state Init,
     * checked, supported, adapter on, one not-ready session: InitDone is reported, then the
     * InitDone case registers its AID, reports Active and onEnable.
     */
    private synchronized void updateHceState() {
        switch (hceState) {
            case HceStateInit:
                // Nothing happens until the adapter has been read.
                if (!stateChecked) break;
                if (!hceSupported) {
                    hceState = HceState.HceStateErrorNotSupported;
                    if (callback != null) {
                        callback.onResponse(hceState);
                    }
                    break;
                }
                // Adapter off: stays in Init, clears stateChecked so the next adapter change must
                // read the adapter again, and reports the adapter state.
                if (!hceEnabled) {
                    stateChecked = false;
                    hceState = HceState.HceStateInit;
                    if (callback != null) {
                        callback.onPayload(adapterState);
                    }
                    break;
                }
                hceState = HceState.HceStateInitDone;
                if (callback != null) {
                    callback.onResponse(hceState);
                }
                break;
        }
        if (loggingEnabled) {
            log("recheckStatesAndServices: state: " + hceState);
        }
        // Second phase, acting on the state after the first phase.
        switch (hceState) {
            // Checks support and adapter again before any AID work, with the same fallbacks as the
            // Init case.
            case HceStateInitDone:
                if (loggingEnabled) {
                    log("------------------------");
                    log("HCE Lib Init");
                    log(" -> HCE HW enabled:" + hceEnabled);
                    log(" -> HCE supported:" + hceSupported);
                    log(" -> HCE connected:" + connected);
                    log("------------------------");
                }
                if (!hceSupported) {
                    hceState = HceState.HceStateErrorNotSupported;
                    if (callback != null) {
                        callback.onResponse(hceState);
                    }
                    break;
                }
                if (!hceEnabled) {
                    hceState = HceState.HceStateInit;
                    stateChecked = false;
                    if (callback != null) {
                        callback.onPayload(adapterState);
                    }
                    break;
                }

                // Order matters: sessions waiting for the adapter are enabled first, then deferred
                // enables, then deferred disables, so a session disabled while busy ends Disabled
                // even if an earlier step touched it.
                enableHceReadyServices();
                enablePendingServices();

                disablePendingServices();
                // Active is reported only once, because the pass methods may already have set it.
                if (hasActiveServices()) {
                    if (hceState != HceState.HceStateActive) {
                        hceState = HceState.HceStateActive;
                        if (callback != null) {
                            callback.onResponse(hceState);
                        }
                    }
                }
                break;
            // Idle resumes only with the adapter on; without active sessions after the passes it
            // stays Idle.
            case HceStateIdle:
                if (hceEnabled) {
                    enableHceReadyServices();
                    enablePendingServices();
                    disablePendingServices();
                    if (hasActiveServices()) {
                        hceState = HceState.HceStateActive;
                        if (callback != null) {
                            callback.onResponse(hceState);
                        }
                    }
                }
                break;
            // NotActive never lasts: it falls to Idle, or to Init when the adapter is off.
            case HceStateNotActive:
                hceState = HceState.HceStateIdle;
                if (!isHceEnabled()) {
                    hceState = HceState.HceStateInit;
                }
                break;
            // A reader connection turns Active into Connected, but a missing active session then
            // overrides it with NotActive, which the end of this method turns into Idle.
            case HceStateActive:
                if (connected) {
                    hceState = HceState.HceStateConnected;
                    if (callback != null) {
                        callback.onResponse(hceState);
                    }
                }
                if (!hasActiveServices()) {
                    hceState = HceState.HceStateNotActive;
                    if (callback != null) {
                        callback.onResponse(hceState);
                    }
                }
                break;
            // When the reader has gone, Disconnected is reported only as a passing state, and the
            // machine goes back to Active.
            case HceStateConnected:
                if (loggingEnabled) {
                    log("in state connected, connected:" + connected);
                }
                if (!connected) {
                    hceState = HceState.HceStateDisconnected;
                    if (callback != null) {
                        if (loggingEnabled) {
                            log("in state connected, but no longer connected");
                        }
                        callback.onResponse(hceState);
                    }
                    hceState = HceState.HceStateActive;
                    //Try to renew/enable active HCE services
                    if (isHceEnabled()) {
                        if (loggingEnabled) {
                            log("checkForPendingHceNotReadyEnabledServices");
                        }
                        enableHceReadyServices();
                        if (loggingEnabled) {
                            log("checkForPendingEnabledServices");
                        }
                        enablePendingServices();
                        if (loggingEnabled) {
                            log("checkForPendingDisabledServices");
                        }
                        disablePendingServices();
                    }
                }
                if (loggingEnabled) {
                    log("in state connected, has active services:" + hasActiveServices());
                }
                if (!hasActiveServices()) {
                    hceState = HceState.HceStateNotActive;
                    if (callback != null) {
                        callback.onResponse(hceState);
                    }
                }
                if (loggingEnabled) {
                    log("in state connected, done");
                }
                break;
            // Reports Disconnected again, then settles on Active, or on Idle when no session is
            // enabled.
            case HceStateDisconnected:
                hceState = HceState.HceStateDisconnected;
                if (callback != null) {
                    callback.onResponse(hceState);
                }
                hceState = HceState.HceStateActive;
                //If we don't have active hce services, set to Idle
                if (!hasActiveServices()) {
                    hceState = HceState.HceStateIdle;
                    if (callback != null) {
                        callback.onResponse(hceState);
                    }
                }
                break;
        }
        // Ensures NotActive is never stored when this method returns.
        if (hceState == HceState.HceStateNotActive) {
            hceState = HceState.HceStateIdle;
            if (!isHceEnabled()) {
                hceState = HceState.HceStateInit;
            }
        }
        if (loggingEnabled) {
            log("end of function");
        }
    }

    /**
     * Creates the session, or resets an existing one, to ServiceStateAdded without touching any
     * AID; enableAid registers it later. onReset is reported in both cases.
     */
    public void addAid(long serial, AddressingMode2 mode) throws HceException {
        synchronized (lock) {
            if (loggingEnabled) {
                log("add AID ");
            }
            HceSession hceSession = findService(serial, mode);
            if (hceSession != null) {
                hceSession.setState(HceServiceState.ServiceStateAdded);
            } else {
                hceSession = new HceSession(serial, mode);
                hceSession.setState(HceServiceState.ServiceStateAdded);
                services.add(hceSession);
            }
            if (callback != null) {
                callback.onReset(hceSession.getSerial(), hceSession.getMode());
            }
        }
    }

    /**
     * Holds the instance monitor and then lock, in the same order as the other callers that take
     * both. Unknown sessions throw. With no reader connected, the AID is removed now and the
     * session becomes Disabled. If removal fails it throws. While connected, the session is parked
     * as disable-busy and completed by disablePendingServices once the connection ends. Returns
     * true only for an immediate removal.
     */
    public synchronized boolean disableAid(long serial, AddressingMode2 mode, boolean update) throws HceException {
        boolean res = false;
        synchronized (lock) {
            if (loggingEnabled) {
                log("disable AID called");
            }
            HceSession hceSession = findService(serial, mode);
            if (hceSession == null) {
                throw new HceException("Service not found");
            } else {
                if (loggingEnabled) {
                    log("disable AID called after get service");
                }
                // Read before the state changes, so onDisable is skipped for a session that was
                // already in a pending state.
                boolean isPending = hceSession.isDisabledBusy() || hceSession.isEnabledBusy() || hceSession.isNotReady();
                if (!isConnected()) {
                    res = unregisterAid(hceSession);
                    if (!res) {
                        throw new HceException("Unable to disable service with identifier " + hceSession.getSerial() + " and mode " + hceSession.getMode());
                    } else {
                        hceSession.setState(HceServiceState.ServiceStateDisabled);
                    }
                } else {
                    hceSession.setState(HceServiceState.ServiceStateDisabled_HCE_busy);
                }
                if (loggingEnabled) {
                    log("disable AID called with status " + res + " pending service: " + isPending);
                }
                if (!isPending) {
                    if (callback != null) {
                        callback.onDisable(hceSession.getSerial(), hceSession.getMode());
                    }
                }
            }
        }
        updateHceState();
        if (loggingEnabled) {
            log("return disable AID called with status " + res);
        }
        return res;
    }

    /**
     * Unknown sessions throw. With no reader connected: adapter off or HCE unsupported parks the
     * session as not ready; otherwise its AID is registered, it becomes Enabled and onEnable is
     * reported, and a failed registration throws. While connected it is parked as enable-busy.
     * Returns true only for an immediate registration.
     */
    public synchronized boolean enableAid(long serial, AddressingMode2 mode) throws HceException {
        boolean res = false;
        synchronized (lock) {
            if (loggingEnabled) {
                log("enable AID called");
            }
            HceSession hceSession = findService(serial, mode);
            if (hceSession == null) {
                throw new HceException("Service not found");
            } else {
                if (!isConnected()) {
                    if (!isHceEnabled() || !isHceSupported()) {
                        hceSession.setState(HceServiceState.ServiceStateEnabled_HCE_not_ready);
                    } else {
                        res = registerAid(hceSession);
                        if (!res) {
                            throw new HceException("Unable to enable service with identifier " + hceSession.getSerial() + " and mode " + hceSession.getMode());
                        } else {
                            hceSession.setState(HceServiceState.ServiceStateEnabled);
                        }
                    }
                } else {
                    //If we are connected, we are busy, so set is to enabled_hce_busy
                    hceSession.setState(HceServiceState.ServiceStateEnabled_HCE_busy);
                }
                if (res) {
                    if (callback != null) {
                        callback.onEnable(hceSession.getSerial(), hceSession.getMode());
                    }
                }
            }
        }
        updateHceState();
        return res;
    }

    /**
     * Sessions reporting isBusy are left in place with only a log entry. An enabled session is
     * disabled first; if that was deferred because a reader is connected, its AID is still removed
     * here. With update true, the session is forced to Disabled and onStop is not reported; with
     * false, the state machine runs and onStop follows. An exception from disableAid leaves the
     * session in the list.
     */
    public synchronized void removeAid(long serial, AddressingMode2 mode, boolean update) throws HceException {
        synchronized (lock) {
            if (loggingEnabled) {
                log("Remove AID, silent:" + update);
            }
            HceSession hceSession = findService(serial, mode);
            if (hceSession == null) {
                throw new HceException("Service not found");
            } else {
                if (!hceSession.isBusy()) {
                    if (hceSession.isEnabled()) {
                        disableAid(hceSession.getSerial(), hceSession.getMode(), update);
                        if (hceSession.isDisabledBusy()) {
                            unregisterAid(hceSession);
                        }
                        if (update) {
                            hceSession.setState(HceServiceState.ServiceStateDisabled);
                        } else {
                            updateHceState();
                        }
                    }
                    services.remove(hceSession);
                    if (!update) {
                        if (callback != null) {
                            callback.onStop(hceSession.getSerial(), hceSession.getMode());
                        }
                    }
                } else {
                    if (loggingEnabled) {
                        log("service is in busy state..");
                    }
                }
            }
        }
    }

    public synchronized void removeAllAids(boolean update) {
        synchronized (lock) {
            if (loggingEnabled) {
                log("Remove all AIDs -> silent:" + update);
            }
            if (cardEmulation == null || hceServiceComponent == null) {
                return;
            }
            // Snapshot the sessions first, because removeAid takes them out of services while this
            // loop runs. Every session is kept, including those that share a serial but differ in
            // mode.
            List<HceSession> aidsList = new ArrayList<HceSession>(this.services.size());
            for (Object service: services) {
                HceSession hceSession = (HceSession) service;
                aidsList.add(hceSession);
            }
            // Per-session failures are ignored so one session cannot stop the rest from being
            // removed.
            for (HceSession entry : aidsList) {
                try {
                    removeAid(entry.getSerial(), entry.getMode(), update);
                } catch (HceException e) {
                    //No-Op
                }
            }
        }
    }

    /**
     * Removes every session silently, then unbinds and drops the adapter receiver, so this
     * instance no longer follows adapter changes.
     */
    @Override
    public void onReset() {
        removeAllAids(true);
        unbindAndUnregister();
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * The service is started before binding, so it keeps running as a started service after
     * unbinding. Binding completes asynchronously: until onServiceConnected sets remoteBound,
     * forwardToService drops frames with only a log entry.
     */
    public void connectService() {
        Intent exchangeIntent = new Intent(context, NfcHceExchange.class);
        context.startService(exchangeIntent);
        context.bindService(exchangeIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        recheckAdapterAndServices();

    }

    public synchronized boolean isHceSupported() {
        return hceSupported;
    }

    @Override
    public void onAidMessage(long serial, byte mode, String sessionId, byte[] payload) {
        if (loggingEnabled) {
            log("--> Data in HCE Lib received:\n" + HceUtil.bytesToHex(payload));
        }
        // Mode byte 1 selects MobileAppIdMode; any other value, including 0, selects
        // ProjectIdMode.
        AddressingMode2 addressingMode = (mode == 1) ? AddressingMode2.MobileAppIdMode : AddressingMode2.ProjectIdMode;
        synchronized (lock) {
            HceSession session = findService(serial, addressingMode);
            if (session == null) {
                if (loggingEnabled) {
                    log("Service not found");
                }
                // In both rejection paths the default reply goes out with sessionUuid still
                // holding the previous message's id, or null before the first one.
                forwardToService(serial, addressingMode, defaultResponse);
                return;
            } else if (session.getState() != HceServiceState.ServiceStateEnabled) {
                if (loggingEnabled) {
                    log("Service has wrong state -> State:" + session.getState());
                }
                forwardToService(serial, addressingMode, defaultResponse);
                return;
            }
        }
        // sessionId must be a UUID string; UUID.fromString throws IllegalArgumentException
        // otherwise.
        sessionUuid = UUID.fromString(sessionId);
        if (callback != null) {
            // The listener receives the payload and then onAbort with the same session id.
            callback.onReply(serial, addressingMode, payload, sessionUuid);
            callback.onAbort(serial, addressingMode, sessionUuid);
        }
    }

    /**
     * Sends the frame only when the remote service is bound; a RemoteException is logged. The
     * listener's onCommand is called in every case, whether or not the frame was sent.
     */
    public void forwardToService(long serial, AddressingMode2 mode, byte[] data) {
        try {
            if (remoteBound) {
                remoteService.transmitFrame(data);
            } else {
                if (loggingEnabled) {
                    log("Service not found...");
                }
            }
        } catch (RemoteException ex) {
            if (loggingEnabled) {
                logThrowable(ex);
            }
        }
        if (callback != null) {
            callback.onCommand(serial, mode, data, sessionUuid);
        }
    }

    @Override
    public void onDataEvent(long serial, byte mode, byte[] trxId) {
        if (loggingEnabled) {
            log("--> Connected to reader");
        }
        setConnected(true);
        updateHceState();
    }

    @Override
    public void onErrorCode(int errorCode) {
        lastError = errorCode;
        setConnected(false);
        updateHceState();
        callback.onRelease(sessionUuid);
    }
}
