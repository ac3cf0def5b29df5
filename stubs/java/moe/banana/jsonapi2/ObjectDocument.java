// Stand-in for moshi-jsonapi: a JSON:API document whose primary data is one resource (or null).
package moe.banana.jsonapi2;

import java.util.Collections;
import java.util.List;

public class ObjectDocument<T extends Resource> extends Document {
    private T data;

    public ObjectDocument() {
    }

    public T get() {
        return data;
    }

    public void set(T data) {
        this.data = data;
        if (data != null) data.setDocument(this);
    }

    public boolean isNull() {
        return data == null;
    }

    @Override
    List<? extends Resource> primary() {
        return data == null ? Collections.emptyList() : Collections.singletonList(data);
    }
}
