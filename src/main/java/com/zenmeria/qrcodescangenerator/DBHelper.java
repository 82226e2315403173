/*
 * Creates and opens the local SQLite database QRScanGen.db with one table of rows, each holding an
 * autoincrement id, a date-time text and a message text; the public column constants let other
 * classes build their queries.
 */
package com.zenmeria.qrcodescangenerator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String TABLE = "tableQR";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATE_TIME = "DateTime";
    public static final String COLUMN_MESSAGE = "Message";



    private static final String DATABASE_NAME = "QRScanGen.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context){
        super (context, DATABASE_NAME, null, DATABASE_VERSION); //note no cursor factory
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet.
        String DATABASE_CREATE = "create table " + TABLE +
                " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_DATE_TIME + " TEXT," +
                COLUMN_MESSAGE + " TEXT" + ");";

        db.execSQL(DATABASE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, losing all stored rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
