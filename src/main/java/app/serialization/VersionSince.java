package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** 
 * Version since which this element exists.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface VersionSince
{
	/**
	 * A plain double; this annotation checks no range or format.
	 */
	double value();
}
