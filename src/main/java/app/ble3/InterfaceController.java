/*
 * Bridges a BLE library and an HCE library to the SDK. Each library is set up lazily on first use,
 * the libraries' enums are converted to the SDK's d, a_2 and e_2 types, and their callbacks go
 * either to the CallbackDispatcher or to the message handler. configure must run first, because
 * the callbacks and the BLE setup read the three objects it stores. The public control methods
 * switch on the interface type: BLE Central and BLE Peripheral share one BleInterface, and HCE
 * uses HceLib. Callback overloads that take PluginInterface convert it with toBleInterface, and
 * those that take LibSource convert it with toHceInterface.
 */
package app.ble3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.hce.HceLib;
import app.nfc.InterfaceManager;

import com.telmerex.mobile.sdk.E.a_2;
import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.E.e_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.N.j_2;
import com.telmerex.mobile.sdk.hce.HceException;
import com.telmerex.mobile.sdk.plugin.PluginException;
import com.telmerex.mobile.sdk.plugin.PluginConnectionError;
import com.telmerex.mobile.sdk.plugin.PluginInterface;
import com.telmerex.mobile.sdk.plugin.LibSource;
import com.telmerex.mobile.sdk.plugin.LibState;
import com.telmerex.mobile.sdk.plugin.AddressingMode2;

import callbacks.BleCallbackHandler;
import callback.HceCallbackHandler;
import util.ByteEncoder;
import ble.BleInterface;

import java.util.UUID;

public class InterfaceController implements HceCallbackHandler, BleCallbackHandler {
    /**
     * Each flag is set only after its library object is built and started without throwing. If
     * setup fails, the flag stays false and the next call that needs the library tries again with
     * a new object.
     */
    private boolean bleInitialized = false;
    private boolean hceInitialized = false;
    private final Context context;
    private BleInterface bleInterface;
    private HceLib hceInterface;
    /**
     * Holds the CallbackDispatcher set by configure. State, field, device and connection-failure
     * callbacks are sent here.
     */
    private CallbackDispatcher listener;
    /**
     * Message traffic goes here. Incoming messages are passed to f, exchanges to c and permission
     * questions to b.
     */
    private com.telmerex.mobile.sdk.X.d messageHandler;
    /**
     * Supplies the backup data for BLE setup and, through releaseIfOwner, decides whether device
     * events are forwarded.
     */
    private InterfaceManager config;

    public InterfaceController(Context context) {
        this.context = context;
    }

    private void initBle() {
        try {
            if (!bleInitialized) {
                bleInterface = new BleInterface();
                // getBackupData needs configure to have run first. If config is still null, the
                // exception is caught and BLE stays uninitialized.
                bleInterface.initialize(context, this, config.getBackupData());
                bleInitialized = true;
            }
        } catch (Exception e) {
            bleInitialized = false;
        }
    }

    /**
     * The controller registers itself as callback handler before startHce, so the library has a
     * handler from the moment it starts.
     */
    private void startHce() {
        try {
            if (!hceInitialized) {
                hceInterface = new HceLib(context);
                hceInterface.setCallbackHandler(this);
                hceInterface.startHce();
                hceInitialized = true;
            }
        } catch (Exception e) {
            hceInitialized = false;
        }
    }

    /**
     * Any mode other than ProjectIdMode, for example Unknown, keeps the starting value
     * MobileAppIdMode.
     */
    private AddressingMode2 toHceIdMode(a_2 appIdMode) {
        AddressingMode2 addressingMode = AddressingMode2.MobileAppIdMode;
        switch (appIdMode) {
            case ProjectIdMode:
                addressingMode = AddressingMode2.ProjectIdMode;
                break;
            case MobileAppIdMode:
                addressingMode = AddressingMode2.MobileAppIdMode;
                break;
        }
        
        return addressingMode;
    }

    /**
     * A mode without a case stays a_2.Unknown.
     */
    private a_2 toAppIdMode(AddressingMode2 addressingMode) {
        a_2 appIdMode = a_2.Unknown;
        switch (addressingMode) {
            case ProjectIdMode:
                appIdMode = a_2.ProjectIdMode;
                break;
            case MobileAppIdMode:
                appIdMode = a_2.MobileAppIdMode;
                break;
        }
        
        return appIdMode;
    }

