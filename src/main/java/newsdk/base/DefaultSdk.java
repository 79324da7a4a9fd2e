package newsdk.base;

import org.json.JSONObject;

/** The plainest channel: its platform is the pl setting and its exit is the exit dialog. */
public class DefaultSdk extends BaseSdk {

    @Override
    public String getPlatform() {
        return GameConfigObject.getInstance().get("pl");
    }

    @Override
    public void exit(JSONObject prms) {
        doExit();
    }
}
