/*
 * Clicks MainActivity's buttons and plays the returning app by handing results to receiveResult,
 * which calls onActivityResult with the request's intent. The next started intent then shows where
 * each result was routed and under which extra.
 */
package com.zenmeria.qrcodescangenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start: MainActivity launches and routes each scan to its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test object for each test, so each test gets its own freshly set-up
     * activity and shadow.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final ShadowActivity shadow = shadowOf(activity);

    /**
     * Checks that the scanner is asked for by its action, then returns RESULT_OK with the given
     * text and format.
     */
    private Intent scan(String text, String format) {
        activity.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", format));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void cameraScanOpensScanResultForQrAndBarCodeScanResultForOthers() {
        Intent qr = scan("hello", "QR_CODE");
        assertEquals(ScanResult.class.getName(), qr.getComponent().getClassName());
        assertEquals("hello", qr.getStringExtra("scanMessage"));

        // Any format other than QR_CODE, here EAN_13, goes to BarCodeScanResult under the other
        // extra key.
        Intent bar = scan("4006381333931", "EAN_13");
        assertEquals(BarCodeScanResult.class.getName(), bar.getComponent().getClassName());
        assertEquals("4006381333931", bar.getStringExtra("scanMessageBarCode"));
    }

    @Test
    public void pickedImageOpensBmpBorderScanQrAndCancelOpensNothing() {
        activity.findViewById(R.id.scanImage).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The pick intent is also queued among the plain started activities. Clearing it lets the
        // next check see only what the cancel started, which is nothing.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // The URI is only passed along, not opened, so any content URI serves.
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(BmpBorderScanQR.class.getName(), started.getComponent().getClassName());
        assertEquals(image, started.getParcelableExtra("uri"));
    }

    @Test
    public void generateAndSavedButtonsOpenTheirScreens() {
        // Generate and saved start their screens directly, with no result expected.
        activity.findViewById(R.id.generate).performClick();
        assertEquals(ActivityGen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.saved).performClick();
        assertEquals(SavedData.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
