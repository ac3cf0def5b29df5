package app.nfc;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.UUID;

import app.telmerex.model.ProjectFileName;
import app.options.ServiceOptions;
import com.telmerex.mobile.sdk.E.a_2;
import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.error.MessageSdkException;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.notification2.NotificationMessage;
import com.telmerex.mobile.sdk.rf.RfInterfaceState;

import app.telmerex.model.RfInterfaces;
import core.ErrorFactory;
import core.SdkClient;
import files.Callback2;

/**
 * Holds one session per interface, the registered file options and the access flags guarded by
 * flagLock.
 */
@SuppressWarnings({"unused", "RedundantSuppression", "WeakerAccess"})
public class InterfaceManager {
    private byte[] fileData = new byte[0];
    private byte[] backupData = new byte[0];

    private final HashMap interfaces = new HashMap<>(4);
    private final HashMap files = new HashMap();

    // Both locks are static, so every instance of this class serialises on the same two monitors.
    private static final Object flagLock = new Object();
    private boolean writeRequested;
    private boolean accessing;
    private boolean suspended;


    private static final Object mapLock = new Object();

    // The SDK core's side (core.SdkCoreFunctions): the radio interfaces of the registered app, their
    // hardware state as the plugin last reported it and the ones activated through the core.
    private SdkClient client;
    private final EnumMap<d, RfInterfaceState> hardwareStates = new EnumMap<>(d.class);
    private final EnumSet<d> activated = EnumSet.noneOf(d.class);
    private boolean enabled;

    public InterfaceManager() throws com.telmerex.mobile.sdk.crypto.CryptoException2 {
        interfaces.put(d.LC, new InterfaceSession(d.LC));
        interfaces.put(d.BLE_PERIPHERAL, new InterfaceSession(d.BLE_PERIPHERAL));
        interfaces.put(d.BLE_CENTRAL, new InterfaceSession(d.BLE_CENTRAL));
        interfaces.put(d.HCE, new InterfaceSession(d.HCE));

        this.writeRequested = false;
        this.accessing = false;
        this.suspended = false;
    }

    /**
     * The SDK core's manager of its radio interfaces: it activates and deactivates them through the
     * core (which asks the plugin) and keeps their states; it holds no reader sessions.
     */
    public InterfaceManager(SdkClient client) {
        this.client = client;
    }

