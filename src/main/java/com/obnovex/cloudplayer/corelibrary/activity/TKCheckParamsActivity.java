/*
 * Reads launch parameters from the intent and asks the server whether the player and the requested
 * package or asset are valid. On a zero result it forwards the parameters, plus the returned
 * player configuration, to either the list player or the courseware player. A package id takes
 * priority over an asset id. The activity finishes itself after every response, success or
 * failure, so it works as a short-lived gate screen.
 */
package com.obnovex.cloudplayer.corelibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.entity.CheckParamsEntity;
import com.obnovex.cloudplayer.corelibrary.http.HttpUtils;
import com.obnovex.cloudplayer.corelibrary.utils.MultiLanguageUtil;

import java.util.Locale;

public class TKCheckParamsActivity extends AppCompatActivity {

    /**
     * These are copied from the launching intent in initView and passed on unchanged to the next
     * screen, and any of them is null if its extra was absent.
     */
    private String companyId;
    private String playerId;
    private String packageId;
    private String userId;
    private String nickName;
    private String assetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tk_check);
        initView();
    }

    private void initView() {
        companyId = getIntent().getStringExtra("companyId");
        playerId = getIntent().getStringExtra("playerId");
        packageId = getIntent().getStringExtra("packageId");
        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickName");
        assetId = getIntent().getStringExtra("assetId");

        // A non-null, non-empty packageId selects the list check; otherwise the assetId is checked
        // instead.
        if (packageId != null && !packageId.equals("")){
            checkParams(packageId,playerId,true);
        }else {
            checkParams(assetId,playerId,false);
        }
    }

    private void checkParams(String dataId,String playerId,boolean isVideoList){
        String checkUrl;
        Locale locale = MultiLanguageUtil.getAppLocale(this);
        // Builds a tag such as en-US from the app locale; a locale with no country yields a
        // trailing hyphen, for example en-.
        String language = locale.getLanguage()+"-"+locale.getCountry();
        // The flag only chooses which query parameter carries dataId: asset_id for a single asset,
        // package_id for a list.
        if (!isVideoList){
            checkUrl = "https://vod-api.example/vod/clientapi/media/valid?player_id="+playerId+"&asset_id="+dataId;
        }else {
            checkUrl = "https://vod-api.example/vod/clientapi/media/valid?player_id="+playerId+"&package_id="+dataId;
        }

        HttpUtils.doHttpReqeust("GET", checkUrl, null, "v2",companyId,language, CheckParamsEntity.class,new HttpUtils.ObjectCallback<CheckParamsEntity>() {
            @Override
            public void onSuccess(CheckParamsEntity checkParamsEntity) {
                if (checkParamsEntity != null){
                    // Zero is the only result treated as valid; any other value shows the server's
                    // message as a toast and the screen still finishes.
                    if (checkParamsEntity.getResult() == 0){
                        Intent intent;
                        // isVideoList is the same flag used to build the URL, so the screen opened
                        // always matches the kind of id that was checked.
                        if (isVideoList){
                            intent = new Intent(TKCheckParamsActivity.this,TKCloudPlayerActivity.class);
                            intent.putExtra("companyId",companyId);
                            intent.putExtra("playerId",playerId);
                            intent.putExtra("packageId",packageId);
                            intent.putExtra("userId",userId);
                            intent.putExtra("nickName",nickName);
                            // getData() is used without a null check, so a zero result must come
                            // with a data object.
                            intent.putExtra("playerConfig",checkParamsEntity.getData().getPlayer());
                            startActivity(intent);
                        }else {
                            intent = new Intent(TKCheckParamsActivity.this,TKPlayerCoursewareActivity.class);
                            intent.putExtra("companyId",companyId);
                            intent.putExtra("playerId",playerId);
                            // The courseware screen receives assetId in place of packageId; the
                            // other extras are the same as in the list branch.
                            intent.putExtra("assetId",assetId);
                            intent.putExtra("userId",userId);
                            intent.putExtra("nickName",nickName);
                            intent.putExtra("playerConfig",checkParamsEntity.getData().getPlayer());
                            startActivity(intent);
                        }
                    }else {
                        Toast.makeText(TKCheckParamsActivity.this,checkParamsEntity.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }

                // This also runs when the parsed body is null, which closes the screen without
                // showing anything.
                finish();
            }

            @Override
            public void onFaileure(int responseCode, Exception e) {
                // A failed request also closes the screen and shows no message to the user.
                finish();
            }
        });
    }
}
