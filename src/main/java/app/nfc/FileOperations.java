/*
 * Wraps an InterfaceManager, a FileManager and a CallbackDispatcher in one set of calls that
 * report failures as j_2 with an h_2 code. File options and byte buffers live in the
 * InterfaceManager, and stored files are listed and released through the FileManager. Radio
 * interfaces are switched through the dispatcher, after the InterfaceManager's per-interface
 * session is checked when deactivating. activate and deactivate handle BLE_PERIPHERAL, BLE_CENTRAL
 * and HCE, and throw for any other value.
 */
package app.nfc;

import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.E.h_2;
import com.telmerex.mobile.sdk.N.j_2;

import java.util.ArrayList;

import app.ble3.CallbackDispatcher;
import app.telmerex.model.ProjectFileName;
import app.options.ServiceOptions;
import file.storage.FileManager;

@SuppressWarnings("unused")
public class FileOperations {
    private final FileManager storage;
    private final CallbackDispatcher interfaceController;
    private final InterfaceManager manager;


    /**
     * Stores the collaborators without null checks, so a null one fails only when a method first
     * uses it.
     */
    public FileOperations(FileManager storage, CallbackDispatcher interfaceController, InterfaceManager manager) {
        this.storage = storage;
        this.interfaceController = interfaceController;
        this.manager = manager;
    }

    public ServiceOptions getFile(ProjectFileName pfn) throws j_2 {
        try {
            ServiceOptions res = this.manager.getFile(pfn);

            if (res == null) {
                // This j_2 is raised inside the try, so it passes through the j_2 catch below and
                // reaches the caller rebuilt from its b() and a() values, like any other j_2 from
                // the lookup.
                throw new j_2(h_2.FILE_NOT_FOUND);
            } else {
                return res;
            }
        } catch (j_2 sdke) {
            throw new j_2(sdke.b(), sdke.a());
        } catch (Exception e) {
            throw new j_2(h_2.GENERAL_ERROR);
        }
    }

    /**
     * Caches are reset before the store is released. The finally block empties the registered
     * files, replaces the backup buffer with an empty array and shuts the dispatcher down, so
     * these steps run even when releaseStore fails and its message is rethrown as GENERAL_ERROR.
     */
    public void reset() throws j_2 {
        storage.resetCaches();

        try {
            storage.releaseStore();
        } catch (Exception ex) {
            throw new j_2(h_2.GENERAL_ERROR, ex.getLocalizedMessage());
        } finally {
            this.manager.clearFiles();
            this.manager.setBackupData(new byte[0]);
            this.interfaceController.shutdown();
        }
    }

    /**
     * Any exception while registering becomes GENERAL_ERROR and its cause is dropped.
     */
    @SuppressWarnings("SameParameterValue")
    public void addFile(ProjectFileName pfn, boolean cache, boolean mobileAccess, boolean exclusive) throws j_2 {
        try {
            this.manager.addFile(pfn, cache, mobileAccess, exclusive);
        } catch (Exception e) {
            throw new j_2(h_2.GENERAL_ERROR);
        }
    }

    public void setBackupData(byte[] data) {
        this.manager.setBackupData(data);
    }

    /**
     * The session lookup comes first, so an unknown interface fails even for empty data, and a
     * zero-length array then returns without a write. Only b_2 from the write is remapped, from
     * its a() value and message.
     */
    public void writeFileData (byte[] data, com.telmerex.mobile.sdk.E.f_2 fHI, d iface) throws j_2 {
        try {
            InterfaceSession ctx = this.manager.getInterface(iface);

            if (ctx == null) {
                throw new j_2(h_2.GENERAL_ERROR, "Invalid RfInterface");
            }

            if (data.length > 0) {
                ctx.writeData(fHI, data);
            }
        } catch (com.telmerex.mobile.sdk.N.b_2 ex) {
            throw new j_2(ex.a(), ex.getLocalizedMessage());
        }
    }

