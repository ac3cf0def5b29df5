/*
 * Declares the PIN operations of a data source in the shape Kotlin suspend functions take when
 * seen from Java: each method takes a trailing Continuation and returns Object. Uniqueness checks
 * and random-PIN requests are scoped to a unit and a PinType and yield a Resource. The combine and
 * set calls yield a Boolean.
 */
package com.elnorel.elnorel.legacy.preferences.jaldafen.data;

import com.elnorel.elnorel.feature.legacy.Resource;

import kotlin.coroutines.Continuation;

public interface LorraDorDataSource {

    Object isPinUnique(String pin,
                                       String unitId,
                                       PinType pinType,
                                       Continuation<? super Resource<Boolean>> continuation);

    Object requestRandomPin(String unitId,
                                      PinType pinType,
                                      Continuation<? super Resource<String>> continuation);

    Object combinePin(String fourDigitPin,
                                Continuation<? super Boolean> continuation);

    Object setPinSixDigit(String pin,
                                          String tenantId,
                                          Continuation<? super Boolean> continuation);

    Object setPinFourDigit(String fourDigitPin,
                                           String unitId,
                                           Continuation<? super Boolean> continuation);

}
