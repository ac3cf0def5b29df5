package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks whether the annotated element takes part in serialization and in
 * deserialization. Both are enabled by default.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Exposure
{
	/**
	 * Setting one flag to false leaves the other at its default true.
	 */
	boolean serialize() default true;

	boolean deserialize() default true;
}