    /**
     * Only an interface that the app registered with (the stored supported interfaces) can be
     * activated; the plugin's refusal is an error. The new state reaches the core's listeners.
     */
    public void activate(long mobileAppId, a_2 mode, d iface) throws NotificationMessage {
        if (!isRegistered(iface)) {
            throw new NotificationMessage(ErrorFactory.createError(ResultCode.INTERFACE_NOT_REGISTERED, "RF Interface " + iface + " not registered"));
        }
        try {
            if (!client.tryPause(mobileAppId, mode, iface)) {
                throw new NotificationMessage(ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Activation of " + iface + " failed"));
            }
        } catch (MessageSdkException e) {
            throw new NotificationMessage(e.getErrorInfo());
        }
        client.updateState(iface, RfInterfaceState.ACTIVATED);
    }

    /**
     * The plugin defers a deactivation while the interface's activation is in use (false); the
     * interface then stays activated here.
     */
    public void deactivate(long mobileAppId, a_2 mode, d iface) throws NotificationMessage {
        checkKnown(iface);
        try {
            if (client.tryStart(mobileAppId, mode, iface)) {
                client.updateState(iface, RfInterfaceState.DEACTIVATED);
            }
        } catch (MessageSdkException e) {
            throw new NotificationMessage(e.getErrorInfo());
        }
    }

    /** ACTIVATED and DEACTIVATED change the activation; the others are the hardware's state. */
    public synchronized void updateState(d iface, RfInterfaceState state) {
        if (state == RfInterfaceState.ACTIVATED) {
            activated.add(iface);
        } else if (state == RfInterfaceState.DEACTIVATED) {
            activated.remove(iface);
        } else {
            hardwareStates.put(iface, state);
        }
    }

    public synchronized boolean isActivated(d iface) throws NotificationMessage {
        checkKnown(iface);
        return activated.contains(iface);
    }

    /**
     * Hardware enabled: as the plugin last reported it, else as the plugin supports the interface.
     */
    public boolean isEnabled(d iface) throws NotificationMessage {
        checkKnown(iface);
        RfInterfaceState state;
        synchronized (this) {
            state = hardwareStates.get(iface);
        }
        if (state != null) {
            return state == RfInterfaceState.HW_ENABLED;
        }
        try {
            return supports(client.getConfig(), iface);
        } catch (MessageSdkException e) {
            throw new NotificationMessage(e.getErrorInfo());
        }
    }

    /** The SDK's interfaces switched on (setEnabled) or off. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized boolean isReady() {
        return enabled;
    }

    /** A file's transfer is done: its listeners hear the file's change. */
    public void onFileDone(Callback2 file) {
        client.notifyFileChanged(file);
    }

    /** Forgets the interfaces' states, as after an unregistration. */
    public synchronized void reset() {
        activated.clear();
        hardwareStates.clear();
    }

    private boolean isRegistered(d iface) throws NotificationMessage {
        checkKnown(iface);
        try {
            return supports(client.getSettings(), iface);
        } catch (MessageSdkException e) {
            throw new NotificationMessage(e.getErrorInfo());
        }
    }

    private static boolean supports(RfInterfaces interfaces, d iface) {
        if (interfaces == null) {
            return false;
        }
        switch (iface) {
            case BLE_PERIPHERAL:
                return interfaces.isBlePeripheral();
            case BLE_CENTRAL:
                return interfaces.isBleCentral();
            default:
                return interfaces.isHceHardware();
        }
    }

    private static void checkKnown(d iface) throws NotificationMessage {
        if (iface != d.BLE_PERIPHERAL && iface != d.BLE_CENTRAL && iface != d.HCE) {
            throw new NotificationMessage(ErrorFactory.createError(ResultCode.WRONG_PARAMETER, "RF Interface not valid: " + iface));
        }
    }

    // Checks the other open sessions that hold one of this session's files. Note the side effect:
    // an idle blocking session is stopped and closed here.
    private boolean canActivate(final InterfaceSession session) {
        if (session == null) {
            return false;
        }

        synchronized (mapLock) {
            Collection ifaces = interfaces.values();

            for (Object iface : ifaces) {
                InterfaceSession ifss = (InterfaceSession) iface;

                if (ifss.equals(session)) {
                    continue;
                }

                // only other open sessions on one of this session's files can block it
                if (session.getFiles().contains(ifss.getProjectFile())) {
                    if (ifss.isOpen()) {
                        // An exclusive holder blocks any non-exclusive session. It also blocks an
                        // exclusive session whose priority value is higher than its own, so an
                        // equal or lower value passes.
                        if (ifss.isExclusive()) {
                            if (!session.isExclusive()) {
                                return false;
                            }

                            if (session.getPriority() > ifss.getPriority()) {
                                return false;
                            }
                        } else {
                            com.telmerex.mobile.sdk.X.d.a_2 ifssKeyType = ifss.getKeyType();
                            com.telmerex.mobile.sdk.X.d.a_2 sessionKeyType = com.telmerex.mobile.sdk.X.d.a_2.eLC_KeyType_RO;

                            // two read-only sessions may share a file; otherwise an idle session is closed
                            if (ifssKeyType != sessionKeyType || session.getKeyType() != sessionKeyType) {
                                if (ifss.isIdle()) {
                                    ifss.stop();
                                    ifss.close();
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

            return true;
        }
    }

    // Returns the first verbose entry. HashMap iteration order is unspecified, so with several
    // verbose entries the result is arbitrary. Returns null when none is found.
    public ServiceOptions findActiveFile() {
        Collection col = this.files.values();

        for (Object obj : col) {
            ServiceOptions tmp = (ServiceOptions) obj;

            if (tmp.isVerbose()) {
                return tmp;
            }
        }

        return null;
    }

    // Only retryable entries can match; returns null otherwise.
    public ServiceOptions findFileById(final long tst) {
        Collection col = this.files.values();

        for (Object obj : col) {
            ServiceOptions tmp = (ServiceOptions) obj;

            if (tmp.isRetryable() && tmp.getType().getProjectId() == tst) {
                return tmp;
            }
        }

        return null;
    }

    public InterfaceSession getInterface(final d inf) {
        synchronized (mapLock) {
            return (InterfaceSession) interfaces.get(inf);
        }
    }

    // Only sessions that are pending and bound to exactly this file are moved to the ready state.
    public void markReady(ProjectFileName pfn) {
        synchronized (mapLock) {
            Collection col = this.interfaces.values();

            for (Object value : col) {
                InterfaceSession tmp = (InterfaceSession) value;

                if (tmp.isPending() && pfn.equals(tmp.getProjectFile())) {
                    tmp.setState(com.telmerex.mobile.sdk.X.d.b_2.eLC_State_ready);
                }
            }
        }
    }

    // Replaces any options already registered under the same file name.
    public void addFile (ProjectFileName pfn, boolean cache, boolean mobileAccess, boolean exclusive) {
        ServiceOptions opts = new ServiceOptions(pfn, cache, mobileAccess, exclusive, true);

        this.files.put(pfn, opts);
    }

    public void setSuspended(boolean state) {
        synchronized (flagLock) {
            this.suspended = state;
        }
    }

    public void setBackupData (byte[] data) {
        // Stored as a copy, so later changes to the caller's array do not leak in.
        this.backupData = data.clone();
    }

    // Releases and stops the session only when it is owned by exactly this id. Otherwise nothing
    // changes and false is returned.
    public boolean releaseIfOwner(d iface, UUID id) {
        synchronized (mapLock) {
            InterfaceSession ifss = this.getInterface(iface);

            if (ifss == null) {
                return false;
            }

            if (ifss.isOwned()) {
                if (ifss.getOwner().equals(id)) {
                    ifss.clearOwner();
                    ifss.stop();

                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    // timeout is in seconds and is polled every 200 ms. For example, 1.5 gives a limit of 1500 ms,
    // about eight checks. Zero waits until activation succeeds.
    public boolean activate(InterfaceSession ctx, double timeout) {
        long startMillies = System.currentTimeMillis();
        // a timeout of zero waits without limit
        boolean infinite = (timeout == 0.0);

        boolean result = this.canActivate(ctx);

        if (!result) {
            // Set only when the first check fails. It stays set after a timeout, and on success it
            // is cleared only for exclusive sessions.
            ctx.setWaiting(true);
        }

        while (!result) {
            try {
                // An interrupt just triggers the next check early; it does not end the wait.
                Thread.sleep(200L);
            } catch (InterruptedException ignored) {
            }

            long delta = (long) (1000.0D * timeout);

            if (System.currentTimeMillis() - startMillies > delta && !infinite) {
                break;
            }

            result = this.canActivate(ctx);
        }

        if (result) {
            if (ctx.isExclusive()) {
                ctx.setWaiting(false);
            }
        }

        return result;
    }

    // Fails for a null session or a null owner. An owned session succeeds only for the same id.
    // Otherwise the id becomes the owner and the session is started.
    public boolean claim(InterfaceSession ctx, UUID id) {
        if (ctx == null) {
            return false;
        }

        if (ctx.getOwner() == null) {
            return false;
        } else if (ctx.isOwned()) {
            return ctx.getOwner().equals(id);
        } else {
            ctx.setOwner(id);
            ctx.start();

            return true;
        }
    }

    public ServiceOptions getFile (ProjectFileName pfn) {
        if (this.files.containsKey(pfn)) {
            return (ServiceOptions) this.files.get(pfn);
        } else {
            return null;
        }
    }

    public void setFileData (byte[] data) {
        this.fileData = data.clone();
    }

    public byte[] getBackupData () {
        // Returns a copy, so callers cannot change the stored array.
        return this.backupData.clone();
    }

    public void removeFile (ProjectFileName pfn) {
        this.files.remove(pfn);
    }

    public byte[] getFileData() {
        return this.fileData.clone();
    }

    // Never returns false: a busy state is reported by throwing.
    public boolean checkNotBusy () throws com.telmerex.mobile.sdk.crypto.CryptoParameterException {
        boolean busy;

        synchronized (flagLock) {
            busy = (this.accessing || this.writeRequested);
        }

        if (busy) {
            throw new com.telmerex.mobile.sdk.crypto.CryptoParameterException("Concurrent file access");
        }

        return true;
    }

    public void clearFiles () {
        this.files.clear();
    }

    public void releaseAccess () {
        synchronized(flagLock) {
            this.accessing = false;
            this.writeRequested = false;
        }
    }

    // While suspended, it retries every 10 ms and gives up after 21 completed sleeps, about 210
    // ms. Interrupted sleeps do not count toward that limit.
    public boolean acquireAccess () {
        int waitCount = 0;

        while (true) {
            synchronized (flagLock) {
                if (!this.suspended) {
                    this.accessing = true;
                    return true;
                }

                // Makes checkNotBusy fail until releaseAccess runs, even if this attempt gives up.
                this.writeRequested = true;
            }

            try {
                Thread.sleep(10L);

                ++waitCount;

                if (waitCount > 20) {
                    return false;
                }
            } catch (InterruptedException ignored) { }
        }
    }
}
