/*
 * Shows a scanned bar code with an editable info text and lets the user share, copy or save the
 * pair. onCreate takes the code from the scanMessageBarCode extra and searches tableQR for an
 * entry whose first line equals it, filling the info field from the rest of that entry. Entries
 * have the form code, newline, info, with the newline and info left out when info is empty; share,
 * copy and save build that same string, so a saved pair is found again the next time that code is
 * scanned. Saving is skipped when some entry already starts with the code, and the screen then
 * hands over to SavedData.
 */
package com.zenmeria.qrcodescangenerator;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BarCodeScanResult extends AppCompatActivity {
    /**
     * Bar code text; it becomes the first line of every entry built here and is the key stored
     * rows are matched by.
     */
    EditText editBarCode;
    /**
     * Free text stored on the lines after the code; it may be empty.
     */
    EditText editBarCodeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_scan_result);
        editBarCode = findViewById(R.id.editBarCode);
        editBarCodeInfo = findViewById(R.id.editBarCodeInfo);

        String text = getIntent().getStringExtra("scanMessageBarCode");
        // An empty code skips the lookup, leaving both fields as the layout defines them.
        if (text.length() > 0 ){
            editBarCode.setText(text);
            DBHelper dbHelper = new DBHelper(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor c = db.rawQuery("select * from tableQR ORDER BY DateTime ASC ", null);
            // The first line of a saved entry is the bar code itself
            while (c.moveToNext()) {
                String str = c.getString(c.getColumnIndex("Message"));
                String []lines = str.split("\n");
                String barCode=lines[0];
                // Rows are read oldest first, so the oldest entry with this code wins. The info
                // field gets the stored text after the code line. For example,
                // "4006381333931\nMilk 1L" shows "Milk 1L".
                if (barCode.equals(text)){
                    // Math.min covers an entry holding only the code with no newline: for
                    // "4006381333931" alone the start index 14 is clamped to 13, so the info field
                    // is set empty.
                    editBarCodeInfo.setText(str.substring(Math.min(str.length(), barCode.length() + 1)));
                    break;
                }
            }
            // The cursor and database are closed whether or not a match was found.
            c.close();
            db.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.rateit:
                Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenmeria.qrcodescangenerator"));
                startActivity(store);
                return true;
            case R.id.visit_site:
                String url = getString(R.string.item_urlsite);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            case R.id.item_menu_about: {
                final TextView message = new TextView(this);
                message.setText(R.string.urlEmail);
                message.setGravity(Gravity.CENTER);
                message.setMovementMethod(LinkMovementMethod.getInstance());
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .create();
                dialog.setTitle(R.string.app_name_ver);
                dialog.setView(message);
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog1, which) -> {
                    dialog1.dismiss();
                });
                dialog.show();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                // The positive button is only built once the dialog is shown, so it is fetched and
                // widened after show().
                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setLayoutParams(layoutParams);

                return true;
            }
            case R.id.share:
                String message1a = editBarCode.getText().toString();
                if (message1a.length() > 0) {
                    String message1b = editBarCodeInfo.getText().toString();
                    if (message1b.length() > 0){
                        // Info is appended on its own line only when present, so code "123" with
                        // info "x" shares "123\nx", and with no info shares just "123".
                        message1a = message1a + '\n' + message1b;
                    }
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, message1a);
                    share.setType("text/plain");
                    startActivity(share);
                } else {
                    Toast.makeText(this, R.string.item_entertext, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.copyCB:
                String message2a = editBarCode.getText().toString();
                if (message2a.length() > 0) {
                    String message2b = editBarCodeInfo.getText().toString();
                    if (message2b.length() > 0){
                        message2a = message2a + '\n' + message2b;
                    }
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    // The first argument is only the clip's label; the copied text is message2a.
                    ClipData clip = ClipData.newPlainText("text_to_be_copied", message2a);
                    clipboard.setPrimaryClip(clip);
                } else {
                    Toast.makeText(this, R.string.item_entertext, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.save:
                String message = editBarCode.getText().toString();
                if (message.length() > 0) {
                    DBHelper dbHelper = new DBHelper(this);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Duplicates are judged by the first line alone, so with "123\nold note"
                    // saved, saving code "123" with a new note inserts nothing and the stored note
                    // stays as it was.
                    Cursor c = db.rawQuery("select * from tableQR ORDER BY DateTime ASC ", null);
                    boolean isexists = false;
                    while (c.moveToNext()) {
                        String str = c.getString(c.getColumnIndex("Message"));
                        String []lines = str.split("\n");
                        String barCode=lines[0];
                        if (barCode.equals(message)) {
                            isexists = true;
                            break;
                        }
                    }
                    if (!isexists) {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String strDate = sdf.format(calendar.getTime());

                        // The info is joined only after the duplicate check, which compares the
                        // bare code.
                        String message1b = editBarCodeInfo.getText().toString();
                        if (message1b.length() > 0){
                            message = message + '\n' + message1b;
                        }

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("DateTime", strDate);
                        contentValues.put("Message", message);

                        db.insert("tableQR", null, contentValues);
                    }
                    c.close();
                    db.close();
                    // The toast tells whether a row was added or an entry for this code was
                    // already present.
                    if (!isexists) {
                        Toast.makeText(this, R.string.item_saved, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, R.string.item_alreadydb, Toast.LENGTH_LONG).show();
                    }
                    // The result screen is finished before SavedData opens, so Back from the list
                    // skips it; single-top reuses a SavedData already on top.
                    finish();
                    Intent saved = new Intent(this, SavedData.class);
                    saved.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(saved);
                    return true;
                }
                // An empty code field ends here without a toast or save, only consuming the menu
                // item.
                return true;
            case R.id.help:
                // Help opens directly here, with no interstitial step.
                Intent helpIntent = new Intent(this, HelpActivity.class);
                helpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(helpIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
