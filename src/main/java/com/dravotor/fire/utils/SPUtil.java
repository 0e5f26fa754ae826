package com.dravotor.fire.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps values in one SharedPreferences file of the app. The stored type follows the type of the
 * value (or of the default, when reading): Boolean or Long.
 */
public class SPUtil {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);
        }
        else
        {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean)
        {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getLong(key, (Long) defaultValue);
    }
}
