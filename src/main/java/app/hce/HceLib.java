package app.hce;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import callback.HceCallbackHandler;

import com.telmerex.mobile.sdk.hce.HceException;
import com.telmerex.mobile.sdk.nfc.HceState;
import com.telmerex.mobile.sdk.nfc.NfcAdapterState;
import com.telmerex.mobile.sdk.plugin.AddressingMode2;

import com.telmerex.mobile.sdk.plugin.LibSource;
import com.telmerex.mobile.sdk.plugin.LibState;

import core.HceEventListener;
import core.HceUtil;

import app.telmerex.model.Base64Util;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Wraps NfcConnectivity behind a synchronized API and forwards its callbacks to one
 * HceCallbackHandler. In an emulator most calls return early without touching NFC.
 */
public class HceLib implements HceEventListener {

  private static final LibSource hceSource = LibSource.LibSourceHce;

  private static boolean debugEnabled = false;
 
  private boolean started = false;
  private Context context;

  // used for serializing the access to the plugin
  private Semaphore lock;

  private HceState hceState;

  private HceCallbackHandler callbackHandler;
  private HandlerThread handlerThread;
  private Handler handler;

  private NfcConnectivity hceLib;
  private NfcAdapterState adapterState;

  public HceLib(Context context) {
    if (debugEnabled) log("INIT HCE Lib");
    this.context = context;
    this.started = false;
    // A semaphore rather than a thread-owned lock, because enableService and disableService
    // acquire it on the caller's thread while onEnable and onDisable release it on the handler
    // thread.
    this.lock = new Semaphore(1);

    // handler thread is used to deliver the callbacks
    this.handlerThread = new HandlerThread("com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib");
    this.handlerThread.start();
    this.handler = new Handler(this.handlerThread.getLooper()); 

    if (debugEnabled) log("HCE Lib THREAD ID: " + this.handlerThread.getThreadId());
  }

  // Notifies the registered callback handler of a new library state.
  private void notifyState (final LibState state) {
    // Without a registered handler the state is dropped, not queued.
    if (this.callbackHandler != null) {
      this.callbackHandler.onState(hceSource, state);
    }
  }

  private void log (String message) {
    HceUtil.logDebug("HceLib", message);
  }

  // This general access lock is required to perform
  // blocking API and is unlocked on onEnableAid/onDisableAid.
  private void acquireLock () throws HceException {
    boolean lockAcquired;

    try {
      // Waits at most one second, so a previous enable or disable whose callback has not arrived
      // yet makes this call fail with b_2.
      lockAcquired = this.lock.tryAcquire(1000, TimeUnit.MILLISECONDS);

      if (lockAcquired == false) {
        // failed to acquire the lock
        if (debugEnabled) log("Error while acquire the lock");
        throw new HceException("Error while acquire the lock");
      }
    } catch (InterruptedException e) {
      if (debugEnabled) log("Error while acquire the lock");
      // Interruption is reported the same way as a timeout.
      throw new HceException("Error while acquire the lock");
    }
  }

  private void releaseLock (){
    this.lock.release();
  }

  // ------------------------------------------------
  // ---------------- startup logic -----------------
  // ------------------------------------------------

  /**
   * Start HCE Lib. 
   */
  public synchronized void startHce () throws HceException {
    // In an emulator hceLib stays null, so no service connection is made and the only state
    // reported is LibStateErrorNotActivated.
    if (simulated) {
      this.started = true;
      notifyState(LibState.LibStateErrorNotActivated);
    } else {
      try {
        this.hceLib = new NfcConnectivity(this.context, this);
        this.started = true;
      } catch (HceException e) {
        // A construction failure leaves started false and hceLib unchanged.
        throw new HceException(e);
      }
    }

    // Reset before connecting so that a later onResponse sets the actual state.
    this.hceState = HceState.HceStateUnknown;

    if (this.hceLib != null && this.started == true) {
      // connect
      this.hceLib.connectService();

    }
  }
    
 /**
   * Checks whether HCE is available; always true when simulated.
   * @return returns false if there is no HCE supported HW.
   */
  public synchronized boolean isHceReady () {
    if (simulated) return true;

    if (this.hceLib == null) {
      // He requested an API before initializing the plugin
      return false;
    }

    return this.hceLib.isHceSupported();
  }

