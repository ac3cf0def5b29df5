package app.rfid2;

import java.util.List;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

/**
 * Suspending card operations; each takes the continuation last and returns its result or the
 * suspended marker.
 */
public interface RfidCardCoder {
    Object confirmBlocklistCard_gIAlu_s(List list, Continuation continuation);

    Object confirmRFIDCard_BWLJW6A(String str, String str2, Pair pair, Continuation continuation);

    Object encodeBlocklist_0E7RQCE(List list, String str, Continuation continuation);

    Object encodeRFIDCard_jLovISM(String str, String str2, String str3, List list, List list2, String str4, String str5, String str6, String str7, List list3, String str8, Continuation continuation);
}
