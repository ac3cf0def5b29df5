package app.nfc;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.E.f_2;
import com.telmerex.mobile.sdk.E.h_2;
import com.telmerex.mobile.sdk.N.b_2;

import java.util.Collection;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Stand-in for the Telmerex mobile SDK's interface session (an internal class of its core):
 * what app.nfc.InterfaceManager keeps for each radio interface and arbitrates
 * between: the files that the session works on and with which key, the reader that owns it (a
 * claim starts it, a release stops it), its state, its busy and waiting flags, and the data that
 * the SDK writes for the reader, which the reader's next exchange takes (X.d).
 */
public class InterfaceSession {
    private static final UUID NO_OWNER = new UUID(0L, 0L);

    private final d iface;
    private final LinkedList<ProjectFileName> files = new LinkedList<>();
    private final LinkedList<byte[]> outgoing = new LinkedList<>();
    private com.telmerex.mobile.sdk.X.d.a_2 keyType = com.telmerex.mobile.sdk.X.d.a_2.eLC_KeyType_RO;
    private com.telmerex.mobile.sdk.X.d.b_2 state = com.telmerex.mobile.sdk.X.d.b_2.eLC_State_closed;
    private UUID owner = NO_OWNER;
    private boolean owned;
    private boolean busy;
    private boolean waiting;
    private boolean exclusive;
    private boolean activated;
    private long activationId;
    private com.telmerex.mobile.sdk.E.a_2 activationRef;
    private boolean pendingDeactivate;

    public InterfaceSession(d iface) {
        this.iface = iface;
    }

    public Collection getFiles() { return files; }

    public ProjectFileName getProjectFile() { return files.peekFirst(); }

    public void setFileNames(LinkedList fileNames) {
        files.clear();
        files.addAll(fileNames);
    }

    public void setFileName(ProjectFileName fileName) {
        files.clear();
        files.add(fileName);
    }

    public com.telmerex.mobile.sdk.X.d.a_2 getKeyType() { return keyType; }

    public void setKeyType(com.telmerex.mobile.sdk.X.d.a_2 keyType) { this.keyType = keyType; }

    public void setState(com.telmerex.mobile.sdk.X.d.b_2 state) { this.state = state; }

    public boolean isOpen() { return state != com.telmerex.mobile.sdk.X.d.b_2.eLC_State_closed; }

    public boolean isPending() { return state == com.telmerex.mobile.sdk.X.d.b_2.eLC_State_pending; }

    /** A started session is pending while it waits for its files, else ready. */
    public void start() {
        state = waiting ? com.telmerex.mobile.sdk.X.d.b_2.eLC_State_pending : com.telmerex.mobile.sdk.X.d.b_2.eLC_State_ready;
    }

    public void stop() {
        state = com.telmerex.mobile.sdk.X.d.b_2.eLC_State_closed;
        busy = false;
        outgoing.clear();
    }

    public void close() {
        files.clear();
        keyType = com.telmerex.mobile.sdk.X.d.a_2.eLC_KeyType_RO;
    }

    public boolean isIdle() { return !busy; }

    public void setBusy(boolean busy) { this.busy = busy; }

    public void setWaiting(boolean waiting) { this.waiting = waiting; }

    public boolean isExclusive() { return exclusive; }

    /** Lower values go first; the interfaces rank in their declared order. */
    public int getPriority() { return iface.ordinal(); }

    public UUID getOwner() { return owner; }

    public boolean isOwned() { return owned; }

    public void setOwner(UUID owner) {
        this.owner = owner;
        this.owned = true;
    }

    public void clearOwner() {
        owner = NO_OWNER;
        owned = false;
    }

    public boolean isActivated() { return activated; }

    public long getActivationId() { return activationId; }

    public com.telmerex.mobile.sdk.E.a_2 getActivationRef() { return activationRef; }

    public void setPendingDeactivate(boolean pendingDeactivate) { this.pendingDeactivate = pendingDeactivate; }

    /** Queues data for the session's reader; a session that is not open takes none. */
    public synchronized void writeData(f_2 chunk, byte[] data) throws b_2 {
        if (!isOpen()) {
            throw new b_2(h_2.GENERAL_ERROR, "Interface session not open: " + iface);
        }
        outgoing.add(data.clone());
    }

    /** The oldest data queued for the reader, or none. */
    public synchronized byte[] takeData() {
        return outgoing.isEmpty() ? new byte[0] : outgoing.removeFirst();
    }
}
