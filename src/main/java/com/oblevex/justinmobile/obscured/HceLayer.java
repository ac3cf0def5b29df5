/*
 * Layer that transforms byte messages, with reset, close and a settable level.
 */
package com.oblevex.justinmobile.obscured;

public interface HceLayer {

        void reset();

        byte[] transform(byte[] message);

        void close();

        void setLevel(int level);

}
