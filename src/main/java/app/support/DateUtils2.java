package app.support;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Parses server timestamps by trying a list of patterns in turn.
 */
public abstract class DateUtils2 {
    private static final DateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US);
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public static final DateFormat isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US);
    /**
     * parse() need not consume the whole input, so a shorter pattern can match a longer string;
     * a pattern that reads the whole input wins and is moved to the front, and otherwise the first
     * pattern that reads only its start is taken.
     */
    private static final List fallbackFormats = new ArrayList(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.US), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US), isoDateTimeFormat, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZ", Locale.US), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.US), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)));

    /**
     * Returns epoch millis. A null input, the text "null" in any case, or an input no pattern
     * matches all give the current time and never throw.
     */
    public static long parseDate(String toBeParsedString) {
        String normalized;
        Long prefixMillis = null;
        if (toBeParsedString == null) {
            return System.currentTimeMillis();
        }
        if (toBeParsedString.equalsIgnoreCase("null")) {
            return System.currentTimeMillis();
        }
        // A trailing "Z" (UTC) is rewritten as an explicit offset so the Z-pattern formats can parse it
        normalized = toBeParsedString.replaceAll("Z$", "+0000");


        for (int i = 0; i < fallbackFormats.size(); i++) {

            // The lock covers both the parse and the reordering, because SimpleDateFormat keeps
            // mutable state and the shared list is modified.
            synchronized (fallbackFormats) {
                DateFormat dateFormat = (DateFormat) fallbackFormats.get(i);
                ParsePosition position = new ParsePosition(0);
                Date parsed = dateFormat.parse(normalized, position);
                if (parsed != null && position.getIndex() < normalized.length()) {
                    // Kept in case no pattern reads the rest (milliseconds or offset) as well
                    if (prefixMillis == null) {
                        prefixMillis = parsed.getTime();
                    }
                } else if (parsed != null) {
                    long millis = parsed.getTime();
                    // Move the matching format to the front so it is tried first next time
                    if (i != 0) {
                        fallbackFormats.remove(dateFormat);
                        fallbackFormats.add(0, dateFormat);
                    }
                    return millis;
                }
            }
        }
        if (prefixMillis != null) {
            return prefixMillis;
        }
        // The input is logged and the current time is returned in its place.
        Logger2.error("DateUtils/parseDate: No known Date format found: " + normalized);

        return System.currentTimeMillis();


    }
}
