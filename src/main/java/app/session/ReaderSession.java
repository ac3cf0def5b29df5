package app.session;

import android.content.Context;

import com.telmerex.mobile.sdk.C.a_2;
import com.telmerex.mobile.sdk.E.f_2;
import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;
import com.telmerex.mobile.sdk.E.h_2;
import com.telmerex.mobile.sdk.N.j_2;
import com.telmerex.mobile.sdk.X.d;
import com.telmerex.mobile.sdk.crypto.CryptoException2;

import app.ble3.CallbackDispatcher;
import app.ble3.InterfaceController;
import app.telmerex.model.ProjectFileName;
import app.nfc.FileOperations;
import app.nfc.InterfaceManager;
import app.nfc.OperationHandler;
import app.options.ServiceOptions;
import app.sdk.session.SessionController;
import app.sdk.session.SessionListener;
import file.storage.FileManager;
import util.ByteEncoder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements SessionController by handing each call to the collaborators built in reset(). A j_2
 * is rethrown as a_2 carrying its own status, and any other exception becomes a_2 with
 * GENERAL_ERROR.
 */
public class ReaderSession implements SessionController{


    private OperationHandler commandHandler;
    private InterfaceManager registry;
    private Context context;
    private FileManager store;
    private d initializer;
    private InterfaceController hub;
    private CallbackDispatcher messageChannel;
    private FileOperations engine;
    private SessionListener config;

    /**
     * Registers every file the store lists with the registry, with all three flags false. An empty
     * list registers nothing.
     */
    private void refreshCards() throws CryptoException2 {
        ArrayList files = store.listFiles();

        for (int j = 0; j < files.size(); j++){
            ProjectFileName file = (ProjectFileName)files.get(j);
            registry.addFile(file, false, false, false);
        }
    }

    /**
     * Keeps only the context and listener. reset() must run before any other method, because every
     * other field stays null until then.
     */
    public ReaderSession(Context context, SessionListener callback){
        this.context = context;
        this.config = callback;
    }

    @Override
    public void reset() throws a_2 {
        // Order matters. Store, hub and registry must exist before the dispatcher, engine, handler
        // and initializer that take them. hub.configure needs the dispatcher and the initializer,
        // and initializer.a() runs before the hub receives it.
        try {
            this.registry = new InterfaceManager();
            this.store = new FileManager(context);
            this.hub = new InterfaceController(context);
            this.messageChannel = new CallbackDispatcher(this.config, hub);
            this.engine = new FileOperations(this.store, this.messageChannel, this.registry);
            this.commandHandler = new OperationHandler(this.store, this.registry);
            this.initializer = new d(this.hub, this.store, this.config, this.registry);
            initializer.a();

            hub.configure(messageChannel, initializer, registry);
        }catch (Exception e){
            // A failure in any constructor or call above surfaces as one a_2 with GENERAL_ERROR.
            // Fields assigned before the failure keep their new objects.
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }
    }


    @Override
    public void connect() throws a_2 {
        try {
            store.flushStore();
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }
    }

    @Override
    public void disconnect() throws a_2 {
        try{
            engine.reset();
        }catch (j_2 ex){
            throw new a_2(ByteEncoder.errorFromStatus(ex.b(), ex.a()), ex);
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }
    }

    @Override
    public void close() {
        this.hub.initAll();
    }

    @Override
    public boolean startSession(long session,  com.telmerex.mobile.sdk.E.a_2 callback, com.telmerex.mobile.sdk.E.d loc) throws a_2 {
        try{
            return engine.activate(session, callback, loc);
        }catch (j_2 ex){
            throw new a_2(ByteEncoder.errorFromStatus(ex.b(), ex.a()), ex);
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }
    }

    @Override
    public boolean isAllowed(com.telmerex.mobile.sdk.E.d id) {
        return engine.isInterfaceActive(id);
    }

    @Override
    public boolean isReady() throws a_2 {
        try {
            return engine.isReady();
        }catch (j_2 ex){
            throw new a_2(ByteEncoder.errorFromStatus(ex.b(), ex.a()), ex);
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }
    }

    @Override
    public boolean stopSession(long session, com.telmerex.mobile.sdk.E.a_2 callback, com.telmerex.mobile.sdk.E.d location) throws a_2 {
        try{
            return engine.deactivate(session, callback, location);
        }catch (j_2 ex){
            throw new a_2(ByteEncoder.errorFromStatus(ex.b(), ex.a()), ex);
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }
    }

    @Override
    public void acceptRequest(ActivityDeliveryPassBinding profile) throws a_2 {
        try{
            // The store is initialised with the profile first, then the registry is refilled from
            // the store's file list.
            store.initStore(profile);
            refreshCards();
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }

    }

    @Override
    public void storeCertificate(byte[] data) {
        engine.storeFileData(data);
    }

    @Override
    public void applyKey(byte[] data) {
        engine.setBackupData(data);
    }

    @Override
    public void updateFile(ProjectFileName name, boolean silent, boolean expert, boolean appClip) throws a_2 {
        try {
            engine.addFile(name, silent, expert, appClip);
        }catch (j_2 ex){
            throw new a_2(ByteEncoder.errorFromStatus(ex.b(), ex.a()), ex);
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }
    }

    @Override
    public String lookupValue(String req) throws a_2 {
        try {
            JSONObject o = ByteEncoder.parseJson(req);
            o = commandHandler.execute(o);
            return ByteEncoder.toJsonString(o);
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }

    }

    @Override
    public void writeChunk(byte[] d, f_2 s, com.telmerex.mobile.sdk.E.d id) throws a_2 {
        try {
            engine.writeFileData(d, s, id);
        }catch (j_2 ex){
            throw new a_2(ByteEncoder.errorFromStatus(ex.b(), ex.a()), ex);
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }
    }

    @Override
    public ArrayList listFiles() throws a_2 {
        try {
            return engine.listFiles();
        }catch (j_2 ex){
            throw new a_2(ByteEncoder.errorFromStatus(ex.b(), ex.a()), ex);
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }
    }

    @Override
    public ServiceOptions openFile(ProjectFileName name) throws a_2 {
        try {
            return engine.getFile(name);
        }catch (j_2 ex){
            throw new a_2(ByteEncoder.errorFromStatus(ex.b(), ex.a()), ex);
        }catch (Exception e){
            throw new a_2(ByteEncoder.errorFromException(h_2.GENERAL_ERROR, e.getLocalizedMessage(), e));
        }

    }
}
