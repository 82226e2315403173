/*
 * Reuses ScanResult's screen, whose field starts with the "scanMessage" extra, so the user sees
 * the row's old text and edits it there. Only save is handled here, and every other menu item
 * falls through to the inherited handler.
 */
package com.zenmeria.qrcodescangenerator;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Edits a saved row's text: save changes the row with the "dateEdit" DateTime and the old text
 * instead of adding one. The rest of the menu is ActivityGen's.
 */
public class EditActivity extends ScanResult {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.save) {
            return super.onOptionsItemSelected(item);
        }
        String message = editMes.getText().toString();
        if (message.length() > 0) {
            DBHelper dbHelper = new DBHelper(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Message", message);
            // The row is found by its date and its old text together, and every row matching both
            // is rewritten. When none matches, nothing changes, yet the toast and the return to
            // SavedData still follow.
            db.update("tableQR", contentValues, "DateTime=? AND Message=?", new String[]{
                    getIntent().getStringExtra("dateEdit"), getIntent().getStringExtra("scanMessage")});
            db.close();
            Toast.makeText(this, R.string.item_saved, Toast.LENGTH_LONG).show();
            finish();
            startActivity(new Intent(this, SavedData.class));
        } else {
            Toast.makeText(this, R.string.item_entertext, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
