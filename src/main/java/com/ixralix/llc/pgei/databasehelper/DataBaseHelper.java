package com.ixralix.llc.pgei.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixralix.llc.pgei.model.NoticeModel;

import java.util.List;

/**
 * The app's SQLite store: the shortcut menu cache, the ids of pushed notices not read yet, and
 * the home strip's notices cached per user. Every value goes in as a parameter.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pgei.db";
    /**
     * Raising this runs onUpgrade, which drops all three tables. Every cached shortcut, unread
     * pushed notice and home notice is lost.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Columns: 0 id, 1 userID, 2 userType, 3 title, 4 image, 5 url.
     */
    private static final String TABLE_SHORTCUT = "shortcut";
    /**
     * Pushed notices not opened yet. Columns: 0 id, 1 noticeID, 2 title, 3 message.
     */
    private static final String TABLE_NEW_NOTICE = "newnotice";
    /**
     * Home strip cache. Columns 1..10 in NoticeModel's constructor order, then the owner.
     */
    private static final String TABLE_NOTICE = "notice";

    /**
     * This order is the cursor layout of getAllNotices: 0 row id, then 1..10. The owner columns
     * are not selected.
     */
    private static final String NOTICE_COLUMNS = "id, noticeID, title, notice, image, noticefor, noticetype, "
            + "branchname, startdate, insert_date, download";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SHORTCUT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, userID TEXT, "
                + "userType TEXT, title TEXT, image TEXT, url TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NEW_NOTICE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, noticeID TEXT, "
                + "title TEXT, message TEXT)");
        // Here noticeID is an INTEGER, while in newnotice it is TEXT and matched as a string.
        db.execSQL("CREATE TABLE " + TABLE_NOTICE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, noticeID INTEGER, "
                + "title TEXT, notice TEXT, image TEXT, noticefor TEXT, noticetype TEXT, branchname TEXT, "
                + "startdate TEXT, insert_date TEXT, download TEXT, userID INTEGER, userType TEXT, clientID INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHORTCUT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEW_NOTICE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTICE);
        onCreate(db);
    }

    //shortcut menu cache

    public boolean saveShortCutIcon(String userID, String userType, String title, String image, String url) {
        ContentValues values = new ContentValues();
        values.put("userID", userID);
        values.put("userType", userType);
        values.put("title", title);
        values.put("image", image);
        values.put("url", url);
        // insert returns -1 on failure. Nothing removes duplicates, so saving the same shortcut
        // twice keeps two rows.
        return getWritableDatabase().insert(TABLE_SHORTCUT, null, values) != -1;
    }

    /**
     * The user's cached shortcuts in the order saved: title, image and url in columns 3, 4, 5.
     */
    public Cursor getShortCutIcon(String userID, String userType) {
        // A null argument is looked up as "", which does not match a row saved with a null (SQL
        // NULL) value.
        return getReadableDatabase().rawQuery("SELECT id, userID, userType, title, image, url FROM " + TABLE_SHORTCUT
                + " WHERE userID = ? AND userType = ? ORDER BY id", new String[]{nn(userID), nn(userType)});
    }

    public void deleteShortCutIcon() {
        // Removes the shortcuts of every user, not just one.
        getWritableDatabase().delete(TABLE_SHORTCUT, null, null);
    }

    //pushed notices not read yet

    public boolean saveNotice(String id, String title, String message) {
        ContentValues values = new ContentValues();
        values.put("noticeID", id);
        values.put("title", title);
        values.put("message", message);
        // There is no check for an existing noticeID, so a second save adds a second row.
        // checkNotices and updateNotice serve that case.
        return getWritableDatabase().insert(TABLE_NEW_NOTICE, null, values) != -1;
    }

    public boolean updateNotice(String id, String title, String message) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        // False when no row has this id, in which case nothing is inserted.
        return getWritableDatabase().update(TABLE_NEW_NOTICE, values, "noticeID = ?", new String[]{nn(id)}) > 0;
    }

    /**
     * The rows stored for this notice id (count 0 when it is not stored).
     */
    public Cursor checkNotices(String id) {
        return getReadableDatabase().rawQuery("SELECT id, noticeID, title, message FROM " + TABLE_NEW_NOTICE
                + " WHERE noticeID = ?", new String[]{nn(id)});
    }

    /**
     * Every unread pushed notice: the notice id in column 1.
     */
    public Cursor getNotices() {
        return getReadableDatabase().rawQuery("SELECT id, noticeID, title, message FROM " + TABLE_NEW_NOTICE
                + " ORDER BY id", null);
    }

    public void deleteNotice(String id) {
        // Removes every row with this id, duplicates included.
        getWritableDatabase().delete(TABLE_NEW_NOTICE, "noticeID = ?", new String[]{nn(id)});
    }

    //home strip cache

    /**
     * The user's cached notices in the order saved: column 0 the row id, columns 1..10 noticeID
     * (integer), title, notice, image, noticefor, noticetype, branchname, startdate, insert_date,
     * download.
     */
    public Cursor getAllNotices(int userID, String userType, int clientID) {
        return getReadableDatabase().rawQuery("SELECT " + NOTICE_COLUMNS + " FROM " + TABLE_NOTICE
                        + " WHERE userID = ? AND userType = ? AND clientID = ? ORDER BY id",
                new String[]{String.valueOf(userID), nn(userType), String.valueOf(clientID)});
    }

    /**
     * Replaces the user's cached notices with these. Entries whose noticeID is not a number (such
     * as the "View All" tile) are left out.
     */
    public void saveAllNotices(int userID, String userType, int clientID, List<NoticeModel> notices) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts land together, and an exception leaves the old cache in
        // place. insert reports a failed row with -1 instead of throwing, so that row is just
        // missing.
        db.beginTransaction();
        try {
            db.delete(TABLE_NOTICE, "userID = ? AND userType = ? AND clientID = ?",
                    new String[]{String.valueOf(userID), nn(userType), String.valueOf(clientID)});
            for (NoticeModel notice : notices) {
                int noticeID;
                try {
                    // " 12 " parses to 12. "View All" throws NumberFormatException and a null
                    // noticeID throws NullPointerException; both are caught and the entry is
                    // skipped.
                    noticeID = Integer.parseInt(notice.noticeID.trim());
                } catch (Exception e) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("noticeID", noticeID);
                values.put("title", notice.title);
                values.put("notice", notice.notice);
                values.put("image", notice.image);
                values.put("noticefor", notice.noticefor);
                values.put("noticetype", notice.noticeType);
                values.put("branchname", notice.branchName);
                values.put("startdate", notice.startdate);
                values.put("insert_date", notice.insert_date);
                values.put("download", notice.download);
                // The owner comes from the arguments, never from the model, so getAllNotices finds
                // these rows under the same three values.
                values.put("userID", userID);
                values.put("userType", userType);
                values.put("clientID", clientID);
                db.insert(TABLE_NOTICE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String nn(String value) {
        return value == null ? "" : value;
    }
}
