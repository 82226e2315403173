/*
 * Launches ScanResult under Robolectric with a "scanMessage" extra, checks that editMes shows that
 * text, then selects the save menu item and reads tableQR through a new DBHelper on the same
 * context to confirm the text was stored.
 */
package com.zenmeria.qrcodescangenerator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** ScanResult shows a scanned QR text and saves it to the history. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    @Test
    public void scannedTextIsShownAndSaved() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ScanResult.class).putExtra("scanMessage", "https://example.com/a");
        ScanResult activity = Robolectric.buildActivity(ScanResult.class, intent).setup().get();
        assertEquals("https://example.com/a", activity.editMes.getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        Cursor c = new DBHelper(context).getReadableDatabase().rawQuery("select Message from tableQR", null);
        // Only the first row is read, so the check holds only if the save left the sole row in
        // tableQR.
        c.moveToFirst();
        assertEquals("https://example.com/a", c.getString(0));
    }
}