    /**
     * Each BLE branch gets one retry: after a failed activate it deactivates and activates again,
     * and only the second failure throws. For HCE the retry wraps prepareInterface, with enableTag
     * and deactivate between the attempts. The final HCE activate result is returned rather than
     * thrown, so only HCE can yield false.
     */
    public boolean activate (long nodeId, com.telmerex.mobile.sdk.E.a_2 cb, d iface) throws j_2 {
        if (iface == d.BLE_PERIPHERAL) {
            if (!interfaceController.activate(nodeId, cb, d.BLE_PERIPHERAL)) {
                interfaceController.deactivate(nodeId, cb, d.BLE_PERIPHERAL);

                if (!interfaceController.activate(nodeId, cb, d.BLE_PERIPHERAL)) {
                    throw new j_2(h_2.ACTIVATE_INTERFACE_ERROR,"Activation on BLE_PERIPHERAL failed");
                }
            }

            return true;
        } else if (iface == d.BLE_CENTRAL) {
            if (!interfaceController.activate(nodeId, cb, d.BLE_CENTRAL)) {
                interfaceController.deactivate(nodeId, cb, d.BLE_CENTRAL);

                if (!interfaceController.activate(nodeId, cb, d.BLE_CENTRAL)) {
                    throw new j_2(h_2.ACTIVATE_INTERFACE_ERROR,"Activation on BLE_CENTRAL failed");
                }
            }

            return true;
        } else if (iface == d.HCE) {
            boolean mayActivate = interfaceController.prepareInterface(nodeId, cb, d.HCE);

            if (!mayActivate) {
                interfaceController.enableTag(nodeId, cb, d.HCE);
                interfaceController.deactivate(nodeId, cb, d.HCE);
                mayActivate = interfaceController.prepareInterface(nodeId, cb, d.HCE);

                if (!mayActivate) {
                    throw new j_2(h_2.ACTIVATE_INTERFACE_ERROR, "Activation on HCE interface failed");
                }
            }

            return interfaceController.activate(nodeId, cb, d.HCE);
        } else {
            throw new j_2(h_2.ACTIVATE_INTERFACE_ERROR, "Unknown interface");
        }
    }

    public boolean isInterfaceActive(d iface) {
        return interfaceController.isActive(iface);
    }

    /**
     * A CryptoException2 while listing becomes GENERAL_ERROR carrying its message.
     */
    public ArrayList listFiles() throws j_2 {
        try {
            return storage.listFiles();
        } catch (com.telmerex.mobile.sdk.crypto.CryptoException2 e) {
            throw new j_2(h_2.GENERAL_ERROR, e.getLocalizedMessage());
        }
    }

    public void storeFileData (byte[] data) {
        this.manager.setFileData(data);
    }

    /**
     * False means nothing was switched off. Either the same nodeId and the same cb instance
     * (compared by reference) still hold the activation and get a pending deactivation, or, for
     * HCE, enableTag refused. A dispatcher refusal to deactivate throws instead.
     */
    public boolean deactivate (long nodeId, com.telmerex.mobile.sdk.E.a_2 cb, d iface) throws j_2 {
        if (iface == d.BLE_PERIPHERAL) {
            InterfaceSession ctx = this.manager.getInterface(d.BLE_PERIPHERAL);

            // the activating caller is still using it: defer the deactivation
            if (ctx.isActivated() && ctx.getActivationId() == nodeId && ctx.getActivationRef() == cb) {
                ctx.setPendingDeactivate(true);

                return false;
            }

            boolean status = interfaceController.deactivate(nodeId, cb, d.BLE_PERIPHERAL);

            if (!status) {
                throw new j_2(h_2.DEACTIVATE_INTERFACE_ERROR, "Deactivation on BLE peripheral interface failed");
            }

            return status;
        } else if (iface == d.BLE_CENTRAL) {
            InterfaceSession ctx = this.manager.getInterface(d.BLE_CENTRAL);

            if (ctx.isActivated() && ctx.getActivationId() == nodeId && ctx.getActivationRef() == cb) {
                ctx.setPendingDeactivate(true);

                return false;
            }

            boolean status = interfaceController.deactivate(nodeId, cb, d.BLE_CENTRAL);

            if (!status) {
                throw new j_2(h_2.DEACTIVATE_INTERFACE_ERROR, "Deactivation on BLE central interface failed");
            }

            return status;
        } else if (iface == d.HCE) {
            InterfaceSession ctx = this.manager.getInterface(d.HCE);

            if (ctx.isActivated() && ctx.getActivationId() == nodeId && ctx.getActivationRef() == cb) {
                ctx.setPendingDeactivate(true);

                return false;
            }

            // enableTag runs before deactivate, in the same order as activate's HCE retry. Its
            // refusal ends the call with false rather than an exception.
            boolean status = interfaceController.enableTag(nodeId, cb, d.HCE);

            if (!status) return false;

            status = interfaceController.deactivate(nodeId, cb, d.HCE);

            if (!status) {
                throw new j_2(h_2.DEACTIVATE_INTERFACE_ERROR, "Deactivation on HCE interface failed");
            }

            return true;
        } else {
            throw new j_2(h_2.DEACTIVATE_INTERFACE_ERROR, "Unknown interface");
        }
    }

    public boolean isReady() throws j_2 {
        return this.interfaceController.isReady();
    }
}
