package dispatch;

import com.telmerex.mobile.sdk.F.j_2;
import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.api.exception.SdkException;
import com.telmerex.mobile.sdk.api.types.AddressingMode;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.RfInterfaceState;
import com.telmerex.mobile.sdk.api.types.SdkError;

import evlelio.BaseListener;

import files.Callback2;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.impl.ReaderMapper;
import sdk.impl.SdkStatusMapper;

public class EventDispatcher {
    /**
     * Has only one worker thread, so tasks submitted here run one after another in submission
     * order. Only notifyReaderInfo uses it, so its onEvent calls never overlap and keep their
     * order across listeners and across successive calls.
     */
    private final ExecutorService serialExecutor;
    /**
     * A cached pool, so each task may run on a separate thread at the same time as others. The
     * order in which listeners, or successive events, are handled is therefore not fixed unless
     * the caller waits on the returned Future, as the two addressed-read methods do.
     */
    private final ExecutorService callbackPool;

    /**
     * The six raw lists each hold BaseListener instances with no duplicates or nulls, since every
     * add method rejects both. Notify methods cast them to LinkedList<BaseListener> for iteration.
     * The type each list is expected to hold is: device FieldListener, connection
     * ConnectionListener, message DataListener, backend SessionListener, RF-state RfStateListener,
     * provisioning TextListener.
     */
    private final LinkedList deviceListeners;
    private final LinkedList connectionListeners;
    private final LinkedList messageListeners;
    private final LinkedList backendListeners;
    private final LinkedList rfStateListeners;
    private final LinkedList provisioningListeners;

    /**
     * Used only by the device notifications that look up a Callback2. Its listItems result is
     * searched for an element equal to the argument, and no event is sent when none matches.
     */
    private final core.SdkClient deviceManager;
    // True while at least one message listener is registered
    private boolean pending;

    /**
     * Every list starts empty, so each notify method returns at once until a matching add method
     * registers a listener. Both executors are created here, one per dispatcher instance.
     */
    public EventDispatcher(core.SdkClient sdkClient) {
        deviceManager = sdkClient;
        deviceListeners = new LinkedList();
        connectionListeners = new LinkedList();
        messageListeners = new LinkedList();
        rfStateListeners = new LinkedList();
        backendListeners = new LinkedList();
        provisioningListeners = new LinkedList();
        callbackPool = Executors.newCachedThreadPool();
        serialExecutor = Executors.newSingleThreadExecutor();
        pending = false;
    }

    /**
     * ProjectIdMode maps to LC_PROJECT_ID, and every other constant falls through to
     * LC_MOBILE_APP_ID. An SDK constant not named here is therefore reported as the mobile-app
     * mode. A null argument makes the enum switch throw NullPointerException.
     */
    private AddressingMode toAddressingMode(com.telmerex.mobile.sdk.E.a_2 sdkAddressingMode) {
        switch (sdkAddressingMode) {
            case ProjectIdMode:
                return AddressingMode.LC_PROJECT_ID;
            default:
                return AddressingMode.LC_MOBILE_APP_ID;
        }
    }

    /**
     * PLAIN and ENCRYPTED_MACED_FILE_KEYS come back as the same constants, and any other value
     * yields null. Listeners reached through notifyMessageRequest and notifyPayloadRequest must
     * therefore accept a null mode. A null argument throws NullPointerException from the switch.
     */
    private LcMessageMode toLcMessageMode(LcMessageMode sdkMessageMode) {
        switch (sdkMessageMode) {
            case PLAIN:
                return LcMessageMode.PLAIN;
            case ENCRYPTED_MACED_FILE_KEYS:
                return LcMessageMode.ENCRYPTED_MACED_FILE_KEYS;
            default:
                return null;
        }
    }

    /**
     * BLE_PERIPHERAL and BLE_CENTRAL keep their names and HCE becomes NFC_HCE. Any other constant
     * yields null, which listeners then receive as the interface. A null argument throws
     * NullPointerException from the switch.
     */
    private RfInterface toRfInterface(d sdkRfInterface) {
        switch (sdkRfInterface) {
            case BLE_PERIPHERAL:
                return RfInterface.BLE_PERIPHERAL;
            case BLE_CENTRAL:
                return RfInterface.BLE_CENTRAL;
            case HCE:
                return RfInterface.NFC_HCE;
            default:
                return null;
        }
    }

