package app.data;

import com.telmerex.mobile.sdk.common.SdkCheckedException;

import app.telmerex.model.MessageContent;
import app.telmerex.model.ProjectFileName;
import util.ByteEncoder;

/**
 * Holds a session id, two file names and two byte arrays. The arrays are cloned on the way in and
 * out, so callers never share the packet's copies.
 */
public class TransferPacket implements MessageContent {

    private  long sessionId;
    private ProjectFileName secondary;
    private byte[] data;
    private ProjectFileName primary;
    private byte[]auxData;

    /**
     * Both data and t are cloned, so a null for either throws NullPointerException.
     */
    public TransferPacket(long sessionId, byte[]data, ProjectFileName fileNameA, ProjectFileName fileNameB, byte[]t){
        this.sessionId = sessionId;
        this.data = data.clone();
        this.primary = fileNameA;
        this.secondary = fileNameB;
        this.auxData = t.clone();
    }

    /**
     * auxData is empty here, so getPayload() returns a zero-length array.
     */
    public TransferPacket(long sessionId, ProjectFileName fileNameA, ProjectFileName fileNameB, byte[]aid){
        this.sessionId = sessionId;
        this.data = aid.clone();
        this.primary = fileNameA;
        this.secondary = fileNameB;
        this.auxData = new byte[]{};
    }


    @Override
    public long getSourceId() {
        return sessionId;
    }

    @Override
    public byte[] getPayload() {
        return auxData.clone();
    }

    @Override
    public byte[] getEncodedData() {
        // Layout is session id bytes, then primary, then secondary; data and auxData are not
        // included. For example, if these come to 8, 4 and 6 bytes, the output is 18 bytes, with
        // primary at offset 8 and secondary at 12.
        byte [] output;
        try {
            byte[] sessionIdBytes = ByteEncoder.longToBytes(sessionId);

            byte[] primaryBytes = primary.toBytes();
            byte[] secondaryBytes = secondary.toBytes();

            output = new byte[sessionIdBytes.length + primaryBytes.length + secondaryBytes.length];

            int aid = 0;

            System.arraycopy(sessionIdBytes, 0, output, aid, sessionIdBytes.length);
            aid += sessionIdBytes.length;

            System.arraycopy(primaryBytes, 0, output, aid, primaryBytes.length);
            aid += primaryBytes.length;

            System.arraycopy(secondaryBytes, 0, output, aid, secondaryBytes.length);


        }catch(Exception e){
            // Any failure, such as a null name, yields an empty array instead of an exception.
            output = new byte[]{};
        }
        return output;
    }



    @Override
    public String getMessageId() {
        String idB;
        try {
            idB = primary.getFilename();
        }catch (SdkCheckedException ex){
            // If the filename cannot be read, the id is the empty string.
            idB = "";
        }
        return idB;
    }

    public ProjectFileName getSecondary(){
        return secondary;
    }

    @Override
    public byte[] getData(){
        return data.clone();
    }

    @Override
    public void setData(byte[] aid) {
        this.data = aid.clone();
    }
}
