/*
 * Reaches EditActivity the way a user does: through a row's edit button in SavedData, whose
 * started intent carries the row's date and text. Save must then rewrite that row and leave the
 * other untouched, which is checked by opening SavedData again.
 */
package com.zenmeria.qrcodescangenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** EditActivity changes a saved row's text in place. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private EditActivity editFromSavedData() {
        SavedDataTest.insert("2026/01/01 09:00:00", "keep");
        // The second row is dated later, so the list shows it at position 1.
        SavedDataTest.insert("2026/01/01 09:00:01", "old");
        SavedData saved = Robolectric.setupActivity(SavedData.class);
        // getView with no recycled view builds the row fresh. Clicking its edit button starts
        // EditActivity with the "dateEdit" and "scanMessage" extras.
        saved.lvDB.getAdapter().getView(1, null, saved.lvDB).findViewById(R.id.editbutton).performClick();
        Intent edit = shadowOf(saved).getNextStartedActivity();
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    }

    @Test
    public void saveReplacesTheRowsTextAndSavedDataShowsIt() {
        EditActivity activity = editFromSavedData();
        // The field starts with the row's old text, filled by ScanResult from "scanMessage".
        assertEquals("old", activity.editMes.getText().toString());
        activity.editMes.setText("new");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(activity.getString(R.string.item_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(SavedData.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SavedData saved = Robolectric.setupActivity(SavedData.class);
        // There are still two rows, and the edited one keeps its place because its date is
        // unchanged.
        assertEquals(2, saved.lvDB.getAdapter().getCount());
        TextView first = saved.lvDB.getAdapter().getView(0, null, saved.lvDB).findViewById(R.id.tvText2);
        TextView second = saved.lvDB.getAdapter().getView(1, null, saved.lvDB).findViewById(R.id.tvText2);
        assertEquals("keep", first.getText().toString());
        assertEquals("new", second.getText().toString());
    }

    @Test
    public void emptyTextOnlyPrompts() {
        EditActivity activity = editFromSavedData();
        activity.editMes.setText("");
        // An empty field toasts item_entertext and starts nothing.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(activity.getString(R.string.item_entertext), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
