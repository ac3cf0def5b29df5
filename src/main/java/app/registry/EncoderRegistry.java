package app.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.Encoder;

/**
 * Registry of encoders matched to the data types they can handle.
 * This is used to find the appropriate encoder for a Glide resource
 */
public class EncoderRegistry {

    private final List entries = new ArrayList();

    public synchronized void append(Class resourceType, Encoder encoder){
        entries.add(new Entry(resourceType, encoder));
    }

    /**
     * The first entry whose registered type is the requested type or a supertype wins, so earlier
     * appends take precedence; null when none match.
     */
    public synchronized Encoder get(Class resourceType){
        for (Object each: entries){
            final Entry e = (Entry)each;
            if (e.matches(resourceType)) return e.encoder;
        }

        return null;
    }

    private static final class Entry {
        private final Class type;
        final Encoder encoder;

        Entry(Class type, Encoder encoder) {
            this.type = type;
            this.encoder = encoder;
        }

        boolean matches(Class type){
            return this.type.isAssignableFrom(type);
        }
    }
}