    /**
     * This covers the HCE plugin value as well as both BLE roles. Any other value gives d.UNKNOWN.
     */
    private d toBleInterface(PluginInterface iface) {
        d appInterface = d.UNKNOWN;
        switch (iface) {
            case BLE_Peripheral:
                appInterface = d.BLE_PERIPHERAL;
                break;
            case BLE_Central:
                appInterface = d.BLE_CENTRAL;
                break;
            case NFC_HCE:
                appInterface = d.HCE;
                break;
        }
        return appInterface;
    }

    /**
     * LibSourceBle maps to BLE_PERIPHERAL and never to BLE_CENTRAL. Any other source gives
     * d.UNKNOWN.
     */
    private d toHceInterface(LibSource source) {
        d interfaceType = d.UNKNOWN;
        switch (source) {
            case LibSourceBle:
                interfaceType = d.BLE_PERIPHERAL;
                break;
            case LibSourceHce:
                interfaceType = d.HCE;
                break;
        }
        return interfaceType;
    }

    /**
     * Each LibState maps to the e_2 value with the matching name. A state without a case stays
     * InterfaceStateUnknown.
     */
    private e_2 toInterfaceState(LibState state) {
        e_2 interfaceState = e_2.InterfaceStateUnknown;
        switch (state) {
            case LibStateUnknown:
                interfaceState = e_2.InterfaceStateUnknown;
                break;
            case LibStateInitDone:
                interfaceState = e_2.InterfaceStateInitDone;
                break;
            case LibStateDisabled:
                interfaceState = e_2.InterfaceStateDisabled;
                break;
            case LibStateEnabled:
                interfaceState = e_2.InterfaceStateEnabled;
                break;
            case LibStateConnected:
                interfaceState = e_2.InterfaceStateConnected;
                break;
            case LibStateDisconnected:
                interfaceState = e_2.InterfaceStateDisconnected;
                break;
            case LibStateErrorNotSupported:
                interfaceState = e_2.InterfaceStateErrorNotSupported;
                break;
            case LibStateErrorNotActivated:
                interfaceState = e_2.InterfaceStateErrorNotActivated;
                break;
            case LibStateErrorGeneral:
                interfaceState = e_2.InterfaceStateErrorGeneral;
                break;
        }
        
        return interfaceState;
    }

    /**
     * Any PluginException from the BLE layer is reported as unreachable rather than propagated.
     */
    public boolean isDeviceReachable(UUID deviceId) {
        try {
            return bleInterface.isDeviceReachable(deviceId);
        } catch (PluginException e) {
        }
        return false;
    }

    /**
     * Disables the HCE service: callers run it before they remove the service, while activate
     * enables it.
     */
    public boolean enableHce(long serviceId, a_2 appIdMode, d src) {
        AddressingMode2 addressingMode = toHceIdMode(appIdMode);
        switch (src) {
            case HCE:
                // Unlike activate, this branch does not start HCE. It returns false until some
                // other call has started it.
                if (!hceInitialized) return false;

                try {
                    return hceInterface.disableService(serviceId, addressingMode);
                } catch (HceException ex) {
                    return false;
                }

            default:
                return false;
        }
    }

    /**
     * Each step catches its own failure, so a BLE failure does not stop HCE from starting.
     */
    public void initAll() {
        initBle();
        startHce();
    }

