/*
 * Parses a string into an Android Uri with Uri.parse; convert first casts the raw value to String.
 */
package fetch;

import android.net.Uri;

import coil.request.Options;

public final class StringConverter implements ValueConverter {

    @Override
    public Object convert(Object value, Options options) {
        return toUri((String)value, options);
    }

    public Uri toUri(String uri, Options options){
        return Uri.parse(uri);
    }
}