  /**
   * Stops the HCE library by removing all AIDs.
   */
  public synchronized void stopHce () {
    if (this.hceLib != null) {
      // remove all AIDs
      this.hceLib.removeAllAids(false);
    }
  }

  // ------------------------------------------------
  // ---------------- driver logic ------------------
  // ------------------------------------------------

  /**
   * Adds the given AID to the HCE service.
   */
  public synchronized boolean addService(long aid, AddressingMode2 addressingMode) throws HceException {
    if (debugEnabled) log("Add Service " + aid);

    if (simulated) return true;

    if (this.hceLib == null) {
      // He requested an API before initializing the plugin
      return false;
    }

    // addService and removeService take no lock and do not wait for their callbacks.
    try {
      this.hceLib.addAid(aid, addressingMode);

      return true;
    } catch (HceException e) {
      throw new HceException("Error during enable HCE service", e);
    }
  }

  /**  Deterministic disable of HCE service. */
  public synchronized boolean disableService(long aid, AddressingMode2 addressingMode) throws HceException {

    if (debugEnabled) log("Disable Service " + HceUtil.bytesToHex (HceUtil.longToBytes(aid)));

    if (simulated) return true;

    if (this.hceLib == null) {
      return false;
    }

    this.acquireLock();
    try {
      boolean success = this.hceLib.disableAid(aid, addressingMode, false);
      // On success the permit stays taken until onDisable releases it on the handler thread, so
      // the next enable or disable waits until then.
      if (success == false) this.releaseLock(); // release only if there was an error, o/w it is send by the callback

      return success;
    } catch (HceException e) {
      this.releaseLock();
      throw new HceException("Error during disable HCE service", e);
    }
  }

  /** 
   * Deterministic enable of HCE service.
   */
  public synchronized boolean enableService(long aid, AddressingMode2 addressingMode) throws HceException {
    if (debugEnabled) log("Enable Service " + aid);

    // Unlike the other service calls, the emulator path reports failure here.
    if (simulated) return false;

    if (this.hceLib == null) {
      // He requested an API before initializing the plugin
      return false;
    }

    // Unsupported hardware returns before the lock is taken.
    if (this.hceLib.isHceSupported() == false) return false;

    this.acquireLock();
    try {
      // Same hand-off as in disableService: success keeps the permit for onEnable to release, and
      // every failure path releases it here.
      if (this.hceLib.enableAid(aid, addressingMode) == false) {
        throw new HceException("Error during enable HCE service");
      }

      return true;
    } catch (HceException e) {
      this.releaseLock();
      throw new HceException("Error during enable HCE service", e);
    }
  }

  /**
   * Removes the given AID from the HCE service.
   */
  public synchronized boolean removeService(long aid, AddressingMode2 addressingMode) throws HceException {
    if (debugEnabled) log("Remove Service " + aid);
    if (simulated) return true;

    if (this.hceLib == null) {
      // He requested an API before initializing the plugin
      return false;
    }
    
    try {
      this.hceLib.removeAid(aid, addressingMode, false);
      return true;
    } catch (HceException e) {
      throw new HceException("Error during enable HCE service", e);
    }
  }

  // ------------------------------------------------
  // ---------------- communication logic -----------
  // ------------------------------------------------

  /** Setter for the state and event listener. */
  public synchronized boolean setCallbackHandler (HceCallbackHandler callbackHandler) {
    if (callbackHandler == null) return false;

    this.callbackHandler = callbackHandler;
    return true;
  }

  /** Supply the HCE service with data via APDU protocol. */
  public synchronized void dispatchApdu(long aid, AddressingMode2 addressingMode, byte[] apdu) {
    // Silently ignored in an emulator or before startHce.
    if (simulated) return;

    if (this.hceLib == null) {
      // He requested an API before initializing the plugin
      return;
    }

    this.hceLib.forwardToService(aid, addressingMode, apdu);
  }

  // ------------------------------------------------
  // ------- implementation of the listener interface
  // ------------------------------------------------

