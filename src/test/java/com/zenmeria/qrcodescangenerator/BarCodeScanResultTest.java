/*
 * Opens BarCodeScanResult with a code in the "scanMessageBarCode" extra and works its menu
 * directly. A saved row stores the code and its info joined by a newline, and the screen splits
 * that row apart again to fill its info field. Rows are read back from tableQR in insertion order
 * to check what save wrote.
 */
package com.zenmeria.qrcodescangenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** BarCodeScanResult: a scanned code with its saved info; save, share and copy. */
@RunWith(RobolectricTestRunner.class)
public class BarCodeScanResultTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the whole start lifecycle, so the info field is already filled from any saved
     * row.
     */
    private BarCodeScanResult open(String code) {
        Intent intent = new Intent(context, BarCodeScanResult.class).putExtra("scanMessageBarCode", code);
        return Robolectric.buildActivity(BarCodeScanResult.class, intent).setup().get();
    }

    /**
     * Ordered by _id, so the first row is the one inserted earliest.
     */
    private Cursor messages() {
        return new DBHelper(context).getReadableDatabase().rawQuery("select Message from tableQR ORDER BY _id", null);
    }

    @Test
    public void savedInfoIsShownAndKeptOnSave() {
        // With a stored row "4006381333931\nMilk 1L" for this code, the field shows "Milk 1L" on
        // open.
        SavedDataTest.insert("2026/01/01 10:00:00", "4006381333931\nMilk 1L");

        BarCodeScanResult activity = open("4006381333931");
        assertEquals("Milk 1L", activity.editBarCodeInfo.getText().toString());
        activity.editBarCodeInfo.setText("Bread");
        // The code is already stored, so saving with changed info only toasts item_alreadydb. The
        // row count stays at one, and SavedData still opens.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(context.getString(R.string.item_alreadydb), ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages().getCount());
        assertEquals(SavedData.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newCodeIsSavedSharedAndCopiedWithItsInfo() {
        BarCodeScanResult activity = open("123");
        assertEquals("", activity.editBarCodeInfo.getText().toString());
        activity.editBarCodeInfo.setText("Tea");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share and copy both send the code, a newline and the info, here "123\nTea".
        assertEquals("123\nTea", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.copyCB));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123\nTea", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(context.getString(R.string.item_saved), ShadowToast.getTextOfLatestToast());
        Cursor c = messages();
        c.moveToFirst();
        assertEquals("123\nTea", c.getString(0));
    }

    @Test
    public void emptyCodeOnlyPrompts() {
        // An empty code makes share and copy each toast item_entertext, two toasts in all; save
        // then starts nothing and writes no row.
        BarCodeScanResult activity = open("");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.copyCB));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.item_entertext), ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, messages().getCount());
    }
}
