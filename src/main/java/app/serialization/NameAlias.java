package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** 
 * Name of an element, together with alternate names for it.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NameAlias { 
	
	/** The primary name. */
	String value();

	/** Alternate names. Empty by default. */ 
	String[] alternate() default {};
}
