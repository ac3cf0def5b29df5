package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds a type adapter class to the annotated element.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeAdapterBinding
{
	/**
	 * The type adapter class to be bound.
	 */
	Class value();

	/**
	 * Null-safety of the bound adapter, {@code true} by default.
	 */
	boolean nullSafe() default true;
}
