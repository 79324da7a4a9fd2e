/*
 * Packs a callback into one JSONObject: the three fixed keys ActionType, errornu and errordesc
 * first, then every entry of params.
 */
package newsdk.base;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the receiveCallBack messages sent to the native side. */
public class SDKHelper {
    public static JSONObject callBack(String actionType, String errornu, String errordesc,
        Map<String, ?> params) {
        JSONObject json = new JSONObject();
        try {
            json.put("ActionType", actionType);
            json.put("errornu", errornu);
            json.put("errordesc", errordesc);
            // A null params map gives just the three fixed keys. A params key equal to one of them
            // overwrites it, because the entries are put afterwards.
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding whatever keys were put
            // before the failure.
            e.printStackTrace();
        }
        return json;
    }
}