    /**
     * For the BLE roles, setup and plugin failures are thrown as j_2. For HCE, the same kinds of
     * failure give false. Unknown interface types return false.
     */
    public boolean activate(long serviceId, a_2 appIdMode, d src) throws j_2 {
        AddressingMode2 addressingMode = toHceIdMode(appIdMode);
        switch (src) {
            case BLE_CENTRAL:
                // If lazy setup fails here, it becomes the ACTIVATE_INTERFACE_ERROR thrown just
                // below.
                initBle();

                if (!bleInitialized) {
                    throw new j_2(com.telmerex.mobile.sdk.E.h_2.ACTIVATE_INTERFACE_ERROR, "Unable to init BLE interface");
                }

                try {
                    return bleInterface.activate(serviceId, PluginInterface.BLE_Central, addressingMode);
                } catch (PluginException e) {
                    // InterfaceOverload gets its own code so callers can tell too-frequent starts
                    // apart. Every other PluginException becomes ACTIVATE_INTERFACE_ERROR.
                    if (e.getError() == PluginConnectionError.InterfaceOverload) {
                        throw new j_2(com.telmerex.mobile.sdk.E.h_2.INTERFACE_OVERLOAD, "BLE Central interface is started too frequently");
                    }
                    throw new j_2(com.telmerex.mobile.sdk.E.h_2.ACTIVATE_INTERFACE_ERROR, "Activation on BLE Central interface failed");
                }

            case BLE_PERIPHERAL:
                initBle();

                if (!bleInitialized) {
                    throw new j_2(com.telmerex.mobile.sdk.E.h_2.ACTIVATE_INTERFACE_ERROR, "Unable to init BLE interface");
                }

                try {
                    return bleInterface.activate(serviceId, PluginInterface.BLE_Peripheral, addressingMode);
                } catch (PluginException e) {
                    if (e.getError() == PluginConnectionError.InterfaceOverload) {
                        throw new j_2(com.telmerex.mobile.sdk.E.h_2.INTERFACE_OVERLOAD, "BLE Peripheral interface is started too frequently");
                    }
                    throw new j_2(com.telmerex.mobile.sdk.E.h_2.ACTIVATE_INTERFACE_ERROR, "Activation on BLE Peripheral interface failed");
                }

            case HCE:
                // A failed HCE start returns false here instead of throwing as the BLE branches
                // do.
                startHce();

                if (!hceInitialized) return false;

                try {
                    return hceInterface.enableService(serviceId, addressingMode);
                } catch (HceException ex) {
                    return false;
                }

            default:
                return false;
        }
    }

    /**
     * Only BLE readiness is checked; HCE state is not looked at. The call also sets up BLE if that
     * has not happened yet.
     */
    public boolean isReady() {
        initBle();

        if (!bleInitialized)
            return false;

        return bleInterface.isReady();
    }

    /**
     * A failed setup, a PluginException and an HceException each give false rather than an
     * exception.
     */
    public boolean deactivate(long serviceId, a_2 appIdMode, d src) {
        AddressingMode2 addressingMode = toHceIdMode(appIdMode);
        switch (src) {
            case BLE_CENTRAL:
                initBle();
                if (!bleInitialized) return false;
                
                try {
                    return bleInterface.deactivate(serviceId, PluginInterface.BLE_Central, addressingMode);
                } catch (PluginException e) {
                }
                // After a caught PluginException, control reaches this break and then the final
                // return false.
                break;

            case BLE_PERIPHERAL:
                initBle();
                if (!bleInitialized) return false;
                
                try{
                    return bleInterface.deactivate(serviceId, PluginInterface.BLE_Peripheral, addressingMode);
                } catch(PluginException e) {
                }
                break;

            case HCE:
                // The HCE branch calls removeService, the counterpart of the addService call in
                // prepare. enableHce calls disableService instead.
                startHce();    
                if (!hceInitialized) return false;

                try {
                    return hceInterface.removeService(serviceId, addressingMode);
                } catch (HceException ex) {
                    return false;
                }

            default:
                return false;
        }
        return false;
    }

    /**
     * BLE and HCE have separate try blocks, so an exception in the BLE shutdown does not stop HCE
     * from being stopped. The init flags and references stay as they are, so later calls reuse
     * these same instances.
     */
    public void shutdown() {
        try {
            if (bleInterface != null) bleInterface.shutdown();
        } catch(Exception e) {}

        try {
            if (hceInterface != null) hceInterface.stopHce();
        } catch(Exception e) { }
    }

    @Override
    public void onDeviceEvent(UUID deviceId, PluginInterface iface) {
        d interfaceType = toBleInterface(iface);
        // The event is forwarded only when releaseIfOwner returns true for this interface and
        // device.
        if(config.releaseIfOwner(interfaceType, deviceId))
              listener.notifyDeviceEvent(interfaceType, deviceId);
    }

    @Override
    public void onDeviceDisconnected(UUID deviceId, PluginInterface iface) {
    }

