package com.obnovex.cloudplayer.corelibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenTools {

    private static final ScreenTools instance = new ScreenTools();

    public static ScreenTools getInstance() {
        return instance;
    }

    // A pad has a smallest screen width of at least 600dp.
    public boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Height of the status bar (which holds the notch), or 0 when unknown.
    public static int getNotchInScreenHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // On a phone the width is the short side and the height the long side, in either orientation;
    // a pad gives the size of the current orientation.
    public static int getScreenWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return onPhone() ? Math.min(metrics.widthPixels, metrics.heightPixels) : metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return onPhone() ? Math.max(metrics.widthPixels, metrics.heightPixels) : metrics.heightPixels;
    }

    private static boolean onPhone() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }
}
