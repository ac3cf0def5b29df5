package core;

import android.content.Context;

import com.telmerex.mobile.sdk.F.j_2;
import com.telmerex.mobile.sdk.F.n_2;
import com.telmerex.mobile.sdk.v.f_2;
import com.telmerex.mobile.sdk.push.m_2;
import com.telmerex.mobile.sdk.push.o_2;
import com.telmerex.mobile.sdk.push.p_2;

import evlelio.ChangeListener;
import evlelio.DataListener;
import evlelio.FieldListener;
import evlelio.RfStateListener;
import evlelio.SessionListener;
import evlelio.StatusListener;
import evlelio.TextListener;

import records.Callback2;
import records.CertWriteRequest;
import records.DataWriteRequest;
import records.ItemKey;
import records.ItemSpec;
import records.SubFileWrapper;

import app.telmerex.model.ConnectCredentialInfo;
import app.telmerex.model.ProjectFileName;
import app.telmerex.model.RfInterfaces;
import app.telmerex.model.WalletCredentialInfo;

import device.DeviceInfo2;

import evvirex.FileDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods that can fail declare the checked c_2; listener setters and handler add/remove methods
 * never do.
 */
public interface SdkClient {

   /**
    * cb is the B package's b_2, written out in full because only v.f_2 and F.j_2 are imported by
    * simple name.
    */
   void registerPushToken(String provider,
          String token,
          p_2 pushType,
          com.telmerex.mobile.sdk.B.b_2 cb);

   void bindSession(f_2 ctx,
           j_2 session);

   void processData(byte[] data,
           f_2 ctx,
           ItemKey key)
           throws com.telmerex.mobile.sdk.g.c_2;

   long getTimestamp();

   String getTag();

   void setDataListener(DataListener l);

   void shutdown()
           throws com.telmerex.mobile.sdk.g.c_2;

   boolean isInitialized();

   boolean isReady();

   void setPushKey(String key,
           p_2 type)
           throws com.telmerex.mobile.sdk.g.c_2;

   void resetState()
           throws com.telmerex.mobile.sdk.g.c_2;

   p_2 getPushType()
           throws com.telmerex.mobile.sdk.g.c_2;

   String getStateName();

   DeviceInfo2 getDeviceInfo()
           throws com.telmerex.mobile.sdk.g.c_2;

   DeviceInfo2 loadDeviceInfo()
           throws com.telmerex.mobile.sdk.g.c_2;

   /**
    * filter is the w package's f_2, not the imported v.f_2 that every ctx parameter uses; both
    * share the simple name.
    */
   List filterEntries(com.telmerex.mobile.sdk.w.f_2 filter)
           throws com.telmerex.mobile.sdk.g.c_2;

   int readCount()
           throws com.telmerex.mobile.sdk.g.c_2;

   Callback2 findByFileName(ProjectFileName name)
           throws com.telmerex.mobile.sdk.g.c_2;

   String readLabel()
           throws com.telmerex.mobile.sdk.g.c_2;

   String readToken()
           throws com.telmerex.mobile.sdk.g.c_2;

   String readName()
           throws com.telmerex.mobile.sdk.g.c_2;

   /**
    * start is a long but size is an int, so one read covers at most Integer.MAX_VALUE units.
    */
   void readBlock(UUID id,
          long start,
          int size,
          f_2 ctx);

   void deleteBlock(UUID id,
           f_2 ctx);

   /**
    * Same width split as readBlock: a long offset, an int length.
    */
   void writeBlock(UUID id,
           long offset,
           int length,
           f_2 ctx);

   /**
    * Handlers come in add/remove pairs that take the same n_2 instance.
    */
   void addSessionHandler(n_2 cb);

   void removeSessionHandler(n_2 cb);

   void addFileHandler(n_2 cb);

   void removeFileHandler(n_2 cb);

   void removeHandler(n_2 cb);

   void addHandler(n_2 cb);

   void removeConnectionHandler(n_2 cb);

   void removeStatusHandler(n_2 cb);

   void addConnectionHandler(n_2 cb);

   /**
    * Listeners use single setters, not add/remove pairs like the handlers.
    */
   void setTextListener(TextListener l);

   void setSessionListener(SessionListener l);

