/*
 * Stand-in for the Cocos engine's local storage: the game's key-value table in its SQLite file.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Cocos2dxLocalStorage {

    private static SQLiteDatabase database;

    public static boolean init(Context context) {
        try {
            database = context.openOrCreateDatabase("jsb.sqlite", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS data(key TEXT PRIMARY KEY, value TEXT)");
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
