package com.tallevo.util;

import java.security.SecureRandom;

/**
 * The one source of random numbers for the lock handshakes.
 */
public final class Random {
    public static final SecureRandom secureRandom = new SecureRandom();

    private Random() {
    }
}
