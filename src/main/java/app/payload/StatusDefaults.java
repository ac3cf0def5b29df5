/*
 * Holds package-private defaults that set both status and type to PushType2.UNKNOWN.
 */
package app.payload;

import com.telmerex.mobile.sdk.push.PushType2;
import com.telmerex.mobile.sdk.push.PushType2;

public abstract class StatusDefaults {

   static final PushType2 defaultStatus = PushType2.UNKNOWN;
   static final PushType2 defaultType = PushType2.UNKNOWN;
}
