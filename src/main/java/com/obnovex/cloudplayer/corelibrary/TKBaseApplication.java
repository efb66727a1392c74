/*
 * Application entry point that stores itself in a static field, sets up the DLNA helper and the
 * Bugly crash reporter on creation, and wraps the base context in the app's chosen language before
 * any resources are resolved.
 */
package com.obnovex.cloudplayer.corelibrary;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.obnovex.cloudplayer.corelibrary.dlna.VApplication;
import com.obnovex.cloudplayer.corelibrary.utils.MultiLanguageUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class TKBaseApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so it stays null until the application object has been created.
     */
    public static TKBaseApplication myApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        VApplication.init( this );
        initBugly();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the context at attach time means every resource lookup made later already uses
        // the localized context.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(base));
    }

    public void initBugly(){
        // A stand-in server (tests) also receives the crash reports.
        String server = System.getProperty("cloudplayer.server");
        // An unset or empty property skips the override and leaves the reporter's own default
        // server in place.
        if (server != null && !server.isEmpty()) {
            CrashReport.setServerUrl(server);
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

}
