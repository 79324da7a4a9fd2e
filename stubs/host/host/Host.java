/*
 * The host's part of a start that Robolectric's package manager leaves out: it loads no app icons,
 * so the app's own icon (from the manifest) is handed to it, as a device's package manager has it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

public final class Host {
    private Host() {
    }

    public static void registerAppIcon() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).setApplicationIcon(info.packageName,
            app.getDrawable(info.icon));
    }
}
