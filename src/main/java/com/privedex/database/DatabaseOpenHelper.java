/*
 * Creates and versions the wallpaper database through SQLiteOpenHelper, which calls onCreate on
 * first open and onUpgrade when DB_VERSION rises.
 */
package com.privedex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {


    public DatabaseOpenHelper(Context context) {
        super(context, DatabaseConstant.DB_NAME, null, DatabaseConstant.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_data(_id INT, wallpaper TEXT, wallpaper_blur TEXT)");
    }

    /**
     * Drops the table, deleting the stored wallpapers, then recreates it empty, so initWallpaper
     * must run again before updates have a row to change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseConstant.TB_DATA);
        onCreate(db);

    }
}
