package sdk.contract;

import com.telmerex.mobile.sdk.api.types.NeonFileMetaValueType;

/**
 * Neon file meta values interface.
 */
public interface NeonFileMetaValue {
  /**
   * Boxed Long rather than long, so a null return is possible.
   */
  Long getLongValue();
  String getName();
  String getStringValue();
  NeonFileMetaValueType getType();
}
