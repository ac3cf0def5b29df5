package sdk.impl;

import android.bluetooth.BluetoothDevice;

import com.telmerex.mobile.sdk.api.types.ReaderOperationMode;

import java.util.UUID;

import sdk.contract.Identified;

/**
 * Report of a found reader, identified by its UUID.
 */
public class ReaderFoundReport implements Identified {
	ReaderOperationMode mode;
	byte[] data;
	int rssi;
	int txPower;
	boolean active;
	long timestamp;
	UUID uuid;
	BluetoothDevice device;

	@Override
	public UUID getId() {
		return uuid;
	}

	/**
	 * Overwrites every field at once. The byte array and the device are stored as given.
	 */
	public void initialize(
			ReaderOperationMode mode,
			byte[] data,
			int rssi,
			int txPower,
			boolean active,
			long timestamp,
			UUID uuid,
			BluetoothDevice device) {
		this.mode = mode;
		this.data = data;
		this.rssi = rssi;
		this.txPower = txPower;
		this.active = active;
		this.timestamp = timestamp;
		this.uuid = uuid;
		this.device = device;
	}

	/**
	 * Returns the received signal strength indication of the reader.
	 *
	 * @return the signal strength indication
	 */
	public int getRssi() {
		return rssi;
	}

	/**
	 * Returns the timestamp of the report.
	 *
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns true if the given object is also a ReaderFoundReport instance and the UUIDs of the readers are equal.
	 *
	 * @param o the obj to compare this with.
	 * @return true if the obj is a ReaderFoundReport with the same UUID, otherwise false
	 */
	@Override
	public boolean equals(Object o) {
		// Only the UUID counts, so reports for the same reader with different RSSI, power or
		// timestamp compare equal.
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final ReaderFoundReport reader = (ReaderFoundReport) o;

		return (this.uuid != null) ? this.uuid.equals(reader.uuid) : (reader.uuid == null);
	}

	@Override
	public int hashCode() {
		// The fixed offset is added to every hash, so hashes still follow the UUID-only equality.
		int result = this.uuid.hashCode();
		final int dummy = 0x0000B7A3;
		result += dummy;
		return result;
	}

	/**
	 * Returns a human readable string of the class.
	 *
	 * @return string to represent this class
	 */
	@Override
	public String toString() {
		// Prints only the UUID, RSSI and timestamp.
		return "TELMEREX Mobile Reader Found Report, Reader Uuid: " + this.getId() + " RSSI: " + this.getRssi() + " timestamp: " + this.getTimestamp();
	}
}
