/*
 * Helper that builds a one-entry JSONObject, such as the daily_active detail {"time": now}.
 */
package x;

import org.json.JSONException;
import org.json.JSONObject;

public final class f30 {

    /** 只含一项的新 JSONObject。 */
    public static JSONObject s(String name, Object value) throws JSONException {
        return new JSONObject().put(name, value);
    }
}
