/*
 * Maps an object and request options to a string key.
 */
package app.fileid;

import request.RequestOptions;

public interface FileKeyProvider {
    String provideKey(Object obj, RequestOptions options);
}
