/*
 * Loads key-value settings from the asset bt.properties into a map held by a lazily made
 * singleton, and answers lookups from that map. get returns null for every key until getProperties
 * has run; loading again overwrites values of repeated keys.
 */
package newsdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Properties;

/** The game's settings, read from assets/bt.properties. */
public class GameConfigObject {
    private static GameConfigObject instance;
    private final HashMap<String, String> proMap = new HashMap<String, String>();

    public static synchronized GameConfigObject getInstance() {
        if (instance == null) {
            instance = new GameConfigObject();
        }
        return instance;
    }

    public void getProperties(Context context) {
        try {
            Properties p = new Properties();
            p.load(context.getAssets().open("bt.properties"));
            for (String key : p.stringPropertyNames()) {
                LogUnitils.printLog(key + " : " + p.getProperty(key));
                // Each setting is also written to the debug log.
                proMap.put(key, p.getProperty(key));
            }
        } catch (Exception e) {
            // A missing or malformed file leaves the map as it was, so later lookups give null.
            e.printStackTrace();
        }
    }

    public String get(String key) {
        return proMap.get(key);
    }

    public boolean isMapKey(String key) {
        return proMap.containsKey(key);
    }
}
