/*
 * Demo entry screen that collects company, player, playlist or course, user id and nickname values
 * and passes them to TKCheckParamsActivity. A pair of tabs sets isVideoList, which decides both
 * which id field must be filled in and whether that id is sent as packageId or assetId. The
 * privacy checkbox (isAgree) must be ticked before the enter button does anything. A consent flag
 * saved from the first run decides whether the service agreement dialog comes before the update
 * check. The update check posts to a server, and a result of 0 opens a version dialog whose
 * confirm button either asks for storage permissions or starts the APK download.
 */
package com.obnovex.cloudplayer;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovex.cloudplayer.agreement.MySPUtilsUser;
import com.obnovex.cloudplayer.agreement.ServiceAgreementDialog;
import com.obnovex.cloudplayer.corelibrary.activity.AgreementWebviewActivity;
import com.obnovex.cloudplayer.corelibrary.activity.TKCheckParamsActivity;
import com.obnovex.cloudplayer.corelibrary.http.HttpUtils;
import com.obnovex.cloudplayer.corelibrary.utils.MultiLanguageUtil;
import com.obnovex.cloudplayer.corelibrary.utils.PublicPracticalMethodFromJAVA;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;
import com.obnovex.cloudplayer.update.PermissionsActivity;
import com.obnovex.cloudplayer.update.PermissionsChecker;
import com.obnovex.cloudplayer.update.StringUtils;
import com.obnovex.cloudplayer.update.SysVersionEntity;
import com.obnovex.cloudplayer.update.SysVersionUpdateDialog;
import com.obnovex.cloudplayer.update.TKExtManage;
import com.obnovex.cloudplayer.update.UpdateAppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The class implements both listener interfaces so it can receive the permission result callbacks
 * and the agreement dialog's consent callback.
 */
public class MainActivity extends AppCompatActivity  implements PermissionsActivity.PermissionsListener, ServiceAgreementDialog.ServiceAgreementDialogListener {


    /**
     * Bound in initView and read only when the enter button is clicked, so their text at that
     * moment is what gets sent.
     */
    private EditText userId, palyerId, companyId, palylistId, userName, videoCourseId;

    /**
     * Starts true, so until a tab is tapped the enter button checks palylistId and sends it as
     * packageId.
     */
    private boolean isVideoList = true;

    /**
     * Time of the last launch in milliseconds. It starts at 0, so the first click always clears
     * the 1000 ms gap.
     */
    long lastClick = 0;
    // 用户是否阅读并同意隐私政策
    private boolean isAgree = true;
    private LinearLayout protcalLl;
    private ImageView protcalSelect;
    private TextView protocolText;
    private ImageView setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is fixed before super.onCreate: landscape on pads, portrait on phones.
        if (ScreenTools.getInstance().isPad(MainActivity.this)) {
            ScreenTools.getInstance().setLandscape(MainActivity.this);
        } else {
            ScreenTools.getInstance().setPortrait(MainActivity.this);
        }
        // 屏幕尺寸类别
        Log.d("screen1", "" + (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
        // Phones get a transparent status bar with a white colour argument, and pads get a
        // fullscreen window. All window setup happens before setContentView.
        if (!ScreenTools.getInstance().isPad(MainActivity.this)) {
            PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, false, true, Color.rgb(0xff, 0xff, 0xff));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, false, true,Color.rgb(0xff,0xff,0xff));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initView();
    }

