/*
 * Feeds BmpBorderScanQR a PNG written to a temporary file and passed by file URI, the same way
 * MainActivity passes a picked image. Touch events go straight to imgView, and the test reads the
 * frame as myRect. It then scans through the menu and checks the started ScanResult or the toast.
 * The frame starts over the whole 200x200 image, and each pinch move shrinks it by one pixel per
 * side.
 */
package com.zenmeria.qrcodescangenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** BmpBorderScanQR: the picked image under its frame, moved, resized and scanned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BmpBorderScanQRTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Opens the screen on a 200x200 PNG of a QR code of the text, or a white one for null. */
    static BmpBorderScanQR open(File folder, String text) throws Exception {
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        if (text != null) {
            // With a width and height given, ZXing scales the code and its white quiet zone to
            // fill all 200x200 pixels, so the code sits centred.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        File file = new File(folder, "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the decoded pixels match the drawn
            // ones.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(file);
    }

    static BmpBorderScanQR open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BmpBorderScanQR.class)
                .putExtra("uri", Uri.fromFile(file));
        return Robolectric.buildActivity(BmpBorderScanQR.class, intent).setup().get();
    }

    private static void touch(BmpBorderScanQR activity, int action, float x, float nextX) {
        // Every event has one pointer and sits at y = 100; only x changes between events.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 100, 0);
        if (nextX != x) {
            // addBatch appends a later sample, so the event's current x becomes nextX and x is
            // kept as its history.
            event.addBatch(1, nextX, 100, 1, 1, 0);
        }
        activity.imgView.dispatchTouchEvent(event);
    }

    /** A second finger goes down and the first moves left over the given number of events. */
    private static void pinchIn(BmpBorderScanQR activity, int moves) {
        touch(activity, MotionEvent.ACTION_POINTER_DOWN, 100, 100);
        for (int i = 0; i < moves; i++) {
            // Each move slides the finger 10 pixels left, from 100 to 90, within one event.
            touch(activity, MotionEvent.ACTION_MOVE, 100, 90);
        }
    }

    @Test
    public void scanDecodesTheFramedCodeAndOpensScanResult() throws Exception {
        BmpBorderScanQR activity = open(temp.getRoot(), "frame me");
        // Before any touch, the frame covers the whole image.
        assertEquals(new RectF(0, 0, 200, 200), activity.myRect);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.scanqr));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanResult.class.getName(), result.getComponent().getClassName());
        assertEquals("frame me", result.getStringExtra("scanMessage"));

        // A second scan gives the same text, so scanning can be repeated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.scanqr));
        assertEquals("frame me", shadowOf(activity).getNextStartedActivity().getStringExtra("scanMessage"));
    }

    @Test
    public void pinchShrinksTheFrameAndADragThenMovesIt() throws Exception {
        BmpBorderScanQR activity = open(temp.getRoot(), "frame me");
        pinchIn(activity, 20);
        // 20 moves take 20 pixels off each side, so 0..200 becomes 20..180 on both axes.
        assertEquals(new RectF(20, 20, 180, 180), activity.myRect);
        // Once the second finger lifts, a press and a move drag the frame instead. It shifts 10
        // pixels right, from 20..180 to 30..190 in x, with y unchanged and size kept.
        touch(activity, MotionEvent.ACTION_POINTER_UP, 100, 100);
        touch(activity, MotionEvent.ACTION_DOWN, 110, 110);
        touch(activity, MotionEvent.ACTION_MOVE, 110, 110);
        assertEquals(new RectF(30, 20, 190, 180), activity.myRect);

        // The shifted frame still covers the code, so it still decodes.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.scanqr));
        assertEquals("frame me", shadowOf(activity).getNextStartedActivity().getStringExtra("scanMessage"));
    }

    @Test
    public void aLongPinchStopsBeforeTheEdgesMeet() throws Exception {
        BmpBorderScanQR activity = open(temp.getRoot(), "frame me");
        pinchIn(activity, 120);
        // 120 moves would take 120 pixels off each side and cross the centre. Instead the frame
        // stops at 2x2 pixels around 100, and a frame that small holds no code.
        assertEquals(new RectF(99, 99, 101, 101), activity.myRect);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.scanqr));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not found"));
    }

    @Test
    public void aFileThatIsNotAnImageOnlyToastsAndScansNothing() throws Exception {
        File file = temp.newFile("notes.txt");
        Files.write(file.toPath(), "not an image".getBytes());
        BmpBorderScanQR activity = open(file);
        // A file that is not an image only toasts on open, and a later scan starts nothing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can not open file"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.scanqr));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noCodeOnlyToastsAndBackOpensMainActivity() throws Exception {
        BmpBorderScanQR activity = open(temp.getRoot(), null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.scanqr));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not found"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back starts MainActivity.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
