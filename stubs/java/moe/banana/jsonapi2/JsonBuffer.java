// Stand-in for moshi-jsonapi: a JSON value kept as read (links, meta), to be read later with an
// adapter of the caller's choice.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;

public class JsonBuffer<T> implements java.io.Serializable {
    private final Object value;

    public JsonBuffer(Object value) {
        this.value = value;
    }

    /** The value as read by the adapter. */
    public <R extends T> R get(JsonAdapter<R> adapter) {
        return adapter.fromJsonValue(value);
    }

    /** The JSON value: maps, lists, strings, numbers and booleans. */
    public Object value() {
        return value;
    }
}
