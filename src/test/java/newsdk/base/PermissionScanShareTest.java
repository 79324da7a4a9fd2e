/*
 * Robolectric tests for runtime permissions, the read-storage dialog, APK install, the QR scanner,
 * sharing and in-app review, in both SdkActivity and DefaultActivity. start grants the listed
 * permissions before building the activity. Permission answers are then simulated by calling
 * onRequestPermissionsResult directly, and rationale is toggled on the package manager shadow to
 * pick which dialog appears. Callbacks to native code are read from NativeMessages by type, and
 * the same action reports under different types in the two flows.
 */
package newsdk.base;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import com.platform.main.sdk.base.DefaultActivity;

import java.io.File;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import testsupport.NativeMessages;

@RunWith(RobolectricTestRunner.class)
public class PermissionScanShareTest {
    /**
     * This is the activity under test, rebuilt by start in every test.
     */
    private Activity act;
    private ShadowActivity sa;

    /**
     * Resets recorded callbacks and grants permissions on the application before setup, so checks
     * made while the activity starts already see them.
     */
    private void start(Class<? extends Activity> c, String... granted) {
        NativeMessages.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        act = Robolectric.buildActivity(c).setup().get();
        sa = shadowOf(act);
    }

    private static void call(String name, String json) {
        AndroidNDKHelper.RecieveCppMessage(name, json);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks the request code and the exact permissions of the last request, in order. It then
     * clears started activities so that later reads see only launches that happen afterwards.
     */
    private void asked(int code, String... perms) {
        assertEquals(code, sa.getLastRequestedPermission().requestCode);
        assertArrayEquals(perms, sa.getLastRequestedPermission().requestedPermissions);
        sa.clearNextStartedActivities();
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * grant follows PackageManager's values: 0 is granted and -1 is denied.
     */
    private void result(int code, String perm, int grant) {
        act.onRequestPermissionsResult(code, new String[] { perm }, new int[] { grant });
        ShadowLooper.idleMainLooper();
    }

    /**
     * true leads the SDK to show the ask-again dialog after a denial, while false leads to the
     * go-to-settings dialog.
     */
    private void rationale(String perm, boolean show) {
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(perm, show);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void checkAndRequestPermission() {
        start(SdkActivity.class, CAMERA);
        call("checkPermission", "{\"permission\":\"CAMERA\"}");
        call("checkPermission", "{\"permission\":\"READ_EXTERNAL_STORAGE\"}");
        call("checkPermission", "{\"permission\":\"SEND_SMS\"}");
        String res = "";
        // The "32" results arrive in call order; with CAMERA granted, "011" shows that "0" means
        // granted and "1" means not granted.
        for (JSONObject j : NativeMessages.callbacks("32")) {
            res += j.optString("result");
        }
        assertEquals("011", res);
        call("requestPermission", "{\"permission\":\"CAMERA\"}");
        // Neither an already-granted permission nor SEND_SMS produces a request, even though
        // SEND_SMS is not granted.
        call("requestPermission", "{\"permission\":\"SEND_SMS\"}");
        assertNull(sa.getLastRequestedPermission());
        call("requestPermission", "{\"permission\":\"READ_EXTERNAL_STORAGE\"}");
        // Single-permission requests use request code 1.
        asked(1, READ_EXTERNAL_STORAGE);
    }

    @Test
    public void requestPermissionsAsksDeclaredUngrantedOnly() {
        start(SdkActivity.class, CAMERA);
        BaseSdk.instances.requestPermissions(act);
        // With CAMERA granted, the batch request lists only these four permissions in this order,
        // under code 1.
        asked(1, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CALL_PHONE, READ_PHONE_STATE);
    }

    @Test
    public void readPermissionDialogAsks() {
        start(SdkActivity.class);
        call("readPermission", "{}");
        // The dialog's positive button triggers the request with code 38776.
        clickOk();
        asked(38776, READ_EXTERNAL_STORAGE);
        ShadowAlertDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        call("readPermission", "{}");
        // Once the permission is granted, no dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void installApkWaitsForReadPermission() {
        start(SdkActivity.class);
        call("installApk", "{\"path\":\"" + new File(act.getFilesDir(), "g.apk") + "\"}");
        asked(38776, READ_EXTERNAL_STORAGE);
        // Install waits for the permission answer and starts nothing beforehand.
        assertNull(sa.getNextStartedActivity());
        result(38776, READ_EXTERNAL_STORAGE, 0);
        Intent i = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The file is shared through the FileProvider: the app's files dir maps to files/ and the
        // external files dir to external_files/, with the APK MIME type.
        assertEquals("content://com.platform.main.fileprovider/files/g.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        call("installApk", "{\"path\":\"" + act.getExternalFilesDir(null) + "/h.apk\"}");
        assertEquals("content://com.platform.main.fileprovider/external_files/h.apk",
            sa.getNextStartedActivity().getDataString());
    }

    @Test
    public void readDenialShowsAskAgainThenSettings() {
        start(SdkActivity.class);
        rationale(READ_EXTERNAL_STORAGE, true);
        // Denial while rationale is true shows a custom dialog whose negative-id button offers to
        // ask again; clicking it dismisses the dialog and repeats the request.
        result(38776, READ_EXTERNAL_STORAGE, -1);
        Dialog d = ShadowDialog.getLatestDialog();
        Button b = d.findViewById(act.getResources()
            .getIdentifier("gamesdk_alert_negative", "id", act.getPackageName()));
        assertEquals("去允许", b.getText().toString());
        b.performClick();
        assertFalse(d.isShowing());
        asked(38776, READ_EXTERNAL_STORAGE);
        rationale(READ_EXTERNAL_STORAGE, false);
        result(38776, READ_EXTERNAL_STORAGE, -1);
        b = ShadowDialog.getLatestDialog().findViewById(b.getId());
        // With rationale false, the same button offers settings instead and opens this package's
        // app details page.
        assertEquals("前往设置", b.getText().toString());
        b.performClick();
        Intent i = sa.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.platform.main", i.getDataString());
    }

    @Test
    public void scanSendsTokenOrShowsInvalid() {
        start(SdkActivity.class, CAMERA);
        call("scan", "{}");
        ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
        // The scanner is started for result code 8 with the title "Scan".
        assertEquals("com.platform.main.scancode.CaptureActivity", r.intent.getComponent().getClassName());
        assertEquals(8, r.requestCode);
        assertEquals("Scan", r.intent.getStringExtra("msg_title"));
        // Result code 3 with text carrying newsdk_accessToken sends "33" with errornu "0" and the
        // token value.
        sa.receiveResult(r.intent, 3, new Intent().putExtra("text", "http://x?newsdk_accessToken=abc"));
        JSONObject cb = NativeMessages.callbacks("33").get(0);
        assertEquals("0", cb.optString("errornu"));
        assertEquals("abc", cb.optString("accessToken"));
        sa.receiveResult(r.intent, 3, new Intent().putExtra("text", "http://x"));
        // Text without the token only shows a toast and adds no second "33".
        assertEquals("This code is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals(1, NativeMessages.callbacks("33").size());
    }

    @Test
    public void deniedCameraFailsScanThenGrantOpensIt() {
        start(SdkActivity.class);
        call("scan", "{}");
        // Without camera permission, scanning asks with code 38777 and starts no scanner.
        asked(38777, CAMERA);
        assertNull(sa.getNextStartedActivityForResult());
        rationale(CAMERA, true);
        result(38777, CAMERA, -1);
        // A denial sends "33" with errornu "1" before the ask-again dialog is answered.
        assertEquals("1", NativeMessages.callbacks("33").get(0).optString("errornu"));
        clickOk();
        asked(38777, CAMERA);
        // Granting after the second request opens the scanner that was waiting.
        result(38777, CAMERA, 0);
        assertEquals(8, sa.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void shareAndReviewInNewFlow() {
        start(SdkActivity.class);
        call("shareWeixin", "{\"text\":\"hi\"}");
        call("shareQQ", "{\"text\":\"hi\"}");
        call("shareWeiBo", "{\"text\":\"hi\"}");
        // The new flow reports all three shares under "11" and none under "shareBack".
        assertEquals(3, NativeMessages.callbacks("11").size());
        assertEquals(0, NativeMessages.callbacks("shareBack").size());
        call("showInAppComment", "{}");
        // Success of the review flow is seen only through this log line.
        assertTrue(ShadowLog.getLogs().stream()
            .anyMatch(l -> "showInAppComment: isSuccessful".equals(l.msg)));
    }

    @Test
    public void legacyFlowChecksRequestsAndShares() {
        start(DefaultActivity.class, CAMERA);
        call("checkPermission", "{\"functionName\":\"checkPermission\",\"permission\":\"CAMERA\"}");
        // The legacy flow reports a check under the functionName given in the payload.
        assertEquals("0", NativeMessages.callbacks("checkPermission").get(0).optString("result"));
        call("requestPermission", "{\"permission\":\"READ_EXTERNAL_STORAGE\"}");
        asked(1, READ_EXTERNAL_STORAGE);
        call("shareWeixin", "{\"text\":\"hi\"}");
        // Legacy sharing reports under "shareBack" instead of "11".
        assertEquals(1, NativeMessages.callbacks("shareBack").size());
        assertEquals(0, NativeMessages.callbacks("11").size());
    }
}
