/*
 * Stores notification messages in one SQLite table and reads them back newest first. onCreate
 * builds the table the first time the database is opened. Each call gets the database from the
 * helper. The read method returns a live Cursor, which the caller must close.
 */
package com.zenvolix.babaprayer.others;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class DBHelper extends SQLiteOpenHelper {

    public static final String NOTIFICATION_ID = "msg_id";
    public static final String NOTIFICATION_TITLE = "msg_title";
    public static final String NOTIFICATION_TYPE = "msg_type";
    public static final String NOTIFICATION_CONTENT = "msg_content";
    public static final String NOTIFICATION_TIMESTAMP = "msg_time";
    public static final String NOTIFICATION_TABLE = "notification_tab";

    /**
     * Every column except the autoincrement id is NOT NULL, so a null argument makes the row
     * insert fail.
     */
    private static final String NOTIFICATION_CREATE = "create table " + NOTIFICATION_TABLE + " ("
            + NOTIFICATION_ID + " integer primary key autoincrement, " + NOTIFICATION_TITLE
            + " text not null, " + NOTIFICATION_TYPE + " text not null, " + NOTIFICATION_CONTENT
            + " text not null, " + NOTIFICATION_TIMESTAMP + " text not null );";

    /**
     * Raising this on an existing install calls onUpgrade, not onCreate.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "baba_prayer";

    public DBHelper(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NOTIFICATION_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insertNotificationMsg(String messageType,String messageTitle,String messageContent,String date){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

            contentValues.put(NOTIFICATION_TYPE, messageType);
            contentValues.put(NOTIFICATION_TITLE, messageTitle);
            contentValues.put(NOTIFICATION_CONTENT, messageContent);
            contentValues.put(NOTIFICATION_TIMESTAMP, date);

        // A failed insert returns -1 instead of throwing, and this method does not pass that
        // result back.
        db.insert(NOTIFICATION_TABLE, null, contentValues);
    }

    public Cursor getAllNotification() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Autoincrement ids only grow, so descending id order puts the most recently inserted row
        // first.
        String query = "SELECT * FROM " + NOTIFICATION_TABLE + " ORDER BY " + NOTIFICATION_ID + " DESC";
        return db.rawQuery(query, null);
    }

    public void deleteAllNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row, but the autoincrement counter is not reset.
        db.delete(NOTIFICATION_TABLE, null, null);
    }
}
