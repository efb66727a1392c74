/*
 * Application class that only runs TKBaseApplication's startup.
 */
package com.obnovex.cloudplayer;

import com.obnovex.cloudplayer.corelibrary.TKBaseApplication;

public class MyApplication extends TKBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
