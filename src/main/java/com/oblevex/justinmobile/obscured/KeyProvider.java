/*
 * Source of a digital key, plus a parser that turns raw bytes into a pair.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.model.DigitalKey;

import kotlin.Pair;

public interface KeyProvider {

    public Pair parse(byte[] data);

    public DigitalKey getKey();
}
