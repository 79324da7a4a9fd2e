/*
 * Stand-in for the MSA identifier SDK (the handset makers' OAID service), which no public
 * repository serves. It answers as a device without that service: not supported, no OAID.
 */
package com.msa.identifier;

import android.content.Context;

public class IdentifierService {
    /** Hears the answer of getDeviceIds. */
    public interface Listener {
        void onIds(boolean supported, String oaid);
    }

    /** Asks the device for its identifiers; the listener hears the answer. */
    public static void getDeviceIds(Context context, Listener listener) {
        listener.onIds(false, null);
    }
}
