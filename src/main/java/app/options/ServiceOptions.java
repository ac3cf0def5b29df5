/*
 * Holds five request options fixed at construction: a ProjectFileName type plus cacheable,
 * verbose, retryable and secure flags; there are no setters, so the values stay as the constructor
 * set them.
 */
package app.options;

import app.telmerex.model.ProjectFileName;

public class ServiceOptions {

    private ProjectFileName type;
    private boolean cacheable;
    private boolean verbose;
    private boolean retryable;
    private boolean secure;

    /**
     * Arguments are stored as given; a null type is accepted and later returned by getType.
     */
    public ServiceOptions(ProjectFileName type, boolean cacheable, boolean verbose, boolean retryable, boolean secure){
        super();
        this.type = type;
        this.cacheable = cacheable;
        this.verbose = verbose;
        this.retryable = retryable;
        this.secure = secure;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public ProjectFileName getType() {
        return type;
    }
    public boolean isVerbose() {
        return verbose;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isSecure() {
        return secure;
    }
}
