/*
 * Turns an HttpUrl into its string form; convert first casts the raw value to HttpUrl and then
 * delegates.
 */
package fetch;

import coil.request.Options;

import okhttp3.HttpUrl;

public final class HttpUrlConverter implements ValueConverter {

    @Override
    public Object convert(Object value, Options options) {
        return toUrlString((HttpUrl)value, options);
    }

    public String toUrlString(HttpUrl url, Options options){
        return url.toString();
    }
}
