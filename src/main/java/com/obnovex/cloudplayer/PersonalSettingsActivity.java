/*
 * Settings screen with a close button and two rows, each opening AgreementWebviewActivity with a
 * page url and a title: one for the user agreement, one for the privacy policy. onCreate sets the
 * orientation and status bar before super.onCreate, then initUiView binds the views and attaches
 * the click listeners. The screen keeps no state of its own beyond the view references.
 */
package com.obnovex.cloudplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obnovex.cloudplayer.corelibrary.activity.AgreementWebviewActivity;
import com.obnovex.cloudplayer.corelibrary.utils.PublicPracticalMethodFromJAVA;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

public class PersonalSettingsActivity extends AppCompatActivity {
    private ImageView iv_close;//退出
    private ConstraintLayout userAgreement;//用户协议 cl_useragreement
    private ConstraintLayout privatepolocy;//隐私政策
    private ConstraintLayout tiltle;//标题容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Like the main screen, it fixes the orientation by device type before super.onCreate:
        // landscape on pads, portrait on phones.
        if (ScreenTools.getInstance().isPad(PersonalSettingsActivity.this)) {
            ScreenTools.getInstance().setLandscape(PersonalSettingsActivity.this);
        } else {
            ScreenTools.getInstance().setPortrait(PersonalSettingsActivity.this);
        }
        PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, false, true, Color.rgb(0xff, 0xff, 0xff));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalsettings);
        initUiView();
    }

    // 初始化界面控件
    protected void initUiView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        userAgreement = (ConstraintLayout) findViewById(R.id.cl_useragreement);
        privatepolocy = (ConstraintLayout) findViewById(R.id.cl_userprivacypolicy);
        tiltle = (ConstraintLayout) findViewById(R.id.cl_title);
        // Adds top padding equal to the notch height so the title row sits below the cutout under
        // the transparent status bar.
        tiltle.setPadding(0, ScreenTools.getNotchInScreenHeight(PersonalSettingsActivity.this), 0, 0);
        // Finishing returns to the screen that started this one.
        iv_close.setOnClickListener(view -> {
            finish();
        });

        // Both rows send the same two extra keys, "url" and "title", each filled from string
        // resources.
        userAgreement.setOnClickListener(view -> {
            Intent intent = new Intent(PersonalSettingsActivity.this, AgreementWebviewActivity.class);
            intent.putExtra("url", getString(R.string.protocol_useragreement_url));
            intent.putExtra("title", getString(R.string.useragreement));
            startActivity(intent);
        });

        privatepolocy.setOnClickListener(view -> {
            Intent intent = new Intent(PersonalSettingsActivity.this, AgreementWebviewActivity.class);
            intent.putExtra("url", getString(R.string.privacy_policy_url));
            intent.putExtra("title", getString(R.string.userprivacypolicy));
            startActivity(intent);
        });
    }
}
