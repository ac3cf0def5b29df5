package app.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

/**
 * Contains a list of encoders and subtypes of objects that they can handle that can be used to
 * write data.
 *
 * @see EncoderRegistry
 */
public class ResourceEncoderRegistry {
    private final List entries = new ArrayList();

    public synchronized void add(Class type, ResourceEncoder encoder){
        entries.add(new Entry(type, encoder));
    }

    /**
     * The first registered entry whose type is the requested type or a supertype wins; null if
     * none match.
     */
    public synchronized ResourceEncoder get(Class type){
        final int size = entries.size();

        for (int i = 0; i < size; i ++) {
            final Entry entry = (Entry)entries.get(i);
            if (entry.matches(type)) {
                return (ResourceEncoder) entry.encoder;
            }
        }

        return null;
    }

    private static final class Entry {
        private final Class type;
        final ResourceEncoder encoder;

        Entry(Class type, ResourceEncoder encoder) {
            this.type = type;
            this.encoder = encoder;
        }

        boolean matches(Class type){
            return this.type.isAssignableFrom(type);
        }
    }
}
