/*
 * Drives ActivityGen and QRGenActivity under Robolectric by calling onOptionsItemSelected with
 * fake menu items, then reads back toasts, started intents and tableQR rows. The QR test closes
 * the loop by decoding the shown bitmap with ZXing's reader. NATIVE graphics mode gives bitmaps
 * real pixels, which that decode needs.
 */
package com.zenmeria.qrcodescangenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** ActivityGen's save and genQR, and QRGenActivity, which shows the text as a QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityGenTest {

    /**
     * Runs the activity through create, start and resume before typing, so editMes exists and the
     * menu handlers see the text.
     */
    private ActivityGen typed(String text) {
        ActivityGen activity = Robolectric.setupActivity(ActivityGen.class);
        activity.editMes.setText(text);
        return activity;
    }

    @Test
    public void saveStoresTheTextWithItsDateOnceThenOpensSavedData() {
        ActivityGen activity = typed("hello");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(activity.getString(R.string.item_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(SavedData.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second screen saving the same text must not add a row: it toasts item_alreadydb and
        // the table keeps one row.
        ActivityGen again = typed("hello");
        again.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(activity.getString(R.string.item_alreadydb), ShadowToast.getTextOfLatestToast());
        Cursor c = new DBHelper(activity).getReadableDatabase().rawQuery("select DateTime, Message from tableQR", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The stored date has the form yyyy/MM/dd HH:mm:ss and is checked by shape only, since the
        // clock's value varies.
        assertTrue(c.getString(0).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("hello", c.getString(1));
        c.close();
    }

    @Test
    public void emptyTextOnlyPrompts() {
        ActivityGen activity = typed("");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.genQR));
        assertEquals(activity.getString(R.string.item_entertext), ShadowToast.getTextOfLatestToast());
        // Save and genQR both refuse empty text with the same toast, so exactly two toasts appear
        // and nothing is started, finished or stored.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, new DBHelper(activity).getReadableDatabase().rawQuery("select * from tableQR", null).getCount());
    }

    @Test
    public void genQrShowsTheTextAsAQrCode() throws Exception {
        // Non-Latin text checks that the UTF-8 hint survives the round trip, since ISO-8859-1
        // could not hold it.
        ActivityGen activity = typed("Привет, 世界");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.genQR));
        Intent genQR = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRGenActivity.class.getName(), genQR.getComponent().getClassName());

        // The intent genQR started is fed straight to QRGenActivity, so the "messageEdit" extra
        // comes from ActivityGen itself.
        QRGenActivity qr = Robolectric.buildActivity(QRGenActivity.class, genQR).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageQR)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("Привет, 世界", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void textTooLongForAQrCodeShowsTheReason() {
        // 3000 copies of 'a', built from a zero-filled char array with each NUL replaced, are more
        // than one QR code can hold. The encoder throws, and its message is what gets toasted.
        Intent genQR = new Intent().putExtra("messageEdit", new String(new char[3000]).replace('\0', 'a'));
        Robolectric.buildActivity(QRGenActivity.class, genQR).setup();
        assertEquals("Data too big", ShadowToast.getTextOfLatestToast());
    }
}
