/*
 * Holds one tag and its own copy of the value bytes. getValue returns a clone, so callers cannot
 * change the stored bytes, and getLength is the value's byte count.
 */
package app.ble3;

public class TlvRecord {
    private int tag;
    private byte[] value;

    public TlvRecord(int tag, byte[] value){
        this.tag = tag;
        this.value = new byte[value.length];

        byte[] data = new byte[2 + value.length];

        System.arraycopy(value, 0, this.value, 0, value.length);

        data[0] = (byte)(this.tag & 0xFF);
        data[1] = (byte)(this.value.length & 0xFF);
        System.arraycopy(value, 0, data, 2, value.length);
    }

    public int getTag(){
        return this.tag;
    }

    public byte[] getValue(){
        return this.value.clone();
    }

    public int getLength(){
        return this.value.length;
    }
}
