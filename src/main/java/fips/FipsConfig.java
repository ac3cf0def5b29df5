package fips;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

/**
 * Exposes Tink's FIPS mode check.
 */
public abstract class FipsConfig {

	/**
	 * Returns whatever Tink's internal FIPS setting reports; this class keeps no state of its own.
	 */
	public static boolean useOnlyFips() {
		return TinkFipsUtil.useOnlyFips();
	}
}
