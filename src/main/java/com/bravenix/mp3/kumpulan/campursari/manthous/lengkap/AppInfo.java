/*
 * Static helpers for the app's display name: first resolve the label's string resource, then turn
 * that id into text.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.content.Context;

/**
 * The app's name, which the screens share when no track is playing.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /** The string resource of the app's label. */
    public static int getNameId(Context context) {
        int labelRes = context.getApplicationInfo().labelRes;
        // 0 means the manifest gives no label resource, and app_name is used then.
        return labelRes != 0 ? labelRes : R.string.app_name;
    }

    public static String getName(Context context, int nameId) {
        return context.getString(nameId);
    }
}
