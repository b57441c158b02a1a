// Stand-in for the cn.smssdk SDK: looks up the app's string resources by name.
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {
    /** The id of the string resource with this name, 0 if there is none. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