   void activateCallback(Callback2 cb)
           throws com.telmerex.mobile.sdk.g.c_2;

   void deactivateCallback(Callback2 cb)
           throws com.telmerex.mobile.sdk.g.c_2;

   m_2 getSessionInfo()
           throws com.telmerex.mobile.sdk.g.c_2;

   com.telmerex.mobile.sdk.F.o_2 getKeyInfo()
           throws com.telmerex.mobile.sdk.g.c_2;

   /**
    * Unlike getKeyInfo, this declares no checked exception.
    */
   com.telmerex.mobile.sdk.F.o_2 getCachedKeyInfo();

   /**
    * result is the push package's o_2, not the F package's o_2 returned by getKeyInfo; only the
    * simple names match.
    */
   void submitResult(String kid,
          o_2 result,
          String algorithm)
           throws com.telmerex.mobile.sdk.g.c_2;

   /**
    * Takes the same arguments as sendPayloadData but declares c_2.
    */
   void writePayloadData(byte[] data,
          com.telmerex.mobile.sdk.v.e_2 type,
          f_2 ctx)
           throws com.telmerex.mobile.sdk.g.c_2;

   void encryptData(byte[] data,
           com.telmerex.mobile.sdk.w.h_2 params,
           ItemKey key)
           throws com.telmerex.mobile.sdk.g.c_2;

   void verifyCallback(Callback2 cb)
           throws com.telmerex.mobile.sdk.g.c_2;

   String getParameter(String key)
           throws com.telmerex.mobile.sdk.g.c_2;

   void setParameter(String key,
          String value)
           throws com.telmerex.mobile.sdk.g.c_2;

   int readVersion()
           throws com.telmerex.mobile.sdk.g.c_2;

   int readStatus()
           throws com.telmerex.mobile.sdk.g.c_2;

   ArrayList getAllEntries()
           throws com.telmerex.mobile.sdk.g.c_2;

   RfInterfaces getSupportedRfInterfaces()
           throws com.telmerex.mobile.sdk.g.c_2;

   String readSerial()
           throws com.telmerex.mobile.sdk.g.c_2;

   String readVersionName()
           throws com.telmerex.mobile.sdk.g.c_2;

   String readDescription()
           throws com.telmerex.mobile.sdk.g.c_2;

   int getMode();

   void setValue(String value)
           throws com.telmerex.mobile.sdk.g.c_2;

   boolean isRegistered();

   void requestById(n_2 cb,
           UUID id,
           f_2 ctx);

   void importDataSet(FileDataSet dataSet)
           throws com.telmerex.mobile.sdk.g.c_2;

   void setRfStateListener(RfStateListener l);

   void setContext(Context ctx);

   void setCredentials(WalletCredentialInfo wallet,
          ConnectCredentialInfo connect);

   /**
    * Same arguments as sendMessage, but declares no checked exception.
    */
   void postMessage(n_2 cb,
          String msg);

   Callback2 findByKey(ItemKey key)
           throws com.telmerex.mobile.sdk.g.c_2;

   /**
    * Range methods share one parameter order: callback, context, then long start and end.
    */
   void readRange(Callback2 cb,
          f_2 ctx,
          long start,
          long end);

   /**
    * Same as readRange with the sub-file placed first; writeSubFile mirrors this.
    */
   void readSubFile(SubFileWrapper file,
          Callback2 cb,
          f_2 ctx,
          long start,
          long end);

   void cancelCallback(Callback2 cb);

   Callback2 findBySpec(ItemSpec spec)
           throws com.telmerex.mobile.sdk.g.c_2;

   int getSetting(int id)
           throws com.telmerex.mobile.sdk.g.c_2;

   boolean isContextValid(f_2 ctx)
           throws com.telmerex.mobile.sdk.g.c_2;

   /**
    * schedule and reschedule return nothing and never throw c_2. trySchedule and tryReschedule
    * return a boolean and may throw. The first argument is named delay here but offset in the try
    * variants.
    */
   void schedule(long delay,
          com.telmerex.mobile.sdk.v.a_2 action,
          f_2 ctx);

   boolean tryReschedule(long offset,
             com.telmerex.mobile.sdk.v.a_2 action,
             f_2 ctx)
           throws com.telmerex.mobile.sdk.g.c_2;

