/*
 * Abstract type that adds nothing to BaseEntry, so subclasses inherit its members unchanged.
 */
package analytics.pairs;

public abstract class AbstractBase extends BaseEntry {}
