/*
 * Holds a Connect credential token and its availability flag, both set by initialize after
 * construction; equality and hashing look only at the token, so two credentials that differ only
 * in availability are equal.
 */
package sdk.impl;

import sdk.contract.Availability;

public class ConnectCredential implements Availability {
	private String token;
	private boolean available;

	@Override
	public String getValue() {
		return token;
	}

	public void initialize(String token, boolean available) {
		this.token = token;
		this.available = available;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final ConnectCredential that = (ConnectCredential) o;

		return (this.token == null) ? (that.token == null) : this.token.equals(that.token);
	}

	@Override
	public int hashCode() {
		int result = (this.token != null) ? this.token.hashCode() : 0;
		// The hash is the token's hash, or 0 for a null token, plus a fixed offset, so it follows
		// equals.
		final int dummy = 0x0001E3C2;
		result += dummy;
		return result;
	}

	@Override
	public boolean isAvailable() {
		return this.available;
	}

	@Override
	public String toString() {
		return "Credential is available for Connect: " + this.isAvailable();
	}
}