    private void initView() {
        MultiLanguageUtil.setConfiguration(this, "", "");
        TextView enterButton = (TextView) findViewById(R.id.enter);
        TextView videoList = (TextView) findViewById(R.id.video_list);
        TextView videoCourse = (TextView) findViewById(R.id.video_course);
        LinearLayout videoListLl = (LinearLayout) findViewById(R.id.videolist_ll);
        LinearLayout videoCourseLl = (LinearLayout) findViewById(R.id.videocourse_ll);
        palyerId = (EditText) findViewById(R.id.playerId);
        companyId = (EditText) findViewById(R.id.companyId);
        palylistId = (EditText) findViewById(R.id.palylistId);
        userId = (EditText) findViewById(R.id.userid);
        userName  = (EditText) findViewById(R.id.usernickname);
        videoCourseId  = (EditText) findViewById(R.id.videocourseid);
        protcalLl = (LinearLayout) findViewById(R.id.protcal_ll);
        protcalSelect = (ImageView) findViewById(R.id.protcal_img);
        protocolText = (TextView) findViewById(R.id.protcal);
        setting = (ImageView) findViewById(R.id.setting);
        // isAgree starts true, so the first tap shows the unselected icon and blocks entry. The
        // icon is chosen from the old value and then the flag is flipped, so the icon always
        // matches the new state.
        protcalLl.setOnClickListener(v -> {
            if (isAgree) {
                protcalSelect.setImageResource(R.drawable.ic_unselected);
            } else {
                protcalSelect.setImageResource(R.drawable.ic_selected);
            }
            isAgree = !isAgree;
        });
        // Opens the user agreement page with only the "url" extra. The settings screen also sends
        // a "title".
        protocolText.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, AgreementWebviewActivity.class);
            intent.putExtra("url", getString(R.string.protocol_useragreement_url));
            startActivity(intent);
        });
        setting.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, PersonalSettingsActivity.class);
            startActivity(intent);
        });
        // The selected tab becomes 20sp bold in the selected colour and the other becomes 16sp
        // normal. Only the matching input container stays visible.
        videoList.setOnClickListener(v -> {
            videoList.setTextSize(20);
            videoList.setTextColor(getResources().getColor(R.color.colorTitleselect));
            videoList.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            videoCourse.setTextSize(16);
            videoCourse.setTextColor(getResources().getColor(R.color.colorTitleUnselect));
            videoCourse.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            videoListLl.setVisibility(View.VISIBLE);
            videoCourseLl.setVisibility(View.GONE);
            isVideoList = true;
        });

        videoCourse.setOnClickListener(v -> {
            videoCourse.setTextSize(20);
            videoCourse.setTextColor(getResources().getColor(R.color.colorTitleselect));
            videoCourse.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            videoList.setTextSize(16);
            videoList.setTextColor(getResources().getColor(R.color.colorTitleUnselect));
            videoList.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            videoListLl.setVisibility(View.GONE);
            videoCourseLl.setVisibility(View.VISIBLE);
            isVideoList = false;
        });

        // The fields are prefilled so entry works without typing. The checks below only reject
        // empty text, so any non-empty value passes.
        companyId.setText("YOUR_COMPANY_ID");
        palyerId.setText("YOUR_PLAYER_ID");
        palylistId.setText("28");
        userName.setText("hello\uff0cyundianbo");
        userId.setText("123456");
        videoCourseId.setText("387702294111491914");

        // Checks run in order: agreement, company, player, the id for the current tab, user id,
        // then nickname. The first failure shows a toast and returns. A field holding only spaces
        // still passes, because the test is equals("").
        enterButton.setOnClickListener(v -> {
            if (!isAgree) {
                Toast.makeText(MainActivity.this, getResources().getText(R.string.protcaltips), Toast.LENGTH_SHORT).show();
                return;

            }
            if (companyId.getText().toString().equals("")) {
                Toast.makeText(MainActivity.this, getResources().getText(R.string.companyid_not_empty), Toast.LENGTH_SHORT).show();
                return;
            }

            if (palyerId.getText().toString().equals("")) {
                Toast.makeText(MainActivity.this, getResources().getText(R.string.playerid_not_empty), Toast.LENGTH_SHORT).show();
                return;

            }
            if (isVideoList) {
                if (palylistId.getText().toString().equals("")) {
                    Toast.makeText(MainActivity.this, getResources().getText(R.string.videolistid_not_empty), Toast.LENGTH_SHORT).show();
                    return;

                }
            } else {
                if (videoCourseId.getText().toString().equals("")) {
                    Toast.makeText(MainActivity.this, getResources().getText(R.string.videoid_not_empty), Toast.LENGTH_SHORT).show();
                    return;

                }
            }
            if (userId.getText().toString().equals("")) {
                Toast.makeText(MainActivity.this, getResources().getText(R.string.userid_not_empty), Toast.LENGTH_SHORT).show();
                return;

            }

            if (userName.getText().toString().equals("")) {
                Toast.makeText(MainActivity.this, getResources().getText(R.string.username_not_empty), Toast.LENGTH_SHORT).show();
                return;

            }

            // Silently ignores a click within 1000 ms of the last launch. For example, with
            // lastClick = 5000, a click at 5800 gives 800 and is dropped, while a click at 6001
            // goes through. A dropped click does not update lastClick, so it does not extend the
            // wait.
            if ((System.currentTimeMillis() - lastClick) <= 1000) {
                return;
            }
            // Both branches send the same extras except the id: the playlist tab sends packageId
            // and the course tab sends assetId.
            if (isVideoList) {
                Intent intent = new Intent(MainActivity.this, TKCheckParamsActivity.class);
                intent.putExtra("companyId", companyId.getText().toString());
                intent.putExtra("playerId", palyerId.getText().toString());
                intent.putExtra("packageId", palylistId.getText().toString());
                intent.putExtra("userId", userId.getText().toString());
                intent.putExtra("nickName", userName.getText().toString());
                startActivity(intent);
            } else {
                Intent intent = new Intent(MainActivity.this, TKCheckParamsActivity.class);
                intent.putExtra("companyId", companyId.getText().toString());
                intent.putExtra("playerId", palyerId.getText().toString());
                intent.putExtra("assetId", videoCourseId.getText().toString());

                intent.putExtra("userId", userId.getText().toString());
                intent.putExtra("nickName", userName.getText().toString());
                startActivity(intent);
            }

            // Recorded only after a launch has started, so failed checks never start the debounce
            // window.
            lastClick = System.currentTimeMillis();
        });
        // 首次安装是否同意后再发请求
        if (!MySPUtilsUser.getInstance().getUserPrivacyAgreementStatus()) {
            // On the first run the update check waits until the user agrees;
            // agreeServiceAgreementAndPrivacyPolicy then calls sysversion. Later runs check at
            // once.
            showServiceAgreementDialog();
        } else {
            sysversion();
        }
    }

    /**
     * Both permission callbacks are empty, so granting or denying in PermissionsActivity triggers
     * nothing further on this screen.
     */
    @Override
    public void allPermissionsGranted(int requestCode) {
    }

    @Override
    public void permissionsDenied(int requestCode) {
    }


    // 请求系统版本信息
    public void sysversion() {
        // Every request parameter is a fixed string; nothing here is read from the device.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("companydomain", "www");
        paramsMap.put("apptype", "3");
        paramsMap.put("type", "9");
        paramsMap.put("version", "2022011000");
        // Only result 0 leads to the update dialog. Other results and request failures are dropped
        // without any message.
        HttpUtils.doHttpReqeust("POST", "https://api.example/ClientAPI/getupdateinfo", paramsMap, SysVersionEntity.class, new HttpUtils.ObjectCallback<SysVersionEntity>() {
            @Override
            public void onSuccess(SysVersionEntity object) {
                if (object.getResult() == 0) {
                    updateAPP(object);
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {
            }
        });
    }

    /**
     * The dialog is built only when StringUtils.isBlank reports the entity as not blank.
     */
    public void updateAPP(SysVersionEntity object) {
        if (!StringUtils.isBlank(object)) {
            SysVersionUpdateDialog versionDialog = new SysVersionUpdateDialog(MainActivity.this);
            versionDialog.setInitDatas(object);
            versionDialog.confirmButton(v -> {
                // A new checker is created on each confirm tap, so permissions are checked again
                // on every press.
                PermissionsChecker mPermissionsChecker = new PermissionsChecker(MainActivity.this);
                // 缺少权限时, 进入权限配置页面
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // If either storage permission is missing, PermissionsActivity opens with request
                // code 1000 and four string resources, and the dialog stays open. Otherwise the
                // download starts and the dialog is closed.
                if (mPermissionsChecker.lacksPermissions(permissions)) {
                    PermissionsActivity.startActivityForResult(MainActivity.this, 1000, new int[]{R.string.quit, R.string.settings, com.obnovex.cloudplayer.corelibrary.R.string.help, com.obnovex.cloudplayer.corelibrary.R.string.string_help_text}, permissions, MainActivity.this, -99994);
                } else {
                    // initUtils must run before readyDownloadApk. The download receives the app
                    // name and a progress label that starts at "0%".
                    UpdateAppUtils.getInstance().initUtils(this, object);
                    UpdateAppUtils.getInstance().readyDownloadApk(getResources().getString(TKExtManage.getInstance().getAppNameRes(this)), getResources().getString(R.string.download_progress) + "0%");
                    versionDialog.dismissDialog();
                }
            });

            // Guards against calling show on a dialog that is already visible.
            if (!versionDialog.isShowing()) {
                versionDialog.show();
            }
        }
    }

    @Override
    public void agreeServiceAgreementAndPrivacyPolicy() {
        //记录用户同意的政策。
        MySPUtilsUser.getInstance().saveUserPrivacyAgreementStatus(true);
        // The flag is saved before the check starts, so the next launch skips the agreement dialog
        // and checks for updates right away.
        sysversion();
    }

    public void showServiceAgreementDialog() {
        // 适配pad
        int dialogWidth = 0;
        if (ScreenTools.getInstance().isPad(MainActivity.this)) {
            dialogWidth = getResources().getDimensionPixelSize(R.dimen.dimen_390x);
        } else {
            dialogWidth = getResources().getDimensionPixelSize(R.dimen.dimen_340x);
        }
        ServiceAgreementDialog serviceAgreementDialog = new ServiceAgreementDialog(MainActivity.this);
        serviceAgreementDialog.setDialogWidth(dialogWidth); //设置弹框大小
        // Registering this activity routes the user's consent to
        // agreeServiceAgreementAndPrivacyPolicy.
        serviceAgreementDialog.setServiceAgreementDialogListener(MainActivity.this);
        if (!serviceAgreementDialog.isShowing()) {
            serviceAgreementDialog.show();
        }
    }
}
