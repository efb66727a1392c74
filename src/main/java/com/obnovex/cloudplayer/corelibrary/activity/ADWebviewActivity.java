package com.obnovex.cloudplayer.corelibrary.activity;

import android.content.Intent;

/**
 * The tip/ad page. On leaving it hands back state 5, so a player that started it for a result
 * resumes a paused video (TKCloudPlayerActivity.onActivityResult).
 */
public class ADWebviewActivity extends AgreementWebviewActivity {

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra("state", 5));
        super.finish();
    }
}
