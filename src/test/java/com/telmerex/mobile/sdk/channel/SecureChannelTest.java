/*
 * Checks how SecureChannel handles authentication responses. With no pending challenge, or with a
 * response of the wrong size, verifyAuthentication throws StatusException with code 1. A challenge
 * can be answered only once.
 */
package com.telmerex.mobile.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.telmerex.mobile.sdk.status.StatusException;

import org.junit.Test;

public class SecureChannelTest {

    @Test
    public void aResponseThatDoesNotEchoTheChallengeIsRefusedOnce() throws Exception {
        SecureChannel channel = new SecureChannel();
        assertEquals(1, assertThrows(StatusException.class, () -> channel.verifyAuthentication(new byte[32])).getErrorInfo().getError().getCode());

        // beginAuthentication answers the 16-byte input with 16 bytes and leaves one challenge
        // pending.
        assertEquals(16, channel.beginAuthentication(new byte[16]).length);
        // The first 32-byte answer to that challenge fails with a different code, -128, instead of
        // code 1.
        assertEquals(-128, assertThrows(StatusException.class, () -> channel.verifyAuthentication(new byte[32])).getErrorInfo().getError().getCode());
        // The challenge is spent: a second answer is refused as unauthenticated.
        assertEquals(1, assertThrows(StatusException.class, () -> channel.verifyAuthentication(new byte[32])).getErrorInfo().getError().getCode());
    }

    @Test
    public void aResponseOfOneBlockIsRefused() throws Exception {
        SecureChannel channel = new SecureChannel();
        channel.beginAuthentication(new byte[16]);
        assertEquals(1, assertThrows(StatusException.class, () -> channel.verifyAuthentication(new byte[16])).getErrorInfo().getError().getCode());
    }
}
