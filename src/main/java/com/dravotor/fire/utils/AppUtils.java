package com.dravotor.fire.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    // The app's own version code, as the PackageManager reports it for this package.
    public static long getAppVersionCode(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
