package app.data;

import app.telmerex.model.MessageContent;
import util.ByteEncoder;

/**
 * A packet without file names: a session id, two cloned arrays and a label.
 */
public class SimplePacket implements MessageContent {

    private long sessionId;
    private byte[] data;
    private byte[]auxData;
    private String label;

    public SimplePacket(long sessionId, byte[]data, byte[]t){
        this.sessionId = sessionId;
        this.data = data.clone();
        this.auxData = t.clone();
        this.label = "";
    }

    /**
     * Label-only form: session id is 0 and the payload is empty.
     */
    public SimplePacket(String leg, byte[]aid){
        this.sessionId = 0;
        this.data = aid.clone();
        this.auxData = new byte[]{};
        this.label = leg;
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
        byte [] output;
        try {
            output = ByteEncoder.longToBytes(sessionId);
        }catch(Exception e){
            output = new byte[]{};
        }

        return output;
    }



    @Override
    public String getMessageId() {
        return this.label;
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
