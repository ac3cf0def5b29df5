/*
 * Turns a File into a string key: its path alone, or its path plus a colon and its last-modified
 * time, so that edits to the file change the key. provideKey casts its argument, so anything other
 * than a File throws ClassCastException.
 */
package app.fileid;

import java.io.File;

import request.RequestOptions;

public final class FileFingerprinter implements FileKeyProvider {
    private final boolean includeLastModified;

    public FileFingerprinter(boolean includeLastModified) {
        this.includeLastModified = includeLastModified;
    }

    @Override // app.fileid.FileKeyProvider
    public String provideKey(Object obj, RequestOptions options) {
        return fingerprintFile((File) obj, options);
    }

    /**
     * For a missing file lastModified is 0, giving for example "/x/a.png:0".
     */
    public String fingerprintFile(File file, RequestOptions options) {
        if (!this.includeLastModified) {
            return file.getPath();
        }
        return file.getPath() + ":" + file.lastModified();
    }
}
