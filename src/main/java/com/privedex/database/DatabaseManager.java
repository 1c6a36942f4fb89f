/*
 * Stores two wallpaper strings, a plain one and a blurred one, in a single row of tbl_data
 * identified by a fixed id. initWallpaper must insert that row before the update methods have
 * anything to change. Without it, updates match no row and change nothing, and the getters return
 * an empty string. Reads open a readable database on each call, while writes keep the writable
 * handle in a field that CloseDB closes.
 */
package com.privedex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.util.Log;

public class DatabaseManager {

    /**
     * Every read and write targets this one row id.
     */
    private static final int DATA_ID = 123;
    private DatabaseOpenHelper databaseHelper;
    private SQLiteDatabase database;
    private static DatabaseManager instance;

    public static DatabaseManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new DatabaseManager(mContext);
        }
        return instance;
    }

    private DatabaseManager(Context mContext) {
        this.databaseHelper = new DatabaseOpenHelper(mContext);
    }

    /**
     * Seeds the row the other methods rely on, with both columns empty. The table has no key on
     * _id, so each call adds another row with id 123; update then changes all of them, and the
     * getters read the first.
     */
    public void initWallpaper() {
        this.database = this.databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.CL_ID, DATA_ID);
        cv.put(DatabaseConstant.CL_WALLPAPER, "");
        cv.put(DatabaseConstant.CL_WALLPAPER_BLUR, "");
        this.database.insertOrThrow(DatabaseConstant.TB_DATA, null, cv);
    }

    /**
     * Returns an empty string both when no row matches and when the stored value is empty.
     */
    public String getWallpaper() {
        Log.d("BACKGROUND", "Image get");
        SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + DatabaseConstant.TB_DATA +
                " WHERE " + DatabaseConstant.CL_ID + " =? ", new String[]{DATA_ID + ""});
        String wallpaper = "";
        // moveToFirst is false when the query finds no row; the cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            wallpaper = cursor.getString(cursor.getColumnIndex(DatabaseConstant.CL_WALLPAPER));
        } else
            Log.d("BACKGROUND", "Fail");
        cursor.close();
        return wallpaper;
    }

    public String getWallpaperBlur() {
        Log.d("BACKGROUND", "Image getblur");
        SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + DatabaseConstant.TB_DATA +
                " WHERE " + DatabaseConstant.CL_ID + " =? ", new String[]{DATA_ID + ""});
        String wallpaper = "";
        if (cursor.moveToFirst()) {
            wallpaper = cursor.getString(cursor.getColumnIndex(DatabaseConstant.CL_WALLPAPER_BLUR));
        } else
            Log.d("BACKGROUND", "Fail");
        cursor.close();
        return wallpaper;
    }

    /**
     * The image must be non-null, since its length is logged before the write. Only a read-only
     * database error is caught and logged; any other SQLite exception reaches the caller.
     */
    public void updateWallpaper(String image) {
        Log.d("BACKGROUND", "Image update " + image.length());
        this.database = this.databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.CL_WALLPAPER, image);
        try {
            this.database.update(DatabaseConstant.TB_DATA, cv, DatabaseConstant.CL_ID + " =?", new String[]{DATA_ID + ""});
            Log.d("BACKGROUND", "OK");
        } catch (SQLiteReadOnlyDatabaseException e) {
            Log.e("BACKGROUND", "Image " + e.toString());
        }
    }

    /**
     * Works like updateWallpaper but writes the blurred column, and does not read image before the
     * update.
     */
    public void updateWallpaperBlur(String image) {
        Log.d("BACKGROUND", "Image update blur");
        this.database = this.databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.CL_WALLPAPER_BLUR, image);
        try {
            this.database.update(DatabaseConstant.TB_DATA, cv, DatabaseConstant.CL_ID + " =?", new String[]{DATA_ID + ""});
            Log.d("BACKGROUND", "OK");
        } catch (SQLiteReadOnlyDatabaseException e) {
            Log.e("BACKGROUND", "Image blur " + e.toString());
        }
    }

    /**
     * Closes the handle kept from the last initWallpaper or update call; does nothing if none was
     * opened or it is already closed.
     */
    public void CloseDB() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }
}
