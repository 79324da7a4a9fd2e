package newsdk.base;

import org.json.JSONObject;

/** What a channel gives the SDK: its platform name and its exit flow. */
public interface InterfaceSDK {
    String getPlatform();

    void exit(JSONObject prms);
}
