package com.obnovex.cloudplayer.corelibrary.activity;

import android.content.Intent;

/**
 * The tip/ad page. On leaving it hands back the player state it was given ("state"), so the player
 * that started it for a result resumes a video that was playing (TKCloudPlayerActivity.onActivityResult).
 */
public class ADWebviewActivity extends AgreementWebviewActivity {

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra("state", getIntent().getIntExtra("state", 0)));
        super.finish();
    }
}
