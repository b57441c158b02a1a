package com.obvalin.aic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 从包管理器读取本应用的版本和meta-data
 */
public class AppUtil
{
    /** 取不到时返回0 */
    public static int getVersionCode(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
    
    /** 取不到时返回null */
    public static String getVersionName(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }
    
    /** application下的meta-data，没有时返回null */
    public static String getMetaData(Context context, String name)
    {
        try
        {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
    
    private static PackageInfo getPackageInfo(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
