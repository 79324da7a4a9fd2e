package newsdk.util;

import android.content.Context;
import android.util.Log;

import com.msa.identifier.IdentifierService;

/** The device's OAID, asked of the MSA identifier SDK once at start. */
public class MiitInterface {
    private static volatile String oaid = null;

    public static void getDeviceIds(Context context) {
        IdentifierService.getDeviceIds(context, new IdentifierService.Listener() {
            @Override
            public void onIds(boolean supported, String id) {
                Log.d("MiitInterface", "OAID supported=" + supported);
                if (supported) {
                    oaid = id;
                }
            }
        });
    }

    /** The OAID, null until known. */
    public static String getOaid() {
        return oaid;
    }
}
