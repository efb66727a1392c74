package com.obnovex.cloudplayer.agreement;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnovex.cloudplayer.corelibrary.TKBaseApplication;

/**
 * Keeps the user's privacy-consent flag in the application's SharedPreferences.
 */
public class MySPUtilsUser {

    private static final String SP_NAME = "user";
    private static final String KEY_PRIVACY_AGREEMENT = "privacy_agreement";
    private static MySPUtilsUser instance;

    public static synchronized MySPUtilsUser getInstance() {
        if (instance == null) {
            instance = new MySPUtilsUser();
        }
        return instance;
    }

    // Looked up on each call, so it always belongs to the current application.
    private SharedPreferences getSp() {
        return TKBaseApplication.myApplication.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean getUserPrivacyAgreementStatus() {
        return getSp().getBoolean(KEY_PRIVACY_AGREEMENT, false);
    }

    public void saveUserPrivacyAgreementStatus(boolean agree) {
        getSp().edit().putBoolean(KEY_PRIVACY_AGREEMENT, agree).apply();
    }
}
