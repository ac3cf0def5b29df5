/*
 * Asks an ordered list of ImageHeaderParser objects for an image's orientation or its ImageType,
 * reading from an InputStream, a ByteBuffer or the file descriptor held by an m_2. Each public
 * method wraps its source in a small lambda that runs one parser, and hands it to one of two loops
 * that stop at the first parser with an answer. The InputStream methods mark the stream once and
 * reset it after every parser, so each parser starts from the same position. The file-descriptor
 * methods open a new buffered stream for each parser and close it afterwards.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import t4.m_2;

import w4.b_2;

public abstract class a_2 {
    /**
     * One parser call that yields an orientation, with -1 meaning this parser had no answer; an
     * IOException stops the whole search.
     */
    private interface f_2
    {
        int a(final ImageHeaderParser headerParser) throws IOException;
    }

    /**
     * One parser call that yields an image type, with UNKNOWN meaning this parser had no answer.
     */
    private interface g_2
    {
        ImageHeaderParser.ImageType a(final ImageHeaderParser headerParser) throws IOException;
    }

    /**
     * A null stream returns -1 without asking any parser. Streams that cannot mark are wrapped in
     * a RecyclableBufferedInputStream built with arrayPool, so every parser can re-read the same
     * opening bytes.
     */
    public static int a(final List<ImageHeaderParser> list, final InputStream inputStream, final b_2 arrayPool) throws IOException {
        InputStream in = inputStream;
        if (in == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            in = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Each parser reads from the mark and the stream is reset afterwards
        in.mark(5242880);
        final InputStream markedStream = in;
        return c(list, (imageHeaderParser) -> {
            try {
                return imageHeaderParser.c(markedStream, arrayPool);
            }
            finally {
                // Reset runs in finally, so the stream is back at the mark even when the parser
                // throws.
                markedStream.reset();
            }
        });
    }

    /**
     * No mark is needed here, because each parser gets its own fresh FileInputStream on the
     * descriptor from fileDescriptorSource.a(). Failures to close that stream are ignored.
     */
    public static int b(final List<ImageHeaderParser> list, final m_2 fileDescriptorSource, final b_2 arrayPool) throws IOException {
        return c(list, (imageHeaderParser) -> {
            InputStream stream = null;
            try {
                stream = new RecyclableBufferedInputStream(new FileInputStream(fileDescriptorSource.a().getFileDescriptor()), arrayPool);
                return imageHeaderParser.c(stream, arrayPool);
            }
            finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
                fileDescriptorSource.a();
            }
        });
    }

    /**
     * Parsers are tried in list order. For example, results -1 and then 6 return 6, and later
     * parsers are not asked. An empty list, or all parsers returning -1, gives -1.
     */
    private static int c(final List<ImageHeaderParser> list, final f_2 orientationParser) throws IOException {
        for (int size = list.size(), i = 0; i < size; ++i) {
            final int orientation = orientationParser.a(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Follows the same mark-and-reset scheme as the orientation method, but asks each parser for
     * its ImageType. A null stream gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType d(final List<ImageHeaderParser> list, final InputStream inputStream, final b_2 arrayPool) throws IOException {
        InputStream in = inputStream;
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            in = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Each parser reads from the mark and the stream is reset afterwards
        in.mark(5242880);
        final InputStream markedStream = in;
        return g(list, (imageHeaderParser) -> {
            try {
                return imageHeaderParser.b(markedStream);
            }
            finally {
                markedStream.reset();
            }
        });
    }

    /**
     * The same ByteBuffer instance is handed to each parser in turn.
     */
    public static ImageHeaderParser.ImageType e(final List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return g(list, imageHeaderParser -> imageHeaderParser.a(byteBuffer));
    }

    public static ImageHeaderParser.ImageType f(final List<ImageHeaderParser> list, final m_2 fileDescriptorSource, final b_2 arrayPool) throws IOException {
        return g(list, (imageHeaderParser) -> {
            InputStream stream = null;
            try {
                stream = new RecyclableBufferedInputStream(new FileInputStream(fileDescriptorSource.a().getFileDescriptor()), arrayPool);
                return imageHeaderParser.b(stream);
            }
            finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
                fileDescriptorSource.a();
            }
        });
    }

    /**
     * Returns the first result that is not UNKNOWN. An empty list, or all parsers returning
     * UNKNOWN, gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType g(final List<ImageHeaderParser> list, final g_2 typeParser) throws IOException {
        for (int size = list.size(), i = 0; i < size; ++i) {
            final ImageHeaderParser.ImageType type = typeParser.a(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