   void writeCertificate(CertWriteRequest req)
           throws com.telmerex.mobile.sdk.g.c_2;

   void sendData(byte[] data,
          f_2 ctx);

   void clearData()
           throws com.telmerex.mobile.sdk.g.c_2;

   void applyJson(JSONObject json)
           throws com.telmerex.mobile.sdk.g.c_2;

   void removeUpdateHandler(n_2 cb);

   void startCallback(Callback2 cb);

   void releaseContext(f_2 ctx);

   void detachContext(f_2 ctx)
           throws com.telmerex.mobile.sdk.g.c_2;

   boolean isBusy();

   /**
    * Has no byte[] data, unlike sendPayloadData and writePayloadData.
    */
   void sendPayload(com.telmerex.mobile.sdk.v.e_2 type,
          f_2 ctx);

   RfInterfaces getRfInterfaces()
           throws com.telmerex.mobile.sdk.g.c_2;

   void synchronize()
           throws com.telmerex.mobile.sdk.g.c_2;

   void storeRecord(long start,
          String file,
          String buffer,
          String allow)
           throws com.telmerex.mobile.sdk.g.c_2;

   void writeRange(Callback2 cb,
          f_2 ctx,
          long start,
          long end);

   void setLabel(String value);

   void reschedule(long delay,
          com.telmerex.mobile.sdk.v.a_2 action,
          f_2 ctx);

   boolean trySchedule(long offset,
             com.telmerex.mobile.sdk.v.a_2 action,
             f_2 ctx)
           throws com.telmerex.mobile.sdk.g.c_2;

   void enableCallback(Callback2 cb,
           boolean force)
           throws com.telmerex.mobile.sdk.g.c_2;

   void setTimeout(long timeout)
           throws com.telmerex.mobile.sdk.g.c_2;

   /**
    * list is a raw List, so element types are not checked at compile time.
    */
   void updateCallback(Callback2 cb,
           List list);

   void setFieldListener(FieldListener l);

   void addUpdateHandler(n_2 cb);

   void updateState(f_2 ctx,
          com.telmerex.mobile.sdk.v.g_2 state);

   void resume();

   void setFlag(boolean value);

   void refreshCallback(Callback2 cb)
           throws com.telmerex.mobile.sdk.g.c_2;

   void writeData(DataWriteRequest req)
           throws com.telmerex.mobile.sdk.g.c_2;

   boolean isContextActive(f_2 ctx)
           throws com.telmerex.mobile.sdk.g.c_2;

   void saveDeviceInfo(DeviceInfo2 info)
           throws com.telmerex.mobile.sdk.g.c_2;

   boolean isActive();

   boolean isConnected();

   void pause();

   List listItems()
           throws com.telmerex.mobile.sdk.g.c_2;

   void sendMessage(n_2 cb,
          String msg)
           throws com.telmerex.mobile.sdk.g.c_2;

   void deleteCallback(Callback2 cb)
           throws com.telmerex.mobile.sdk.g.c_2;

   void sendPayloadData(byte[] data,
           com.telmerex.mobile.sdk.v.e_2 type,
           f_2 ctx);

   void setName(String value);

   void attachContext(f_2 ctx)
           throws com.telmerex.mobile.sdk.g.c_2;

   void writeSubFile(SubFileWrapper file,
           Callback2 cb,
           f_2 ctx,
           long start,
           long end);

   long getDuration();

   JSONArray loadItems()
           throws com.telmerex.mobile.sdk.g.c_2;

   JSONArray loadEntries()
           throws com.telmerex.mobile.sdk.g.c_2;

   JSONArray loadEvents()
           throws com.telmerex.mobile.sdk.g.c_2;

   void setChangeListener(ChangeListener l);

   void addStatusHandler(n_2 cb);

   JSONArray loadFiles()
           throws com.telmerex.mobile.sdk.g.c_2;

   void setStatusListener(StatusListener l);

   void open();

   /**
    * startSession and stopSession declare c_2, while open and release do not.
    */
   void startSession()
           throws com.telmerex.mobile.sdk.g.c_2;

   void release();

   List listEntries()
           throws com.telmerex.mobile.sdk.g.c_2;

   void stopSession()
           throws com.telmerex.mobile.sdk.g.c_2;
}
