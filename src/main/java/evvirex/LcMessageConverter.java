/*
 * Rewrites a message JSON into a new object holding source, destination and data. Each endpoint
 * name is resolved through an enum, and extra fields are added depending on which constant it is.
 */
package evvirex;

import com.telmerex.mobile.sdk.common.DayOfWeekSet;
import com.telmerex.mobile.sdk.common.TimeOfDay;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LcMessageConverter {

    public static JSONObject convert(JSONObject jsonLcMessage) throws JSONException {
        // source
        JSONObject output = new JSONObject();
        // An unrecognised name makes valueOf throw IllegalArgumentException, and UNKNOWN throws a
        // JSONException below; constants other than MOB add no sourceId.
        TimeOfDay source = TimeOfDay.valueOf(jsonLcMessage.getString("source"));
        output.put("source", source.b());
        switch (source) {
            case MOB:
                output.put("sourceId", jsonLcMessage.getString("mobileAppInstanceId"));
                break;
            case UNKNOWN:
                throw new JSONException("Invalid data");
        }
        DayOfWeekSet destination = DayOfWeekSet.valueOf(jsonLcMessage.getString("destination"));
        output.put("destination", destination.b());
        switch (destination) {
            case LCPROJ:
                output.put("fileInfo", jsonLcMessage.getJSONObject("fileInfo"));
                break;
            case UNKNOWN:
                throw new JSONException("Invalid data");
        }
        output.put("data", jsonLcMessage.getString("data"));
        return output;
    }
}
