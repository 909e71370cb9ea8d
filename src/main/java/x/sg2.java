/*
 * Event callback with a type and JSON detail. s6 forwards it to bridge.dispatchEvent, and the
 * tests record only the type.
 */
package x;

import org.json.JSONObject;

/** 交给宿主的增长事件。 */
public interface sg2 {
    void invoke(String type, JSONObject detail);
}
