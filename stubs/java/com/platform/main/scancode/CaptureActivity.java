/*
 * Stand-in for the QR code scanner activity that BaseSdk.openScan starts by name (request code
 * 8). It scans nothing: the run hands back its result, result code 3 with the decoded text in the
 * "text" extra.
 */
package com.platform.main.scancode;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
