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
     * The application label's string resource, or app_name when the label is not a resource.
     */
    public int getAppNameRes(Context context) {
        int labelRes = context.getApplicationInfo().labelRes;
        return labelRes != 0 ? labelRes : R.string.app_name;
    }
}
