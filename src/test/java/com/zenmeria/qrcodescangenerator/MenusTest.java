/*
 * Runs the same four menu items on each screen that offers them, building each screen's real
 * options menu so the ids must exist there. Help is followed into HelpActivity to check its text.
 * Rate it and visit site are checked by the view intents they start, and about by the dialog it
 * shows.
 */
package com.zenmeria.qrcodescangenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Help, about, rate it and visit site from the menu of each screen that has them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static Intent click(AppCompatActivity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        // Inflating into a fake menu gives findItem real items, and onOptionsItemSelected must
        // return true, meaning the item was handled.
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachScreensMenuOpensHelpAboutStoreAndSite() throws Exception {
        Intent barCode = new Intent(RuntimeEnvironment.getApplication(), BarCodeScanResult.class)
                .putExtra("scanMessageBarCode", "123");
        // BmpBorderScanQR is opened on a blank image through its own test's helper, since it needs
        // an image file passed by URI.
        AppCompatActivity[] screens = {
                Robolectric.setupActivity(ActivityGen.class),
                Robolectric.buildActivity(BarCodeScanResult.class, barCode).setup().get(),
                Robolectric.setupActivity(SavedData.class),
                BmpBorderScanQRTest.open(temp.getRoot(), null)};
        for (AppCompatActivity screen : screens) {
            Intent help = click(screen, R.id.help);
            assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
            HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
            // The help layout's root child is a ScrollView, whose first child is the TextView
            // holding help_text.
            ScrollView scroll = (ScrollView) ((ViewGroup) helpScreen.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(helpScreen.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());

            Intent store = click(screen, R.id.rateit);
            // Rate it starts an ACTION_VIEW intent whose data names this app's package.
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.zenmeria.qrcodescangenerator", store.getDataString());
            assertEquals("https://example.com/", click(screen, R.id.visit_site).getDataString());

            click(screen, R.id.item_menu_about);
            AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(about.isShowing());
            // The about message is a Spanned carrying a URLSpan, so its web address can be tapped.
            // The span's URL is the same one visit site opens.
            Spanned message = (Spanned) ((TextView) shadowOf(about).getView()).getText();
            assertEquals("https://example.com/", message.getSpans(0, message.length(), URLSpan.class)[0].getURL());
        }
    }
}
