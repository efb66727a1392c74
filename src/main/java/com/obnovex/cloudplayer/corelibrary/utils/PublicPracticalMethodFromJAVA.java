/*
 * Styles an activity's status bar through one shared instance: its color or transparency, and
 * whether its icons are dark. The method reads the decor view's current system UI flags, sets or
 * clears only the layout-fullscreen, layout-stable and light-status-bar bits, and writes the
 * result back, so other bits keep their values.
 */
package com.obnovex.cloudplayer.corelibrary.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class PublicPracticalMethodFromJAVA {

    private static final PublicPracticalMethodFromJAVA instance = new PublicPracticalMethodFromJAVA();

    public static PublicPracticalMethodFromJAVA getInstance() {
        return instance;
    }

    /**
     * isTransparent: the content is laid out under a transparent status bar, otherwise the bar
     * gets color. isDarkIcons: dark status bar icons (for a light bar).
     */
    public void transparentStatusBar(Activity activity, boolean isTransparent, boolean isDarkIcons, int color) {
        Window window = activity.getWindow();
        // A translucent status bar would draw its own tint over any color set below, and the
        // window must draw the system bar backgrounds for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isTransparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Only the fullscreen layout bit is cleared here; layout-stable keeps whatever value
            // it had before.
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(color);
        }
        if (isDarkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
