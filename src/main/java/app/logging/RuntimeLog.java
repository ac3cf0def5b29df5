/*
 * Logging front end: each method prefixes the caller's tag with "TRuntime.", asks android.util.Log
 * whether that tag is loggable at the method's level, and only then formats the message and passes
 * it to the matching FS call, so disabled levels skip String.format.
 */
package app.logging;

import android.util.Log;

import com.fullstory.FS;

public abstract class RuntimeLog {

	private static String tagFor(String tag) {
		return "TRuntime." + tag;
	}

	public static void logInfo(String tag, String s, Object o) {
		tag = tagFor(tag);
		if (Log.isLoggable(tag, Log.INFO)) {
			FS.log_i(tag, String.format(s, o));
		}
	}

	public static void logWarning(String tag, String s, Object o) {
		tag = tagFor(tag);
		if (Log.isLoggable(tag, Log.WARN)) {
			FS.log_w(tag, String.format(s, o));
		}
	}

	/**
	 * Unlike the other methods, the message goes out unformatted, together with the throwable.
	 */
	public static void logError(String tag, String s, Throwable t) {
		tag = tagFor(tag);
		if (Log.isLoggable(tag, Log.ERROR)) {
			FS.log_e(tag, s, t);
		}
	}

	public static void logDebugVarargs(String tag, String s, Object... objs) {
		tag = tagFor(tag);
		if (Log.isLoggable(tag, Log.DEBUG)) {
			FS.log_d(tag, String.format(s, objs));
		}
	}

	public static void logDebug(String tag, String s, Object o) {
		tag = tagFor(tag);
		if (Log.isLoggable(tag, Log.DEBUG)) {
			FS.log_d(tag, String.format(s, o));
		}
	}

}
