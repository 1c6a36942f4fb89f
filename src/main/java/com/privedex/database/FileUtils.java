package com.privedex.database;

import android.content.Context;

public class FileUtils {

    // The stored panel wallpaper (its blurred copy when blur) as a base64 string, "" when none
    public static String readFromFile(Context context, boolean blur) {
        if (blur)
            return DatabaseManager.getInstance(context).getWallpaperBlur();
        return DatabaseManager.getInstance(context).getWallpaper();
    }
}