    @Override
    public void onConnectionFailed(PluginConnectionError error, String reason, UUID deviceId, PluginInterface iface) {
        d interfaceType = toBleInterface(iface);
        ErrorInfo errorInfo;
        // Only Timeout and AbortedByApp keep the library's reason text in the ErrorInfo.
        if (error == PluginConnectionError.Timeout) {
            errorInfo = ByteEncoder.createErrorWithReason(com.telmerex.mobile.sdk.E.h_2.CONNECTION_FAILED_TIMEOUT, reason);
        } else if(error == PluginConnectionError.AbortedByApp) {
            errorInfo = ByteEncoder.createErrorWithReason(com.telmerex.mobile.sdk.E.h_2.CONNECTION_FAILED_ABORTED_BY_APP, reason);
        } else {
            // Every other error, InterfaceOverload included, becomes GENERAL_ERROR, and the reason
            // string is dropped.
            errorInfo = ByteEncoder.createError(com.telmerex.mobile.sdk.E.h_2.GENERAL_ERROR);
        }

        listener.notifyConnectionFailed(errorInfo, interfaceType, deviceId);
    }

    @Override
    public void onInterfaceStateChanged(PluginInterface iface, LibState libState) {
        d interfaceType = toBleInterface(iface);
        e_2 interfaceState = toInterfaceState(libState);

       listener.notifyInterfaceState(interfaceType, interfaceState);
    }

    @Override
    public void onInterfaceStateChanged(LibSource source, LibState libState) {
        d interfaceType = toHceInterface(source);
        e_2 interfaceState = toInterfaceState(libState);

        listener.notifyInterfaceState(interfaceType, interfaceState);
    }

    @Override
    public void onFieldLeft(PluginInterface iface, long serviceId, AddressingMode2 addressingMode) {
        d interfaceType = toBleInterface(iface);
        a_2 appIdMode = toAppIdMode(addressingMode);

        listener.notifyFieldLeft(serviceId, appIdMode, interfaceType);
    }

    @Override
    public void onDeviceEvent(LibSource source, UUID deviceId) {
        d interfaceType = toHceInterface(source);
        if(config.releaseIfOwner(interfaceType, deviceId))
            listener.notifyDeviceEvent(interfaceType, deviceId);
    }

    @Override
    public void onMessageReceived(PluginInterface iface, long serviceId, AddressingMode2 addressingMode, byte[] message, UUID senderId) {
        d interfaceType = toBleInterface(iface);
        a_2 appIdMode = toAppIdMode(addressingMode);

        messageHandler.f(serviceId, appIdMode, interfaceType, senderId, message);
    }

    /**
     * The result of messageHandler.c is passed back to the calling library.
     */
    @Override
    public byte[] onExchange(PluginInterface iface, long serviceId, AddressingMode2 addressingMode, byte[] message, UUID senderId) {
        d interfaceType = toBleInterface(iface);
        a_2 appIdMode = toAppIdMode(addressingMode);

        return messageHandler.c(serviceId, appIdMode, interfaceType, senderId, message);
    }

    /**
     * This makes the same call as the PluginInterface overload, but the result of c is discarded
     * because this overload returns nothing.
     */
    @Override
    public void onExchange(LibSource source, long serviceId, AddressingMode2 addressingMode, byte[] message, UUID senderId) {
        d interfaceType = toHceInterface(source);
        a_2 appIdMode = toAppIdMode(addressingMode);

        messageHandler.c(serviceId, appIdMode, interfaceType, senderId, message);
    }

    @Override
    public void onFieldEntered(PluginInterface iface, long serviceId, AddressingMode2 addressingMode) {
        d interfaceType = toBleInterface(iface);
        a_2 appIdMode = toAppIdMode(addressingMode);

        listener.notifyFieldEntered(serviceId, appIdMode, interfaceType);
    }

    @Override
    public void onMessageReceived(LibSource source, long serviceId, AddressingMode2 addressingMode, byte[] message, UUID senderId) {
        d interfaceType = toHceInterface(source);
        a_2 appIdMode = toAppIdMode(addressingMode);

        messageHandler.f(serviceId, appIdMode, interfaceType, senderId, message);
    }

    /**
     * Only the interface type is converted here. All packet checks and decoding take place in
     * CallbackDispatcher.handleReceivedPacket.
     */
    @Override
    public void onPacketReceived(PluginInterface iface, byte[] packet, boolean result, long timeStamp, int advertisingIntervalMinMs, int advertisingIntervalMaxMs, UUID senderId, BluetoothDevice senderDevice) {
        d interfaceType = toBleInterface(iface);
        listener.handleReceivedPacket(packet, result, timeStamp, advertisingIntervalMinMs, advertisingIntervalMaxMs, senderId, senderDevice, interfaceType);
    }

