package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** 
 * Version until which this element exists.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface VersionUntil
{
	/**
	 * A plain double; this annotation checks no range or format.
	 */
	double value();
}
