/*
 * Fills tableQR directly with insert, opens SavedData on it, and works the list through row views
 * built by the adapter. Each row's buttons act on that row's text: copy, share, QR, speech, edit,
 * delete and PDF export. The sort order is kept in default shared preferences, so it outlasts the
 * screen. PDF export is followed through a name dialog, a folder picker, and a documents provider
 * registered here that maps document ids to plain file paths.
 */
package com.zenmeria.qrcodescangenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

/** SavedData: the sorted history list, its row buttons and the PDF export. */
@RunWith(RobolectricTestRunner.class)
public class SavedDataTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes straight to tableQR, bypassing every screen, and other tests use it to lay out rows.
     * The date string is stored as given, so tests choose dates to set the list order.
     */
    static void insert(String date, String message) {
        ContentValues row = new ContentValues();
        row.put("DateTime", date);
        row.put("Message", message);
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tableQR", null, row);
    }

    /**
     * Rows are inserted out of order, so a listing of first, second, third proves the screen sorts
     * by date.
     */
    private SavedData open() {
        insert("2026/01/02 09:00:00", "second");
        insert("2026/01/01 09:00:00", "first");
        insert("2026/01/03 09:00:00", "third");
        return Robolectric.setupActivity(SavedData.class);
    }

    /**
     * With no view to recycle, getView builds a fresh row view on each call.
     */
    private View row(SavedData activity, int position) {
        return activity.lvDB.getAdapter().getView(position, null, activity.lvDB);
    }

    private String text(SavedData activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tvText2)).getText().toString();
    }

    @Test
    public void listsAllRowsByDateAndSortTurnsTheOrderRoundForGood() {
        SavedData activity = open();
        // The header reads item_alltasks, a space and the row count, here 3.
        assertEquals(context.getString(R.string.item_alltasks) + " 3", activity.header.getText().toString());
        assertEquals("first", text(activity, 0));
        assertEquals("third", text(activity, 2));

        // Sort reverses the list and stores 1 under "sort". A new SavedData reads that back and
        // opens reversed too.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sort));
        assertEquals("third", text(activity, 0));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("sort", 0));
        assertEquals("third", text(Robolectric.setupActivity(SavedData.class), 0));
    }

    @Test
    public void rowButtonsCopyShareShowQrSpeakAndEditTheirRow() {
        SavedData activity = open();
        ShadowActivity shadow = shadowOf(activity);
        // Row 1 is "second" once sorted, so each button must act on its own row, not on the first
        // or the last.
        View second = row(activity, 1);

        second.findViewById(R.id.addcp).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        second.findViewById(R.id.sharebutton).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("second", share.getStringExtra(Intent.EXTRA_TEXT));

        second.findViewById(R.id.qrcodebutton).performClick();
        Intent qr = shadow.getNextStartedActivity();
        assertEquals(QRGenActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("second", qr.getStringExtra("messageEdit"));

        second.findViewById(R.id.speakbutton).performClick();
        ShadowTextToSpeech tts = shadowOf(activity.tts);
        // The shadow engine never calls back by itself, so the test fires onInit with SUCCESS and
        // then checks what was spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("second", tts.getLastSpokenText());

        second.findViewById(R.id.editbutton).performClick();
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the row's date and text, the pair EditActivity uses to find the row, and
        // SavedData finishes itself.
        assertEquals("2026/01/02 09:00:00", edit.getStringExtra("dateEdit"));
        assertEquals("second", edit.getStringExtra("scanMessage"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheRowOnlyAfterTheConfirmDialog() {
        // A later row also holding "first" makes the text alone ambiguous, so the test can tell
        // which of the two gets deleted.
        insert("2026/01/04 09:00:00", "first");
        SavedData activity = open();
        row(activity, 0).findViewById(R.id.recbutton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button deletes nothing: all four rows remain.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the queued main-thread work lets any list refresh finish before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.lvDB.getAdapter().getCount());

        row(activity, 0).findViewById(R.id.recbutton).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the row's date and text on two lines.
        assertEquals("2026/01/01 09:00:00\nfirst", shadowOf(dialog).getMessage().toString());
        // The negative button removes the row. Three remain, and the earlier "first" is the one
        // gone, while the later one stays last.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.item_alltasks) + " 3", activity.header.getText().toString());
        assertEquals("second", text(activity, 0));
        assertEquals("first", text(activity, 2));
    }

    /** Plays the phone's storage provider: each document id is a file's path. */
    public static class FolderProvider extends DocumentsProvider {
        /**
         * Only document creation, opening and the child check do anything; the query methods
         * return null. Document ids are file paths, so a tree URI built from a folder's path makes
         * files land in that folder.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            return null;
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            return null;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            return null;
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            // A child id must begin with the parent's id and a slash, so "a/b" is a child of "a"
            // but "ab" is not.
            return documentId.startsWith(parentDocumentId + "/");
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName) {
            // The id is just the new path. No file exists until openDocument opens it in a mode
            // such as "w", which creates it.
            return new File(parentDocumentId, displayName).getPath();
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(documentId), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void pdfAsksForANameThenWritesTheRowInThePickedFolder() throws Exception {
        insert("2026/01/01 09:00:00", "Привет PDF");
        SavedData activity = Robolectric.setupActivity(SavedData.class);
        row(activity, 0).findViewById(R.id.pdfbutton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ok with an empty name toasts the prompt and opens no picker.
        dialog.findViewById(R.id.Ok).performClick();
        assertEquals("Please enter PDF file name!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ((EditText) dialog.findViewById(R.id.file_name)).setText("notes");
        dialog.findViewById(R.id.Ok).performClick();
        // A valid name leads on to the system folder picker, ACTION_OPEN_DOCUMENT_TREE.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        // The provider is registered under its own authority, exported, granting URI permissions
        // and guarded by MANAGE_DOCUMENTS for both reading and writing.
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
        File folder = temp.newFolder();
        // The tree URI's document id is the folder's path, which FolderProvider maps back to that
        // folder.
        Uri tree = DocumentsContract.buildTreeDocumentUri(info.authority, folder.getPath());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));

        // The file is named from the dialog's text plus ".pdf", and its first page holds the row's
        // text, non-Latin letters included.
        PdfReader pdf = new PdfReader(new File(folder, "notes.pdf").getPath());
        assertEquals("Привет PDF", PdfTextExtractor.getTextFromPage(pdf, 1));
    }
}
