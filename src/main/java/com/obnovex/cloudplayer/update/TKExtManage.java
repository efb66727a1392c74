package com.obnovex.cloudplayer.update;

import android.content.Context;

import com.obnovex.cloudplayer.R;

public class TKExtManage {

    private static TKExtManage instance;

    public static synchronized TKExtManage getInstance() {
        if (instance == null) {
            instance = new TKExtManage();
        }
        return instance;
    }

    /**
     * The string resource of the app's name (the manifest's label).
     */
    public int getAppNameRes(Context context) {
        return R.string.app_name;
    }
}
