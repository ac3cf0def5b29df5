package io.linereader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads LF-terminated lines from a stream through one reusable byte buffer. The unread bytes are
 * always buffer[start, end), and readLine and close both lock on the input stream.
 */
class LineReader implements Closeable {
    private final InputStream input;
    private final Charset charset;
    private byte[] buffer;
    private int start;
    private int end;

    /**
     * Constructs a new {@code LineReader} with the specified charset.
     * This instance will use a default capacity of 8KB.
     *
     * @param input   the {@code InputStream} to read from
     * @param charset the encoding used to decode the data.
     * @throws NullPointerException     if {@code input} or {@code charset} is null.
     * @throws IllegalArgumentException if the capacity is negative.
     * @throws IllegalArgumentException if the specified charset is not the supported one.
     */
    public LineReader(InputStream input, Charset charset) {
        this(input, 8192, charset);
    }

    public LineReader(InputStream input, int capacity, Charset charset) {
        if (input == null || charset == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Only US-ASCII is accepted, in which each LF byte ends a line; any other charset fails
        // here.
        if (!(charset.equals(java.nio.charset.StandardCharsets.US_ASCII))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.input = input;
        this.charset = charset;
        buffer = new byte[capacity];
    }

    /**
     * Fills the internal buffer with data.
     *
     * @throws IOException if an I/O error occurs.
     */
    private void fill() throws IOException {
        // Overwrites the buffer from index 0, so callers must copy out the bytes in [start, end)
        // first. End of stream is reported as EOFException, never as an empty fill.
        int result = input.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        start = 0;
        end = result;
    }

    @Override
    public void close() throws IOException {
        synchronized (input) {
            // A null buffer marks the reader closed, so a second close does not close the stream
            // again.
            if (buffer != null) {
                buffer = null;
                input.close();
            }
        }
    }

    public boolean isEof() {
        // Only the refill loop in readLine sets end to -1, so this becomes true when a line that
        // spans buffers reaches end of stream.
        return end == -1;
    }

    /**
     * Reads the next line of text.
     * <p>
     * A line of text is terminated by a LF ('\n'); a CR ('\r') directly before
     * it is dropped.
     * This method will block until a line of text is available.
     *
     * @return the line read from this reader.
     * @throws IOException if an I/O error occurs, the end of the stream is reached
     *                     or this line reader is closed.
     */
    public String readLine() throws IOException {
        synchronized (input) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            // If there is no line to read, get more bytes
            if (start >= end) {
                fill();
            }
            // Read the next line from the buffer
            for (int i = start; i != end; ++i) {
                if (buffer[i] == '\n') {
                    // A CR is dropped only when it lies within the current line's bytes. For
                    // "ab\r\ncd" with start 0, this returns "ab" and moves start to 4.
                    int lineEnd = (i != start && buffer[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buffer, start, lineEnd - start, charset.name());
                    start = i + 1; // Increase start read position index
                    return res;
                }
            }
            // Read a line from the buffer and previous buffer parts
            ByteArrayOutputStream out = new ByteArrayOutputStream((end - start) + 80) {
                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            loop: while (true) {
                out.write(buffer, start, end - start);
                // If fill throws, the bytes gathered in out are lost with the exception, so a last
                // line without an LF is never returned.
                end = -1; // Marks the end of the stream if fill() fails
                fill();
                // And try to find an end of a new line
                for (int i = start; i != end; ++i) {
                    if (buffer[i] == '\n') {
                        // An LF at the start of the new chunk adds nothing, because the line is
                        // already complete in out.
                        if (i != start) {
                            out.write(buffer, start, i - start);
                        }
                        start = i + 1;
                        break loop;
                    }
                }
            }
            return out.toString();
        }
    }
}
