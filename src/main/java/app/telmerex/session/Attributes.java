/*
 * Wraps a string-keyed map of values in an immutable object made through a one-shot Builder.
 * Equality, hashing and text are all delegated to the map. EMPTY is a shared instance built with
 * no entries.
 */
package app.telmerex.session;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Attributes {
    public static final Attributes EMPTY = builder().build();
    private final Map<String, Object> values;

    private Attributes(Map<String, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Compares the maps by content; a null argument fails the instanceof test and returns false.
     */
    public boolean equals(Object anObject) {
        if (!(anObject instanceof Attributes)) {
            return false;
        } else {
            Attributes other = (Attributes)anObject;
            return this.values.equals(other.values);
        }
    }

    public int hashCode() {
        return this.values.hashCode();
    }

    public String toString() {
        return this.values.toString();
    }

    public static final class Builder {
        private HashMap<String, Object> entries = new HashMap();

        public Builder() {
        }

        // The builder can be used only once; afterwards the entries are released.
        public Attributes build() {
            if (this.entries == null) {
                throw new IllegalStateException("cannot call build() twice");
            } else {
                // The map is wrapped in an unmodifiable view. Dropping the builder's reference
                // afterwards means nothing is left that can change the entries behind the view.
                Attributes attributes = new Attributes(Collections.unmodifiableMap(this.entries));
                this.entries = null;
                return attributes;
            }
        }
    }
}
