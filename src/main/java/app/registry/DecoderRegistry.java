/*
 * Keeps decoders in named buckets, and the order of names in bucketKeys sets the order of every
 * lookup. append creates a bucket the first time a name is used. Both getDecoders and
 * getDistinctDecoders walk the buckets in that order and keep only the entries whose source and
 * target types fit the query. setBucketOrder rewrites the order without touching the buckets
 * themselves. Every public method is synchronized on the registry, so bucketKeys and buckets
 * always change together.
 */
package app.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import codec.Decoder;

/**
 * Registry of matching decoders to resource types.
 * This is used to find the appropriate decoder for a Glide resource
 *
 * @see EncoderRegistry
 */
public class DecoderRegistry {

    /**
     * Bucket names in lookup order; after setBucketOrder this can hold a name that has no bucket
     * yet, and lookups skip such names.
     */
    private final List bucketKeys = new ArrayList();
    private final Map buckets = new HashMap();

    /**
     * Registers the name in lookup order if it is new and creates its bucket lazily; these are two
     * separate checks because setBucketOrder can list a name before any bucket exists for it.
     */
    private synchronized List getBucket(String key){

        if (!bucketKeys.contains(key)){
            bucketKeys.add(key);
        }

        List bucket = (List) buckets.get(key);

        if (bucket == null) {
            bucket = new ArrayList();
            buckets.put(key, bucket);
        }

        return bucket;
    }

    public synchronized void append(String key, Decoder decoder, Class dataClass, Class resourceClass){
        getBucket(key).add(new DecoderEntry(dataClass, resourceClass, decoder));
    }

    /**
     * Collects decoders from all matching entries, bucket by bucket in bucketKeys order and in
     * append order within each bucket; returns an empty list when nothing matches.
     */
    public synchronized List getDecoders(Class dataClass, Class resourceClass){
        final List decoders = new ArrayList();

        for (Object each: bucketKeys) {
            final String key = (String) each;

            final List bucket = (List) buckets.get(key);
            if (bucket == null) continue;

            for (Object eachEntry: bucket) {
                final DecoderEntry entry = (DecoderEntry) eachEntry;
                if (!entry.matches(dataClass, resourceClass)) continue;

                decoders.add(entry.decoder);
            }
        }

        return decoders;
    }

    public synchronized List getDistinctDecoders(Class dataClass, Class resourceClass){
        final List types = new ArrayList();

        for (Object each: bucketKeys){
            final String key = (String) each;

            final List bucket = (List) buckets.get(key);
            if (bucket == null) continue;

            for (Object eachEntry: bucket){
                final DecoderEntry entry = (DecoderEntry) eachEntry;
                if (!entry.matches(dataClass, resourceClass)) continue;

                // Keeps only the first occurrence, so each target class appears once, in the
                // position where it was first found.
                if (types.contains(entry.targetType)) continue;

                types.add(entry.targetType);
            }
        }

        return types;
    }

    /**
     * Sets the order of the buckets. Unspecified buckets are moved to the end
     * of the list in their previous order.
     */
    public synchronized void setBucketOrder(List order){

        // Copied before clearing so that names left out of order can be re-added after the listed
        // ones; e.g. old [a, b, c] with order [c] gives [c, a, b].
        List old =  new ArrayList(bucketKeys);

        bucketKeys.clear();

       for (Object each: order){
            bucketKeys.add((String) each);
        }

        for (Object each: old){
            if (order.contains(each)) continue;
            bucketKeys.add((String) each);
        }
    }

    private static class DecoderEntry {
        private final Class sourceType;
        final Class targetType;
        final Decoder decoder;

        public DecoderEntry(Class sourceType, Class targetType, Decoder decoder) {
            this.sourceType = sourceType;
            this.targetType = targetType;
            this.decoder = decoder;
        }

        /**
         * Matches when the queried data class is the source type or a subtype of it, and the
         * stored target type is the requested class or a subtype of it; e.g. an entry from
         * InputStream to Bitmap matches a query for FileInputStream and Object. The parameter
         * shadows the field, which is why the field is read as this.targetType.
         */
        public boolean matches(Class dataClass, Class targetType){
            return sourceType.isAssignableFrom(dataClass)
                    &&
                    targetType.isAssignableFrom(this.targetType);
        }
    }
}