    /**
     * Unlike toRfInterface, this returns a non-null value for every non-null input: any unmatched
     * state becomes UNKNOWN. NOT_HW_ENABLED and HW_ENABLED are renamed to their
     * NOT_HARDWARE_ENABLED and HARDWARE_ENABLED forms.
     */
    private RfInterfaceState toRfInterfaceState(com.telmerex.mobile.sdk.rf.RfInterfaceState sdkRfState) {
        switch (sdkRfState) {
            case NOT_HW_ENABLED:
                return RfInterfaceState.NOT_HARDWARE_ENABLED;
            case HW_ENABLED:
                return RfInterfaceState.HARDWARE_ENABLED;
            case NOT_SUPPORTED:
                return RfInterfaceState.NOT_SUPPORTED;
            case ACTIVATED:
                return RfInterfaceState.ACTIVATED;
            case DEACTIVATED:
                return RfInterfaceState.DEACTIVATED;
            default:
                return RfInterfaceState.UNKNOWN;
        }
    }

    /**
     * Sends a selection on a device item to FieldListener.onFieldSelect. The item is first looked
     * up in deviceManager.listItems, and it is the stored element, not the argument, that gets
     * mapped. A caller holding only an equal copy still makes listeners see the registered item.
     */
    public void notifyDeviceStatus(final Callback2 callback, final d sdkRfInterface, long startTime, long endTime) {
        final List allCallbacks;
        if (this.deviceListeners.isEmpty()) {
            return;
        }
        try {
            allCallbacks = this.deviceManager.listItems();
            // indexOf compares with equals and returns -1 when nothing matches, so an item that is
            // not listed is dropped without any listener being called.
            int indexOf = allCallbacks.indexOf(callback);
            if (indexOf == -1) {
                return;
            }
            // Mapped once, before the loop, so every listener task shares the same NeonFile and
            // RfInterface objects.
            final sdk.contract.NeonFile neonFile = sdk.impl.NeonMapper.toNeonFile((Callback2) allCallbacks.get(indexOf));
            final RfInterface rfInterface = toRfInterface(sdkRfInterface);
            for (final BaseListener listener : (LinkedList<BaseListener>) this.deviceListeners) {
                // The Future is discarded. An exception thrown inside a listener stays in that
                // Future, so it neither stops the loop nor reaches the caller.
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        // A listener in this list that is not a FieldListener is skipped silently;
                        // its task still runs and returns null.
                        if (baseListener instanceof evlelio.FieldListener) {
                            ((evlelio.FieldListener) baseListener).onFieldSelect(neonFile, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does the same lookup as notifyDeviceStatus and also maps subFileWrapper to a RawPayload.
     * FieldListener.onFieldWrite then receives the payload, the item and the interface, in that
     * order.
     */
    public void notifyDeviceData(final files.SubFileWrapper subFileWrapper, final Callback2 callback, final d sdkRfInterface, long startTime, long endTime) {
        final List allCallbacks;
        if (this.deviceListeners.isEmpty()) {
            return;
        }
        try {
            allCallbacks = this.deviceManager.listItems();
            int indexOf = allCallbacks.indexOf(callback);
            if (indexOf == -1) {
                return;
            }
            final sdk.contract.NeonFile neonFile = sdk.impl.NeonMapper.toNeonFile((Callback2) allCallbacks.get(indexOf));
            // If any of these mappings throws, the catch below swallows the exception and no
            // listener is notified.
            final sdk.contract.RawPayload neonSubFile = sdk.impl.NeonMapper.toNeonSubFile(subFileWrapper);
            final RfInterface rfInterface = toRfInterface(sdkRfInterface);
            for (final BaseListener listener : (LinkedList<BaseListener>) this.deviceListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.FieldListener) {
                            ((evlelio.FieldListener) baseListener).onFieldWrite(neonSubFile, neonFile, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports an addressed read in project-id mode. The addressing mode is fixed as LC_PROJECT_ID
     * rather than mapped from an SDK value. notifyMobileAppRequest follows the same flow with the
     * mobile-app mode.
     */
    public void notifyProjectRequest(final UUID uuid, final long id, final int value, d sdkRfInterface) {
        if (this.connectionListeners.isEmpty()) {
            return;
        }
        // This runs outside the try, so a null sdkRfInterface throws NullPointerException to the
        // caller instead of being swallowed.
        final RfInterface rfInterface = toRfInterface(sdkRfInterface);
        try {
            // Because get blocks, the calling thread waits until every listener has returned. If
            // one listener throws, get raises ExecutionException, the catch ends the loop, and the
            // listeners after it in the list are not called.
            for (final BaseListener listener : (LinkedList<BaseListener>) this.connectionListeners) {
                // Each listener is awaited before the next one is notified
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.ConnectionListener) {
                            ((evlelio.ConnectionListener) baseListener).onAddressedRead(id, AddressingMode.LC_PROJECT_ID, value, uuid, rfInterface);
                            return null;
                        }
                        return null;
                    }
                }).get();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Changed only by addMessageListener and removeMessageListener, which removeListener calls. It
     * does not look at the other five lists.
     */
    public boolean isPending() {
        return this.pending;
    }

    public void notifyProvisioningResult(ErrorInfo errorInfo) {
        if (this.provisioningListeners.isEmpty()) {
            return;
        }
        // OK when errorInfo.isSuccess() is true, otherwise WALLET_PROVISIONING_FAILED; errorInfo also goes
        // to the mapper. Built before the try, so a null errorInfo throws NullPointerException to
        // the caller.
        final sdk.contract.ErrorStatus status = SdkStatusMapper.toStatus(errorInfo.isSuccess() ? SdkError.OK : SdkError.WALLET_PROVISIONING_FAILED, errorInfo);
        try {
            // Only TextListener instances receive onMessage, all with the same status object. The
            // same list also serves notifyProvisioningMessage through onTextReceived.
            for (final BaseListener listener : (LinkedList<BaseListener>) this.provisioningListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.TextListener) {
                            ((evlelio.TextListener) baseListener).onMessage(status);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Null listeners and listeners not in the list are ignored. Because add rejects duplicates,
     * removing the first equal element removes the only copy.
     */
    public void removeMessageListener(BaseListener baseListener) {
        if (baseListener == null || !this.messageListeners.contains(baseListener)) {
            return;
        }
        this.messageListeners.remove(baseListener);
        // pending is cleared only when the list becomes empty. Example: with two message
        // listeners, the first removal leaves pending true and the second sets it false.
        if (this.messageListeners.isEmpty()) {
            this.pending = false;
        }
    }

    /**
     * On failure the status carries REGISTRATION_WITH_BACKEND_FAILED, and it goes to
     * SessionListener.onRequestCancelled. The status is built before the try, so a null errorInfo
     * throws NullPointerException to the caller.
     */
    public void notifyRegistrationResult(ErrorInfo errorInfo) {
        if (this.backendListeners.isEmpty()) {
            return;
        }
        final sdk.contract.ErrorStatus status = SdkStatusMapper.toStatus(errorInfo.isSuccess() ? SdkError.OK : SdkError.REGISTRATION_WITH_BACKEND_FAILED, errorInfo);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.backendListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.SessionListener) {
                            ((evlelio.SessionListener) baseListener).onRequestCancelled(status);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Null and unregistered listeners are ignored; otherwise the single stored copy is removed and
     * that listener gets no further device events.
     */
    public void removeDeviceListener(BaseListener baseListener) {
        if (baseListener == null || !this.deviceListeners.contains(baseListener)) {
            return;
        }
        this.deviceListeners.remove(baseListener);
    }

    /**
     * Add and remove results both go to the device list but use different callbacks: onNotice
     * here, onRemoveFileDone for removal.
     */
    public void notifyAddNeonFileResult(ErrorInfo errorInfo) {
        // With no device listeners, nothing is mapped. Otherwise a successful errorInfo gives OK
        // and a failed one gives REQUEST_ADD_NEON_FILE_FAILED; in both cases errorInfo also goes
        // to the mapper.
        if (this.deviceListeners.isEmpty()) {
            return;
        }
        final sdk.contract.ErrorStatus status = SdkStatusMapper.toStatus(errorInfo.isSuccess() ? SdkError.OK : SdkError.REQUEST_ADD_NEON_FILE_FAILED, errorInfo);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.deviceListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.FieldListener) {
                            ((evlelio.FieldListener) baseListener).onNotice(status);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same null and membership check as the other removals, applied to the connection list.
     */
    public void removeConnectionListener(BaseListener baseListener) {
        if (baseListener == null || !this.connectionListeners.contains(baseListener)) {
            return;
        }
        this.connectionListeners.remove(baseListener);
    }

    public void notifyRemoveNeonFileResult(ErrorInfo errorInfo) {
        if (this.deviceListeners.isEmpty()) {
            return;
        }
        // Failure code is REQUEST_REMOVE_NEON_FILE_FAILED; delivered through onRemoveFileDone.
        final sdk.contract.ErrorStatus status = SdkStatusMapper.toStatus(errorInfo.isSuccess() ? SdkError.OK : SdkError.REQUEST_REMOVE_NEON_FILE_FAILED, errorInfo);
        try {
            // Each FieldListener gets the same status object; listeners of other types in the
            // device list are skipped.
            for (final BaseListener listener : (LinkedList<BaseListener>) this.deviceListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.FieldListener) {
                            ((evlelio.FieldListener) baseListener).onRemoveFileDone(status);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes from the RF-state list only. A listener registered in other lists too stays in them
     * unless removeListener is used.
     */
    public void removeRfStateListener(BaseListener baseListener) {
        if (baseListener == null || !this.rfStateListeners.contains(baseListener)) {
            return;
        }
        this.rfStateListeners.remove(baseListener);
    }

    /**
     * On failure the status carries SYNCHRONIZE_WITH_BACKEND_FAILED, and it goes to
     * SessionListener.onRequestSubmitted. The status is built before the try, so a null errorInfo
     * throws NullPointerException to the caller.
     */
    public void notifySyncResult(ErrorInfo errorInfo) {
        if (this.backendListeners.isEmpty()) {
            return;
        }
        final sdk.contract.ErrorStatus status = SdkStatusMapper.toStatus(errorInfo.isSuccess() ? SdkError.OK : SdkError.SYNCHRONIZE_WITH_BACKEND_FAILED, errorInfo);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.backendListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() throws SdkException {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.SessionListener) {
                            ((evlelio.SessionListener) baseListener).onRequestSubmitted(status);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * On failure the status carries UNREGISTER_WITH_BACKEND_FAILED. It always goes through
     * SessionListener.onRequestFailed, including when errorInfo reports success and the status is
     * OK.
     */
    public void notifyUnregisterResult(ErrorInfo errorInfo) {
        if (this.backendListeners.isEmpty()) {
            return;
        }
        final sdk.contract.ErrorStatus status = SdkStatusMapper.toStatus(errorInfo.isSuccess() ? SdkError.OK : SdkError.UNREGISTER_WITH_BACKEND_FAILED, errorInfo);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.backendListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.SessionListener) {
                            ((evlelio.SessionListener) baseListener).onRequestFailed(status);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rejects null and duplicates, then evicts from the head, so the oldest registration goes
     * first. Eviction is checked with size() > 50 before the add, so the list settles at 51. At 50
     * nothing is evicted and the add makes 51; at 51 one listener is removed and the add brings it
     * back to 51.
     */
    public void addBackendListener(BaseListener baseListener) {
        if (baseListener == null || this.backendListeners.contains(baseListener)) {
            return;
        }
        // Drop the oldest listener once the list is over its cap
        if (this.backendListeners.size() > 50) {
            // remove() with no argument takes the first element, the earliest listener still
            // registered. That listener stops receiving backend events without any callback
            // telling it so.
            this.backendListeners.remove();
        }
        this.backendListeners.add(baseListener);
    }

    /**
     * Same null check, duplicate check and 51-entry cap as addBackendListener. pending is set on
     * every accepted add, including one that evicted another listener, and is left unchanged when
     * the add is rejected.
     */
    public void addMessageListener(BaseListener baseListener) {
        if (baseListener == null || this.messageListeners.contains(baseListener)) {
            return;
        }
        if (this.messageListeners.size() > 50) {
            this.messageListeners.remove();
        }
        this.messageListeners.add(baseListener);
        this.pending = true;
    }

    /**
     * Same null, duplicate and 51-entry cap rules as addBackendListener; the device notifications
     * only call listeners here that are FieldListener.
     */
    public void addDeviceListener(BaseListener baseListener) {
        if (baseListener == null || this.deviceListeners.contains(baseListener)) {
            return;
        }
        if (this.deviceListeners.size() > 50) {
            this.deviceListeners.remove();
        }
        this.deviceListeners.add(baseListener);
    }

    /**
     * Same rules again for the connection list, whose notifications only call ConnectionListener
     * instances.
     */
    public void addConnectionListener(BaseListener baseListener) {
        if (baseListener == null || this.connectionListeners.contains(baseListener)) {
            return;
        }
        if (this.connectionListeners.size() > 50) {
            this.connectionListeners.remove();
        }
        this.connectionListeners.add(baseListener);
    }

    /**
     * Same rules for the RF-state list, whose notifications only call RfStateListener instances.
     */
    public void addRfStateListener(BaseListener baseListener) {
        if (baseListener == null || this.rfStateListeners.contains(baseListener)) {
            return;
        }
        if (this.rfStateListeners.size() > 50) {
            this.rfStateListeners.remove();
        }
        this.rfStateListeners.add(baseListener);
    }

    /**
     * Same rules for the provisioning list, whose notifications only call TextListener instances.
     */
    public void addProvisioningListener(BaseListener baseListener) {
        if (baseListener == null || this.provisioningListeners.contains(baseListener)) {
            return;
        }
        if (this.provisioningListeners.size() > 50) {
            this.provisioningListeners.remove();
        }
        this.provisioningListeners.add(baseListener);
    }

    /**
     * No payload; every SessionListener in the backend list gets onReset.
     */
    public void notifyBackendReset() {
        // There is nothing to map, so the only early exit is an empty backend list, and no
        // exception can come from the setup.
        if (this.backendListeners.isEmpty()) {
            return;
        }
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.backendListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.SessionListener) {
                            ((evlelio.SessionListener) baseListener).onReset();
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends a slot change to DataListener.onError with the slot value as given. The slot is
     * neither checked nor mapped, and the interface is mapped before the try, so a null one throws
     * to the caller.
     */
    public void notifyNfcSlotChanged(final int slot, d sdkRfInterface) {
        if (this.messageListeners.isEmpty()) {
            return;
        }
        final RfInterface rfInterface = toRfInterface(sdkRfInterface);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.messageListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.DataListener) {
                            ((evlelio.DataListener) baseListener).onError(slot, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Goes to the RF-state list, not the connection list. Both enums are mapped before the try, so
     * a null argument throws NullPointerException to the caller. The id reaches onFieldActivated
     * unchanged.
     */
    public void notifyAddressedRequest(final long id, com.telmerex.mobile.sdk.E.a_2 sdkAddressingMode, d sdkRfInterface) {
        if (this.rfStateListeners.isEmpty()) {
            return;
        }
        final AddressingMode addressingMode = toAddressingMode(sdkAddressingMode);
        final RfInterface rfInterface = toRfInterface(sdkRfInterface);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.rfStateListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.RfStateListener) {
                            ((evlelio.RfStateListener) baseListener).onFieldActivated(id, addressingMode, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps timeOfDay through ReaderMapper and sends the result to
     * ConnectionListener.onSessionEvent. Any exception from the mapper is swallowed by the catch.
     */
    public void notifyReaderMessage(j_2 timeOfDay) {
        if (this.connectionListeners.isEmpty()) {
            return;
        }
        try {
            final sdk.contract.Identified readerReport = ReaderMapper.toReaderReport(timeOfDay);
            // A null result from the mapper means nothing is sent, so listeners never receive a
            // null report here.
            if (readerReport == null) {
                return;
            }
            for (final BaseListener listener : (LinkedList<BaseListener>) this.connectionListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.ConnectionListener) {
                            ((evlelio.ConnectionListener) baseListener).onSessionEvent(readerReport);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    public void notifyCredentialInfo(ErrorInfo errorInfo) {
        if (this.backendListeners.isEmpty()) {
            return;
        }
        // Failure code is GET_CREDENTIAL_INFO_FAILED; delivered through onRequestStarted.
        final sdk.contract.ErrorStatus status = SdkStatusMapper.toStatus(errorInfo.isSuccess() ? SdkError.OK : SdkError.GET_CREDENTIAL_INFO_FAILED, errorInfo);
        try {
            // Only SessionListener instances get onRequestStarted; all of them share one status
            // object.
            for (final BaseListener listener : (LinkedList<BaseListener>) this.backendListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.SessionListener) {
                            ((evlelio.SessionListener) baseListener).onRequestStarted(status);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * On failure the status carries CONNECT_TO_READER_FAILED. It goes to
     * ConnectionListener.onConnect together with uuid and the mapped interface.
     */
    public void notifyConnectResult(ErrorInfo errorInfo, final UUID uuid, d sdkRfInterface) {
        if (this.connectionListeners.isEmpty()) {
            return;
        }
        // Unlike most of the result methods, both mappings run inside the try. A null errorInfo or
        // sdkRfInterface is therefore swallowed, and no listener is notified.
        try {
            final RfInterface rfInterface = toRfInterface(sdkRfInterface);
            final sdk.contract.ErrorStatus status = SdkStatusMapper.toStatus(errorInfo.isSuccess() ? SdkError.OK : SdkError.CONNECT_TO_READER_FAILED, errorInfo);
            for (final BaseListener listener : (LinkedList<BaseListener>) this.connectionListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.ConnectionListener) {
                            ((evlelio.ConnectionListener) baseListener).onConnect(status, uuid, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends a message-mode request to DataListener.onModeChanged. Both mappings run before the
     * try, so a null argument throws to the caller, while an unmatched mode reaches listeners as
     * null.
     */
    public void notifyMessageRequest(LcMessageMode sdkMessageMode, d sdkRfInterface) {
        if (this.messageListeners.isEmpty()) {
            return;
        }
        final RfInterface rfInterface = toRfInterface(sdkRfInterface);
        final LcMessageMode lcMessageMode = toLcMessageMode(sdkMessageMode);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.messageListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.DataListener) {
                            ((evlelio.DataListener) baseListener).onModeChanged(lcMessageMode, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The interface may map to null, but a non-null state never does, because toRfInterfaceState
     * falls back to UNKNOWN. Listeners receive the pair through onInterfaceStateChanged.
     */
    public void notifyRfStateChanged(d sdkRfInterface, com.telmerex.mobile.sdk.rf.RfInterfaceState sdkRfState) {
        if (this.rfStateListeners.isEmpty()) {
            return;
        }
        final RfInterface rfInterface = toRfInterface(sdkRfInterface);
        final RfInterfaceState rfInterfaceState = toRfInterfaceState(sdkRfState);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.rfStateListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.RfStateListener) {
                            ((evlelio.RfStateListener) baseListener).onInterfaceStateChanged(rfInterface, rfInterfaceState);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Null and absent listeners are ignored. removeListener calls this as one of its steps.
     */
    public void removeBackendListener(BaseListener baseListener) {
        if (baseListener == null || !this.backendListeners.contains(baseListener)) {
            return;
        }
        this.backendListeners.remove(baseListener);
    }

    /**
     * Unlike the other device notifications, the argument is mapped directly, without a listItems
     * lookup. An item no longer held by deviceManager can still be reported through onFieldChange.
     */
    public void notifyDeviceRemoved(Callback2 callback) {
        if (this.deviceListeners.isEmpty()) {
            return;
        }
        try {
            // If the mapping throws, the catch swallows it and no listener is called.
            final sdk.contract.NeonFile neonFile = sdk.impl.NeonMapper.toNeonFile(callback);
            for (final BaseListener listener : (LinkedList<BaseListener>) this.deviceListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.FieldListener) {
                            ((evlelio.FieldListener) baseListener).onFieldChange(neonFile);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same lookup as notifyDeviceStatus; sends onResponse for the matched item.
     */
    public void notifyDeviceConnected(Callback2 callback, d sdkRfInterface, long startTime, long endTime) {
        // An item not found in listItems produces no event, the same as in notifyDeviceStatus.
        final List allCallbacks;
        if (this.deviceListeners.isEmpty()) {
            return;
        }
        try {
            allCallbacks = this.deviceManager.listItems();
            int indexOf = allCallbacks.indexOf(callback);
            if (indexOf == -1) {
                return;
            }
            final sdk.contract.NeonFile neonFile = sdk.impl.NeonMapper.toNeonFile((Callback2) allCallbacks.get(indexOf));
            final RfInterface rfInterface = toRfInterface(sdkRfInterface);
            for (final BaseListener listener : (LinkedList<BaseListener>) this.deviceListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.FieldListener) {
                            ((evlelio.FieldListener) baseListener).onResponse(neonFile, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same lookup and mapping as notifyDeviceData; sends onFieldUpdate instead of onFieldWrite.
     */
    public void notifyDeviceDataSent(final files.SubFileWrapper subFileWrapper, final Callback2 callback, final d sdkRfInterface, long startTime, long endTime) {
        final List allCallbacks;
        if (this.deviceListeners.isEmpty()) {
            return;
        }
        try {
            // The list is read fresh on each call, so the lookup reflects deviceManager's current
            // items at the moment of the event.
            allCallbacks = this.deviceManager.listItems();
            int indexOf = allCallbacks.indexOf(callback);
            if (indexOf == -1) {
                return;
            }
            final sdk.contract.NeonFile neonFile = sdk.impl.NeonMapper.toNeonFile((Callback2) allCallbacks.get(indexOf));
            // Both objects are mapped once before the loop, so every listener receives the same
            // RawPayload and NeonFile instances.
            final sdk.contract.RawPayload neonSubFile = sdk.impl.NeonMapper.toNeonSubFile(subFileWrapper);
            final RfInterface rfInterface = toRfInterface(sdkRfInterface);
            for (final BaseListener listener : (LinkedList<BaseListener>) this.deviceListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.FieldListener) {
                            ((evlelio.FieldListener) baseListener).onFieldUpdate(neonSubFile, neonFile, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps messageData once through LcMessageMapper and delivers it to DataListener.onEvent. If
     * the mapping throws, the catch swallows it and nothing is sent.
     */
    public void notifyReaderInfo(app.telmerex.model.Message2 messageData) {
        if (this.messageListeners.isEmpty()) {
            return;
        }
        try {
            final sdk.contract.MessageInfo lcMessage = sdk.impl.LcMessageMapper.toLcMessage(messageData);
            for (final BaseListener listener : (LinkedList<BaseListener>) this.messageListeners) {
                // The only use of serialExecutor. These onEvent calls run one at a time on a
                // single thread, in submission order, and do not block the caller.
                this.serialExecutor.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.DataListener) {
                            ((evlelio.DataListener) baseListener).onEvent(lcMessage);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends backend data to SessionListener.onResponseReceived on the cached pool.
     */
    public void notifyBackendData(app.telmerex.model.WalletCredentialInfo walletCredentialInfo, app.telmerex.model.ConnectCredentialInfo connectCredentialInfo) {
        if (this.backendListeners.isEmpty()) {
            return;
        }
        try {
            // If either ApiMapper call throws, the catch ends the method and no listener is
            // called. The listeners receive the two arguments as they were passed in.
            final sdk.contract.Descriptor subFileDetail = sdk.impl.ApiMapper.toSubFileDetail(walletCredentialInfo);
            final sdk.contract.Availability credential = sdk.impl.ApiMapper.toCredential(connectCredentialInfo);
            for (final BaseListener listener : (LinkedList<BaseListener>) this.backendListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.SessionListener) {
                            ((evlelio.SessionListener) baseListener).onResponseReceived(walletCredentialInfo, connectCredentialInfo);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Passes the string as given, null included, to every TextListener through onTextReceived.
     */
    public void notifyProvisioningMessage(final String message) {
        if (this.provisioningListeners.isEmpty()) {
            return;
        }
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.provisioningListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.TextListener) {
                            ((evlelio.TextListener) baseListener).onTextReceived(message);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Mobile-app counterpart of notifyProjectRequest. The flow is the same, including the blocking
     * get for each listener, with LC_MOBILE_APP_ID fixed as the addressing mode.
     */
    public void notifyMobileAppRequest(final UUID uuid, final long id, final int value, d sdkRfInterface) {
        if (this.connectionListeners.isEmpty()) {
            return;
        }
        final RfInterface rfInterface = toRfInterface(sdkRfInterface);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.connectionListeners) {
                // Each listener is awaited before the next one is notified
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.ConnectionListener) {
                            ((evlelio.ConnectionListener) baseListener).onAddressedRead(id, AddressingMode.LC_MOBILE_APP_ID, value, uuid, rfInterface);
                            return null;
                        }
                        return null;
                    }
                }).get();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * uuid is passed on as given. The interface is mapped inside the try, so a null sdkRfInterface
     * is swallowed and no onDisconnect call is made.
     */
    public void notifyConnectionClosed(final UUID uuid, d sdkRfInterface) {
        if (this.connectionListeners.isEmpty()) {
            return;
        }
        try {
            final RfInterface rfInterface = toRfInterface(sdkRfInterface);
            for (final BaseListener listener : (LinkedList<BaseListener>) this.connectionListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.ConnectionListener) {
                            ((evlelio.ConnectionListener) baseListener).onDisconnect(uuid, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The same array reference goes to every listener, so a listener that changes its contents
     * changes what the others read. The mode may reach onDataSent as null for an unmatched
     * constant.
     */
    public void notifyPayloadRequest(final byte[] payload, LcMessageMode sdkMessageMode, d sdkRfInterface) {
        if (this.messageListeners.isEmpty()) {
            return;
        }
        final RfInterface rfInterface = toRfInterface(sdkRfInterface);
        final LcMessageMode lcMessageMode = toLcMessageMode(sdkMessageMode);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.messageListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.DataListener) {
                            ((evlelio.DataListener) baseListener).onDataSent(payload, lcMessageMode, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * No mode is involved here, only the interface is mapped. As in notifyPayloadRequest, all
     * listeners share one array.
     */
    public void notifyPayloadReceived(final byte[] payload, d sdkRfInterface) {
        if (this.messageListeners.isEmpty()) {
            return;
        }
        final RfInterface rfInterface = toRfInterface(sdkRfInterface);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.messageListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.DataListener) {
                            ((evlelio.DataListener) baseListener).onDataReceived(payload, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same list, mapping and fallback as notifyAddressedRequest, with onFieldDeactivated as the
     * callback.
     */
    public void notifyAddressedResponse(final long id, com.telmerex.mobile.sdk.E.a_2 sdkAddressingMode, d sdkRfInterface) {
        // The interface mapping can yield null, which onFieldDeactivated then receives; the
        // addressing mode is never null for a non-null input.
        if (this.rfStateListeners.isEmpty()) {
            return;
        }
        final AddressingMode addressingMode = toAddressingMode(sdkAddressingMode);
        final RfInterface rfInterface = toRfInterface(sdkRfInterface);
        try {
            for (final BaseListener listener : (LinkedList<BaseListener>) this.rfStateListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.RfStateListener) {
                            ((evlelio.RfStateListener) baseListener).onFieldDeactivated(id, addressingMode, rfInterface);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    public void notifyRegistrationAck(ErrorInfo errorInfo) {
        if (this.backendListeners.isEmpty()) {
            return;
        }
        // Uses the same failure code as notifyRegistrationResult, so listeners tell the two apart
        // only by callback: onRequestCompleted versus onRequestCancelled.
        final sdk.contract.ErrorStatus status = SdkStatusMapper.toStatus(errorInfo.isSuccess() ? SdkError.OK : SdkError.REGISTRATION_WITH_BACKEND_FAILED, errorInfo);
        try {
            // Only SessionListener instances in the backend list are called; all of them share one
            // status object.
            for (final BaseListener listener : (LinkedList<BaseListener>) this.backendListeners) {
                this.callbackPool.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        BaseListener baseListener = listener;
                        if (baseListener instanceof evlelio.SessionListener) {
                            ((evlelio.SessionListener) baseListener).onRequestCompleted(status);
                            return null;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the listener from the device, message, connection, backend, RF-state and provisioning
     * lists; lists that do not hold it are left unchanged.
     */
    public void removeListener(BaseListener baseListener) {
        // Delegates to the removal for each list, so null and absent listeners are ignored
        // everywhere, and pending is updated through removeMessageListener.
        removeDeviceListener(baseListener);
        removeMessageListener(baseListener);
        removeConnectionListener(baseListener);
        removeBackendListener(baseListener);
        removeRfStateListener(baseListener);
        // The provisioning list is changed directly. When the listener is absent,
        // LinkedList.remove returns false and leaves the list as it is.
        this.provisioningListeners.remove(baseListener);
    }
}