    @Override
    public void onFieldEntered(LibSource source, long serviceId, AddressingMode2 addressingMode) {
        d interfaceType = toHceInterface(source);
        a_2 appIdMode = toAppIdMode(addressingMode);

        listener.notifyFieldEntered(serviceId, appIdMode, interfaceType);
    }

    /**
     * The answer comes straight from messageHandler.b. This class has no PluginInterface version
     * of this check.
     */
    @Override
    public boolean isMessageAllowed(LibSource source, long serviceId, AddressingMode2 addressingMode, UUID senderId) {
        d interfaceType = toHceInterface(source);
        a_2 appIdMode = toAppIdMode(addressingMode);
        return messageHandler.b(serviceId, appIdMode, interfaceType, senderId);
    }

    @Override
    public void onFieldLeft(LibSource source, long serviceId, AddressingMode2 addressingMode) {
        d interfaceType = toHceInterface(source);
        a_2 appIdMode = toAppIdMode(addressingMode);

        listener.notifyFieldLeft(serviceId, appIdMode, interfaceType);
    }

    /**
     * Only HCE sends anything, and this method does not start it. If HCE is running, the bytes go
     * out through dispatchApdu. If it has not been started, they go to messageHandler.f with
     * receiverId as the peer, the same call used for incoming messages. For any other interface
     * type the call does nothing.
     */
    public void transmit(d interfaceType, long serviceId, a_2 appIdMode, UUID receiverId, byte[] raw) {
        AddressingMode2 addressingMode = toHceIdMode(appIdMode);
        boolean deliverResultNow = false;
        if (interfaceType == d.HCE) {
            if (!hceInitialized) {
                deliverResultNow = true;
            } else {
                hceInterface.dispatchApdu(serviceId, addressingMode, raw);
            }
        }

        if (deliverResultNow) {
            messageHandler.f(serviceId, appIdMode, interfaceType, receiverId, raw);
        }
    }

    /**
     * Callbacks read these three fields without null checks, and initBle needs config. Call this
     * before initAll or before any other call that sets up a library.
     */
    public void configure(CallbackDispatcher p, com.telmerex.mobile.sdk.X.d r, InterfaceManager cfg) {
        this.listener = p;
        this.messageHandler = r;
        this.config = cfg;
    }

    /**
     * BLE needs no preparation and returns true at once. For HCE, the library is started lazily
     * and the service is registered with addService. A failed HCE start throws j_2, while an
     * HceException from addService gives false.
     */
    public boolean prepare(long serviceId, a_2 appIdMode, d interfaceType) throws j_2 {
        AddressingMode2 addressingMode = toHceIdMode(appIdMode);
        switch (interfaceType) {
            case BLE_PERIPHERAL:
                return true;

            case BLE_CENTRAL:
                return true;

            case HCE:
                startHce();

                if (!hceInitialized) {
                    throw new j_2(com.telmerex.mobile.sdk.E.h_2.ACTIVATE_INTERFACE_ERROR, "Unable to init NFC-HCE interface");
                }

                try {
                    return hceInterface.addService(serviceId, addressingMode);
                } catch (HceException ex) {
                    return false;
                }

            default:
                return false;
        }
    }

    /**
     * Each branch sets up its library first if needed. For HCE the answer comes from isHceReady,
     * which takes no service or role, so it covers HCE as a whole.
     */
    public boolean isInterfaceActive(d interfaceType) {
        switch (interfaceType) {
            case BLE_PERIPHERAL:
                initBle();
                if (!bleInitialized) return false;
                
                return bleInterface.isActive(PluginInterface.BLE_Peripheral);

            case BLE_CENTRAL:
                initBle();
                if (!bleInitialized) return false;
                    return bleInterface.isActive(PluginInterface.BLE_Central);

            case HCE:
                startHce();                
                if (!hceInitialized) return false;

                return hceInterface.isHceReady();
        }
        // Any other interface type, such as UNKNOWN, is reported as inactive.
        return false;
    }
}
