package com.obnovex.cloudplayer.corelibrary.dlna;

import android.content.Context;

/**
 * Keeps the application context for the cast code.
 */
public class VApplication {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
