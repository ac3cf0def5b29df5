/*
 * Reads and writes tag-length-value records made of one tag byte, one length byte and that many
 * value bytes. setData must run before findRecord, which scans from the start on every call.
 */
package app.ble3;

import com.telmerex.mobile.sdk.X.f_2;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TlvStream {
    private ByteBuffer buffer = null;

    private TlvRecord readRecord() throws f_2 {
        try{
            // Masking with 0xFF reads tag and length as 0 to 255 rather than as negative bytes.
            int tag = buffer.get() & 0xFF;
            int length = buffer.get() & 0xFF;

            byte[] value = new byte[length];
            buffer.get(value, 0, length);

            return new TlvRecord(tag, value);
        } catch(BufferUnderflowException e) {
            throw new f_2(e);
        }
    }

    /**
     * Writes the low 16 bits of value big-endian after the tag and a fixed length of 2. For
     * example, tag 3 with value 300 gives 03 02 01 2C.
     */
    public static byte[] encodeShortRecord(int tag, int value){
        byte[] data = new byte[4];

        data[0] = (byte)(tag & 0xFF);
        data[1] = 2;
        data[2] = (byte)((value >> 8) & 0xFF);
        data[3] = (byte)(value & 0xFF);

        return data;
    }

    public static byte[] encodeRecord(int tag, byte[] value){
        byte[] data = new byte[2 + value.length];

        data[0] = (byte)(tag & 0xFF);
        data[1] = (byte)(value.length & 0xFF);
        System.arraycopy(value, 0, data, 2, value.length);

        return data;
    }

    public TlvRecord findRecord(int tag) throws f_2 {
        if(buffer == null)
            throw new f_2("TlvStream not initialized.");
        ((Buffer) buffer).rewind();

        // The rewind is needed because put in setData leaves the position at the end. A missing
        // tag or a truncated record ends in the f_2 that readRecord throws when the bytes run out.
        try{
            while(true){
                TlvRecord currentRecord = readRecord();
                if(currentRecord.getTag() == tag)
                    return currentRecord;
            }
        } catch(BufferUnderflowException e) {
            throw new f_2(e);
        }
    }

    public void setData(byte[] data) throws f_2 {
        if(data == null)
            throw new f_2("Stream is not valid");

        buffer = ByteBuffer.allocateDirect(data.length);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(data);
    }
}