  @Override
  public void onPayload(final NfcAdapterState state) {
    if (debugEnabled) log("New HCE adapter state: " + state.toString());

    // Repeated adapter states are ignored. Only Off is stored here; On is stored when onResponse
    // receives HceStateInitDone, so repeated On events reach the switch until then.
    if (state == this.adapterState) {
      // no need to handle it a 2nd time
      return;
    }

    switch (state) {
    case NfcAdapterStateOff:
        this.adapterState = NfcAdapterState.NfcAdapterStateOff;
      notifyState(LibState.LibStateErrorNotActivated);
      break;

    case NfcAdapterStateOn:
      // NfcAdapterStateOn is set along with the
      // onResponse(HceStateInitDone) callback
      break;
    default:
      break;
    }
  }

  @Override
  public void onResponse(final HceState state) {
    this.hceState = state;

    if (debugEnabled) log("New HCE state: " + this.hceState.toString());

    switch (state) {
      case HceStateUnknown:
        this.notifyState (LibState.LibStateUnknown);
        break;

      case HceStateInitDone:
        this.adapterState = NfcAdapterState.NfcAdapterStateOn;
        this.notifyState (LibState.LibStateInitDone);
        break;

      case HceStateNotActive:
        this.notifyState (LibState.LibStateDisabled);
        break;

      case HceStateActive:
        this.notifyState (LibState.LibStateEnabled);
        break;

      case HceStateConnected:
        this.notifyState (LibState.LibStateConnected);
        break;

      case HceStateDisconnected:
        this.notifyState (LibState.LibStateDisconnected);
        break;

      case HceStateErrorNotSupported:
        this.notifyState (LibState.LibStateErrorNotSupported);
        break;

      case HceStateErrorGeneral:
        this.notifyState (LibState.LibStateErrorGeneral);
        break;

      // Any state without its own case is reported as LibStateErrorGeneral.
      default:
        this.notifyState (LibState.LibStateErrorGeneral);
    }
  }

  @Override
  public void onReset(final long aid, final AddressingMode2 addressingMode) {
      
    if (debugEnabled) log("Callback: nfcConnectivityDidAddAid");
  }

  @Override
  public void onEnable(final long aid, final AddressingMode2 addressingMode) {
    if (debugEnabled) log("Callback: nfcConnectivityDidEnableAid");

    // Delivered on the handler thread. The permit is released after the client's onEnable returns,
    // and also when no handler is set.
    this.handler.post(new Runnable() {
      public void run() {
        if (callbackHandler != null) {
          callbackHandler.onEnable(hceSource, aid, addressingMode);
        }
        
        releaseLock();
      }
    });
  }

  @Override
  public void onDisable(final long aid, final AddressingMode2 addressingMode) {
    if (debugEnabled) log("Callback: nfcConnectivityDidDisableAid");

    // Mirrors onEnable for the permit taken in disableService.
    this.handler.post(new Runnable() {
      public void run() {
        if (callbackHandler != null) {
          callbackHandler.onDisable(hceSource, aid, addressingMode);
        }
        
        releaseLock();
      }
    });
  }

  @Override
  public void onStop(final long aid, final AddressingMode2 addressingMode) {
    if (debugEnabled) log("Callback: nfcConnectivityDidRemoveAid");
  }

  @Override
  public void onCommand(final long aid, final AddressingMode2 addressingMode, final byte[] data, final UUID threadId) {
    // Data callbacks run on the calling thread, not the handler thread.
    if (callbackHandler != null) callbackHandler.onCommand(LibSource.LibSourceHce, aid, addressingMode, data, threadId);
  }

  @Override
  public void onAbort (final long aid, final AddressingMode2 addressingMode, final UUID threadId) {
    if (callbackHandler != null) callbackHandler.onAbort(LibSource.LibSourceHce, aid, addressingMode, threadId);
  }

  @Override
  public void onReply(final long aid, final AddressingMode2 addressingMode, final byte[] data, final UUID threadId) {
    if (callbackHandler != null) callbackHandler.onReply(LibSource.LibSourceHce, aid, addressingMode, data, threadId);
  }

  @Override
  public void onRelease(final UUID threadId)
  {
      if (callbackHandler != null) callbackHandler.onRelease(LibSource.LibSourceHce, threadId);
  }

  // simulated flag, set when running in an emulator
  private static final boolean simulated = Base64Util.isEmulator();
}
