/*
 * Hosts a video-package player screen. It reads the company, package, user, nickname and player
 * config from the launching intent, applies the config's language, inflates one layout and runs
 * initView, initData and initListener in that order. initData loads the user's last watch position
 * and then the package's video list, selecting the resumed video or the first one. When the list
 * fragment delivers media info, the player is set up and subtitles, ads, points, questions and
 * danmaku are fetched. Playback callbacks report play logs and progress; DLNA casting,
 * picture-in-picture and auto-rotate following run through ControlManager, EventBus events, a
 * broadcast receiver and a settings observer.
 */
package com.obnovex.cloudplayer.corelibrary.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKUtils;
import com.obnovex.cloudplayer.corelibrary.TKVd;
import com.obnovex.cloudplayer.corelibrary.TKVdStd;
import com.obnovex.cloudplayer.corelibrary.adapter.CommonFragmentPagerAdapter;
import com.obnovex.cloudplayer.corelibrary.adapter.VideoListAdapter;
import com.obnovex.cloudplayer.corelibrary.dlna.callback.ControlCallback;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.AVTransportInfo;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.RemoteItem;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.RenderingControlInfo;
import com.obnovex.cloudplayer.corelibrary.dlna.event.ControlEvent;
import com.obnovex.cloudplayer.corelibrary.dlna.event.DeviceEvent;
import com.obnovex.cloudplayer.corelibrary.dlna.manager.ClingManager;
import com.obnovex.cloudplayer.corelibrary.dlna.manager.ControlManager;
import com.obnovex.cloudplayer.corelibrary.dlna.utils.VMDate;
import com.obnovex.cloudplayer.corelibrary.entity.ADEntity;
import com.obnovex.cloudplayer.corelibrary.entity.PlayerConfigEntity;
import com.obnovex.cloudplayer.corelibrary.entity.ReportLogEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoDanmuEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoInfoEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoListEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoPointEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoProcessEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoQuestionEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoSubtitlesEntity;
import com.obnovex.cloudplayer.corelibrary.fragment.VideoDanmuSettingDialog;
import com.obnovex.cloudplayer.corelibrary.fragment.VideoDlnaDialogFragment;
import com.obnovex.cloudplayer.corelibrary.fragment.VideoIntroFragment;
import com.obnovex.cloudplayer.corelibrary.fragment.VideoListFragment;
import com.obnovex.cloudplayer.corelibrary.fragment.VideoRightDialogFragment;
import com.obnovex.cloudplayer.corelibrary.http.HttpUtils;
import com.obnovex.cloudplayer.corelibrary.srt.SubtitleInfo;
import com.obnovex.cloudplayer.corelibrary.utils.MultiLanguageUtil;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;
import com.obnovex.cloudplayer.corelibrary.weiget.SoftKeyboardInputDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.fourthline.cling.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the player's VideoListener and the list adapter's ClickListener. Playback, list,
 * danmaku, screenshot, casting and picture-in-picture callbacks all land here and share the fields
 * below.
 */
public class TKCloudPlayerActivity extends AppCompatActivity  implements TKVdStd.VideoListener,VideoListAdapter.ClickListener {

    /**
     * Found in initView. Many callbacks use it without a null check, so they rely on the layout
     * having been inflated first.
     */
    public TKVdStd tkvdStd;
    /**
     * A new dialog is built on each videoListClick(true); videoListClick(false) dismisses the
     * current one.
     */
    VideoRightDialogFragment frgDialog;
    VideoListFragment videoListFrg;
    VideoIntroFragment videoIntroFrg;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private VideoDlnaDialogFragment dlnaFrg;
    /**
     * These ids are read once in onCreate from intent extras, then built into request URLs and
     * parameters and passed to every HttpUtils call and report.
     */
    private String companyId;
    private String packageId;
    private String userId;
    private String playerId;
    /**
     * Both are epoch seconds (currentTimeMillis / 1000). startTime is set when media is set up or
     * a new item is chosen. endTime is stamped on pause, destroy or a list click. Their difference
     * is reported as realPlayTime; for example, a start of 1000 and an end of 1090 gives "90".
     */
    long startTime;
    long endTime;
    /**
     * Filled by getVideoList. It stays null until that request succeeds, and while it is null
     * videoListClick only dismisses.
     */
    List<VideoEntity> videoListInfo;
    /**
     * When set, play() casts this local item; otherwise it casts ClingManager's remote item.
     */
    public  Item localItem;
    public RemoteItem remoteItem;

    /**
     * Request codes keep PendingIntents with different extras distinct. startFloatWindow uses only
     * the PAUSE pair.
     */
    private static final int REQUEST_PLAY = 1;
    private static final int REQUEST_PAUSE = 2;
    private static final int REQUEST_REPLAY = 3;
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;
    private static final int CONTROL_TYPE_REPLAY = 3;
    private static final int CONTROL_TYPE_BACK = 4;
    private static final int CONTROL_TYPE_FORWARD = 5;

    /**
     * The PendingIntent in updatePictureInPictureActions and the receiver's IntentFilter must use
     * the same action string, or picture-in-picture buttons reach nothing.
     */
    private static final String ACTION_MEDIA_CONTROL = "media_control";
    private static final String EXTRA_CONTROL_TYPE = "control_type";

    /**
     * Set by getVideoProcess only when the saved endTime is nonzero. It is cleared the first time
     * media info for the same asset arrives, so the resume position is applied to one playback
     * only.
     */
    private VideoProcessEntity.VideoHistory videoHistory;
    private String nickName;
    private LinearLayout danmuLl;
    private TextView danmuSend;
    private ImageView danmuSwitch;
    /**
     * The resume position in seconds, used by fillDanmuData to seek the danmaku to the matching
     * time. 0 means no pending seek.
     */
    private long videoDanmuHistory = 0;
    /**
     * Reset at the start of every getVideoList call, and set when the history asset is found in
     * the new list.
     */
    boolean isMatch = false;

    /**
     * Created with the activity on the main thread, so the runnables posted to it run on the UI
     * thread. fillDanmuData clears its queue before each use.
     */
    private Handler handler = new Handler();
    /**
     * Default language pair. The config's lang overwrites it, and onConfigurationChanged and
     * dlnaClick reapply it.
     */
    String language = "zh";
    String country = "CN";

    private boolean isDanmuSettingOpen = false;
    long lastClick = 0;
    Boolean first = true;

    /**
     * Wraps the base context through MultiLanguageUtil before any resources are loaded, so the
     * activity's resources come from the context it returns.
     */
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(context));
    }
    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    /**
     * The window flags are set before super.onCreate. Pads are forced to landscape; phones follow
     * the sensor when system auto-rotate is on and are locked to portrait otherwise. The layout
     * itself is inflated inside setPlayerConfig, not here.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets content lay out behind the status bar while keeping the layout insets stable. The
        // status bar color is then set to the indicator color.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorIndicator));

        super.onCreate(savedInstanceState);
        // The observer is only created here; onResume registers it and onDestroy unregisters it.
        mRotationObserver = new RotationObserver(new Handler());
        if (ScreenTools.getInstance().isPad(this)){
            ScreenTools.getInstance().setLandscape(this);
        }else {
            if (isAutoRotateOn()){
                TKUtils.setRequestedOrientation(this,ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }else {
                ScreenTools.getInstance().setPortrait(this);
            }
        }

        companyId = getIntent().getStringExtra("companyId");
        playerId = getIntent().getStringExtra("playerId");
        packageId = getIntent().getStringExtra("packageId");
        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickName");
        // The config may be absent. setPlayerConfig handles null by storing null data and keeping
        // the default language.
        PlayerConfigEntity.PlayerConfig playerConfig = (PlayerConfigEntity.PlayerConfig) getIntent()
                .getSerializableExtra("playerConfig");
        this.playerConfig = playerConfig;
        setPlayerConfig(playerConfig);

    }

    /**
     * Must run after initView, because videoListFrg is created there. It starts the Cling service,
     * which onDestroy stops, and routes the list fragment's media results into the player.
     */
    private void initListener() {
        ClingManager.getInstance().startClingService();
        videoListFrg.setOnMediaInfoListener(new VideoListFragment.OnMediaInfoListener() {
            @Override
            public void onSuccess(VideoInfoEntity fileEntity, boolean autoPlay) {
                if (fileEntity != null && fileEntity.getData() != null) {

                    if (fileEntity != null && fileEntity.getData() != null && fileEntity.getData().getId() != null){
                        // The history applies only to the same asset with a nonzero endTime. For
                        // example, a history for asset A at 95 seconds sets a historyPosition of
                        // 95 on A's data and a danmaku seek of 95. videoHistory is then nulled, so
                        // later selections of A start normally.
                        if (videoHistory != null && videoHistory.getEndTime() != 0 && videoHistory.getAssestId() != null && videoHistory.getAssestId().equals(fileEntity.getData().getAssetId())) {
                            fileEntity.getData().setHistoryPosition(videoHistory.getEndTime());
                            videoDanmuHistory = videoHistory.getEndTime();
                            videoHistory = null;
                        }

                        // autoPlay is true when the list or a resumed pick asked for media, and
                        // false after a manual click in onClick. The listener is re-attached on
                        // every setup.
                        tkvdStd.setUp(fileEntity.getData(), autoPlay);
                        tkvdStd.setVideoListener(TKCloudPlayerActivity.this);
                        // Marks the start of the play segment that the next pause, click or
                        // destroy will report.
                        startTime = System.currentTimeMillis() / 1000;

                        // These requests run in parallel and are keyed by the video id. Each
                        // callback updates the player on its own, so they may finish in any order.
                        getVideoSubtiltesUrl(fileEntity.getData().getId());
                        getMediaADInfo(fileEntity.getData().getId());
                        getVideoPointInfo(fileEntity.getData().getId());
                        getVideoQuestionInfo(fileEntity.getData().getId());
                        // Danmaku is fetched only when the config enables it. setPlayerConfig
                        // derives this flag from openBarrage == 1; without a config there is none.
                        if (config.getData() != null && config.getData().isShowDanmu()){
                            getVideoDanmu(fileEntity.getData().getId());
                        }
                        // Kept for danmaku posting in showInputsoft and addVideoDanmu, which run
                        // later without access to fileEntity.
                        assetId = fileEntity.getData().getAssetId();
                        videoId = fileEntity.getData().getId();
                    }

                }
            }
        });

        // List item clicks arrive in onClick below.
        videoListFrg.setVideoClick(TKCloudPlayerActivity.this);

    }

    /**
     * Builds the player and the intro/list fragments. Pads place both fragments in fixed
     * containers. Phones use a two-tab pager and a danmaku bar that mirrors the player's own
     * danmaku controls. On phones the player is also given a 16:9 ratio.
     */
    private void initView() {
        tkvdStd = findViewById(R.id.videoPlayer);
        if (!ScreenTools.getInstance().isPad(this)){
            tkvdStd.widthRatio = 16;
            tkvdStd.heightRatio = 9;
        }

        videoIntroFrg = VideoIntroFragment.newInstance();

        if (ScreenTools.getInstance().isPad(this)) {
            // The third argument is true on pads and false on phones.
            videoListFrg = VideoListFragment.newInstance("", "", true);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (videoIntroFrg != null) {
                fragmentTransaction.add(R.id.introduce_container, videoIntroFrg);
            }
            if (videoListFrg != null) {
                fragmentTransaction.add(R.id.left_container, videoListFrg);
            }
            // Runs the transaction at once, so both fragments are attached before initData and
            // initListener use videoListFrg. It also does not throw if state has already been
            // saved.
            fragmentTransaction.commitNowAllowingStateLoss();
        } else {

            videoListFrg = VideoListFragment.newInstance("", "", false);
            tabLayout = findViewById(R.id.tp_tabLayout);
            viewPager = findViewById(R.id.content_viewPager);
            CommonFragmentPagerAdapter fragmentPagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager());

            // The tabs are added in the same order as the pages, intro then list, so tab index and
            // page index match.
            initTabLayout();
            fragmentPagerAdapter.addFragment(videoIntroFrg);
            fragmentPagerAdapter.addFragment(videoListFrg);

            viewPager.setAdapter(fragmentPagerAdapter);
            viewPager.setCurrentItem(0);
            // With two pages, this keeps both fragments alive rather than destroying whichever one
            // is off screen.
            viewPager.setOffscreenPageLimit(2);
            // These two listeners link both directions: swiping moves the tab indicator, and
            // tapping a tab moves the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));


            danmuSwitch = findViewById(R.id.danmu_swtich2);
            danmuLl = findViewById(R.id.danmu_Ll);
            danmuSend = findViewById(R.id.danmu_send2);
            // Reads isDanmuOpen before forwarding the click to the player's own switch. So when
            // danmaku is open now, the icon switches to closed and the send button is hidden,
            // which is the state after the toggle.
            danmuSwitch.setOnClickListener(v -> {
                if (tkvdStd.isDanmuOpen){
                    danmuSwitch.setImageResource(R.drawable.icon_barrage_close_gray);
                    danmuSend.setVisibility(View.GONE);
                }else {
                    danmuSwitch.setImageResource(R.drawable.icon_barrage_open);
                    danmuSend.setVisibility(View.VISIBLE);
                }
                if (tkvdStd != null && tkvdStd.danmuSwitch != null)
                tkvdStd.danmuSwitch.performClick();
            });

            // The send button only forwards to the player's send button, which ends up in
            // VideoDanmuSendClick.
            danmuSend.setOnClickListener(v -> {
                if (tkvdStd != null && tkvdStd.danmuSend != null)
                    tkvdStd.danmuSend.performClick();
            });

            // config's data is set before setContentView in setPlayerConfig, so it is known here.
            // When danmaku is disabled the bar is hidden and the tabs are switched to fixed mode.
            if (config != null && config.getData() != null && !config.getData().isShowDanmu()){
                if (danmuLl != null)
                    danmuLl.setVisibility(View.GONE);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

        }
        // Used as the focus target and the layout-change source for the danmaku input dialog.
        root = findViewById(R.id.llroot);
    }

    /**
     * Needs tkvdStd from initView. It puts the nickname into the config before handing the config
     * to the player, then starts the history request, which in turn loads the video list.
     */
    private void initData() {
        if (config  != null && config.getData() != null){
            config.getData().setUserNickName(nickName);
            tkvdStd.setPlayerConfig(config.getData());
        }
        getVideoProcess();
    }

    private void initTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.scheduleIntro)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.scheduleList)));
        tabLayout.setTabRippleColor(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.transparent)));
    }

    /**
     * Starts as an empty entity with no data. setPlayerConfig fills its data, and getPlayerConfig
     * can replace the whole entity with the response, even a null one. That is why most readers
     * check config and getData() first.
     */
    PlayerConfigEntity config = new PlayerConfigEntity();
    /**
     * Fetches the player settings by playerId. "zh-CN" splits into zh and CN, "es" maps to en and
     * US, and any other code keeps the current pair. The success-with-lang, success-without-lang
     * and failure paths each inflate the layout and run the init chain once.
     */
    private void getPlayerConfig(String company_id,String playerId) {

        final String url = "https://api.vod-service.example/vod/clientapi/player/setting?" +
                "playerId=" + playerId;
        Map<String, Object> initParam = new HashMap<>();
        HttpUtils.doHttpReqeust("GET", url, null, "v2", companyId, PlayerConfigEntity.class, new HttpUtils.ObjectCallback<PlayerConfigEntity>() {
            @Override
            public void onSuccess(PlayerConfigEntity entity) {

                // Only a response carrying a lang is treated as a usable config here. In the else
                // branch, config is still replaced by whatever entity arrived.
                if (entity != null && entity.getData() != null && entity.getData().getLang() != null){
                    config = entity;
                    if (entity.getData().getLang().equals("zh-CN")){
                        // For example, "zh-CN".split("-") gives ["zh", "CN"], a length of 2.
                        String[] strings = entity.getData().getLang().split("-");
                        if (strings.length == 2){
                            language = strings[0];
                            country = strings[1];
                            MultiLanguageUtil.setConfiguration(TKCloudPlayerActivity.this,strings[0], strings[1]);
                        }

                    }else if (entity.getData().getLang().equals("es")){
                        language = "en";
                        country = "US";
                        MultiLanguageUtil.setConfiguration(TKCloudPlayerActivity.this,language, country);
                    }
                    // Applied after the branches so that every path, including unrecognized codes,
                    // ends with the current pair set.
                    MultiLanguageUtil.setConfiguration(TKCloudPlayerActivity.this, language, country);
                    setContentView(R.layout.activity_tk_cloud_player);
                    initView();
                    initData();
                    initListener();
                }else {
                    MultiLanguageUtil.setConfiguration(TKCloudPlayerActivity.this, language, country);
                    config = entity;
                    setContentView(R.layout.activity_tk_cloud_player);
                    initView();
                    initData();
                    initListener();
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {
                setContentView(R.layout.activity_tk_cloud_player);
                initView();
                initData();
                initListener();
            }
        });
    }

    /**
     * Holds the config passed in by the intent. Its data is also stored in config by
     * setPlayerConfig.
     */
    PlayerConfigEntity.PlayerConfig playerConfig;
    /**
     * Does the same language mapping as getPlayerConfig, but for the intent's config, and then
     * runs setContentView and the init chain. showDanmu is derived only when lang is present:
     * openBarrage 1 gives true, and any other value, such as 0 or 2, gives false. The config is
     * stored in config before inflation so initView can read it.
     */
    private void setPlayerConfig(PlayerConfigEntity.PlayerConfig playerConfig){
        if (playerConfig != null && playerConfig.getLang() != null){
            playerConfig.setShowDanmu(playerConfig.getOpenBarrage() == 1);
            config.setData(playerConfig);
            if (playerConfig.getLang().equals("zh-CN")){
                String[] strings = playerConfig.getLang().split("-");
                if (strings.length == 2){
                    language = strings[0];
                    country = strings[1];
                    MultiLanguageUtil.setConfiguration(this,strings[0], strings[1]);
                }

            }else if (playerConfig.getLang().equals("es")){
                language = "en";
                country = "US";
                MultiLanguageUtil.setConfiguration(this, "en", "US");
            }
            MultiLanguageUtil.setConfiguration(this, language, country);
            setContentView(R.layout.activity_tk_cloud_player);
            initView();
            initData();
            initListener();
        }else {
            MultiLanguageUtil.setConfiguration(this, language, country);
            config.setData(playerConfig);
            setContentView(R.layout.activity_tk_cloud_player);
            initView();
            initData();
            initListener();
        }
    }

    /**
     * Loads the package's videos and picks one. The history asset is chosen if it is in the list;
     * otherwise the first item is chosen. For example, with history for B and the list [A, B, C],
     * index 1 is chosen. An empty list selects nothing. Afterwards the intro is refreshed when the
     * package has both a title and a description.
     */
    private void getVideoList(String company_id, String packageId) {
        isMatch = false;
        final String url = "https://api.vod-service.example/vod/clientapi/video/package/" + packageId +
                "?company_id="+company_id;

        HttpUtils.doHttpReqeust("GET", url, null, "v2", VideoListEntity.class, new HttpUtils.ObjectCallback<VideoListEntity>() {
            @Override
            public void onSuccess(VideoListEntity entity) {
                if (entity != null && entity.getData() != null) {
                    Log.e("getPlayerConfig", "onSuccess:VideoListEntity "+entity.toString() );
                    videoListInfo = entity.getData().getVideoList();
                    if (videoListInfo != null) {
                        if (videoListInfo.size() <= 0) {

                        } else {
                            if (videoHistory != null && videoHistory.getEndTime() != 0 && videoHistory.getAssestId() != null) {
                                for (int i = 0; i < videoListInfo.size(); i++){
                                    if (videoHistory.getAssestId().equals(videoListInfo.get(i).getAssetId())){
                                        isMatch = true;
                                        videoListInfo.get(i).setSelect(true);
                                        if (videoListFrg != null) {
                                            // The list is refreshed first so the selection is
                                            // visible. getMediaInfo's result then comes back
                                            // through the listener set in initListener, which sets
                                            // up the player with autoPlay true.
                                            videoListFrg.reFresh(videoListInfo);
                                            videoListFrg.getMediaInfo(company_id, videoListInfo.get(i).getAssetId(), true);
                                        }
                                        // Only the first matching entry is selected, even if the
                                        // asset appears again later.
                                        break;
                                    }
                                }
                                // When the history asset is not in this list, the first video is
                                // used and videoHistory stays set, since no media result will
                                // match it.
                                if (!isMatch){
                                    if (videoListFrg != null) {
                                        videoListInfo.get(0).setSelect(true);
                                        videoListFrg.reFresh(videoListInfo);
                                        videoListFrg.getMediaInfo(company_id, videoListInfo.get(0).getAssetId(), true);
                                    }
                                }
                            } else {
                                videoListInfo.get(0).setSelect(true);
                                if (videoListFrg != null) {
                                    videoListFrg.reFresh(videoListInfo);
                                    videoListFrg.getMediaInfo(company_id, videoListInfo.get(0).getAssetId(), true);
                                }
                            }
                        }
                    }
                }

                // Runs whether or not a video was selected, so the package intro shows even for an
                // empty list.
                if (entity.getData() != null && entity.getData().getPackageBean() != null && videoIntroFrg != null) {
                    if (entity.getData().getPackageBean().getTitle() != null && entity.getData().getPackageBean().getDescribe() != null) {
                        videoIntroFrg.reFresh(entity.getData().getPackageBean().getTitle(), entity.getData().getPackageBean().getDescribe());
                    }
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {

            }
        });

    }


    /**
     * Fire-and-forget play-log post with empty callbacks. latestTime and playTime are divided by
     * 1000 with integer division; for example, 95500 becomes "95".
     */
    public void reportPlayLog(String startTime, String endTime, String consumeTime, long latestTime,
                              long playTime, String companyId, String assestId,String userId ,String type,String osType,String browser,
                              String packageName, String userName) {
        Map param = new HashMap();
        param.put("startTime",startTime);
        param.put("endTime",endTime);
        param.put("realPlayTime",consumeTime);
        param.put("visitDuration",""+latestTime / 1000);
        param.put("totalDuration",""+playTime / 1000);
        param.put("companyId",companyId);
        param.put("assestId",assestId);

        param.put("userId",userId);
        param.put("deviceType",type);
        param.put("osType",osType);
        param.put("browser",browser);
        param.put("videoTitle",packageName);
        param.put("userName",userName);

        HttpUtils.doHttpReqeust("POST", "https://api.vod-service.example/vod/clientapi/PlayLog/report",
                param, "v2", companyId,ReportLogEntity.class, new HttpUtils.ObjectCallback<ReportLogEntity>() {
                    @Override
                    public void onSuccess(ReportLogEntity entity) {

                    }

                    @Override
                    public void onFaileure(int errorCode, Exception e) {

                    }
                });

    }


    /**
     * When the list is loaded, a fresh dialog is shown on every click. Its media listener only
     * sets up the player and startTime. It does not refetch subtitles, ads, points, questions or
     * danmaku, and it does not update assetId or videoId.
     */
    @Override
    public void videoListClick(boolean isClick) {
        if (videoListInfo != null && isClick){
            frgDialog =  VideoRightDialogFragment.newInstance(videoListInfo);
            frgDialog.show(getSupportFragmentManager(),"");
            frgDialog.setOnMediaInfoListener(new VideoListFragment.OnMediaInfoListener() {
                @Override
                public void onSuccess(VideoInfoEntity fileEntity, boolean autoPlay) {
                    startTime = System.currentTimeMillis() / 1000;
                    tkvdStd.setUp(fileEntity.getData(), autoPlay);
                    tkvdStd.setVideoListener(TKCloudPlayerActivity.this);
                }
            });
            frgDialog.setVideoClick(TKCloudPlayerActivity.this);
        }else {
            if (frgDialog != null){
                frgDialog.dismiss();
            }
        }
    }

    /**
     * Reports from the segment start to now. startTime is not reset here, so a later pause reports
     * again from the same start. The constants "4" and "android" go into deviceType and browser,
     * and osType is the Android release string.
     */
    @Override
    public void VideoPause(VideoInfoEntity.VideoData videoData) {
        endTime = System.currentTimeMillis() / 1000;
        Log.e("getPlayerConfig", "onPause: ") ;
        if (startTime != 0 && endTime != 0){
            reportPlayLog(""+startTime ,
                    ""+endTime ,
                    ""+(endTime-startTime),
                    videoData.getCurrentPosition(),
                    videoData.getTotalDuration(),
                    companyId,
                    videoData.getAssetId(),
                    userId,
                    "4",
                    Build.VERSION.RELEASE,
                    "android",
                    videoData.getVideoTitle(),
                    nickName);
        }

    }

    @Override
    public void VideoReSet(VideoInfoEntity.VideoData videoData) {

        Log.e("getPlayerConfig", "VideoReSet: ");
    }

    /**
     * Only turns off pop1's full view when pop1 is showing; otherwise back clicks do nothing here.
     */
    @Override
    public void VideoBackClick() {
        if (tkvdStd.pop1.isShowing()){
            tkvdStd.pop1.setIsFullView(false);
        }

    }

    /**
     * The next video's media result returns through the list fragment's listener, which handles
     * player setup and the extra fetches.
     */
    @Override
    public void NextVideoClick() {
        videoListFrg.playNextVideo();
    }

    /**
     * currentPosition is forwarded as given. onDestroy divides its own position by 1000 before
     * calling the same upload.
     */
    @Override
    public void VideoProcessUpload(VideoInfoEntity.VideoData videoData, long currentPosition) {
        uploadVideoProcess(videoData.getAssetId(), currentPosition);
    }

    /**
     * Here the icon follows isDanmuOpen directly: closed when false, open when true. This is the
     * reverse test of the bar's own switch listener, which reads the flag before forwarding the
     * click.
     */
    @Override
    public void VideoDanmuSwtichClick(VideoInfoEntity.VideoData videoData) {
        if (danmuSwitch != null){
            if (!tkvdStd.isDanmuOpen){
                danmuSwitch.setImageResource(R.drawable.icon_barrage_close_gray);
                danmuSend.setVisibility(View.GONE);
            }else {
                danmuSwitch.setImageResource(R.drawable.icon_barrage_open);
                danmuSend.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Created on the first settings click and reused afterwards. The setting listener is attached
     * again each time the dialog is shown.
     */
    private VideoDanmuSettingDialog videoDanmuFrg;
    @Override
    public void VideoDanmuSettingClick(VideoInfoEntity.VideoData videoData, boolean isClick) {
        if (isClick){
            if (videoDanmuFrg == null)
                videoDanmuFrg = VideoDanmuSettingDialog.newInstance();
            videoDanmuFrg.show(getSupportFragmentManager(),"");
            videoDanmuFrg.setOnSettingChangerListener(new VideoDanmuSettingDialog.OnSettingListener() {
                @Override
                public void onColorTranChange(int color) {
                    if (tkvdStd != null && tkvdStd.danmakuContext != null){
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        // 设置精确到小数点后3位
                        numberFormat.setMaximumFractionDigits(3);
                        String result = numberFormat.format((float) color / (float) 100);
                        tkvdStd.danmakuContext.setDanmakuTransparency(Float.parseFloat(result.trim()));
                    }
                }

                @Override
                public void onTextSizeChange(int size) {
                    if (tkvdStd != null){
                        tkvdStd.setDanmuTxtSize(size);
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        // 设置精确到小数点后3位
                        numberFormat.setMaximumFractionDigits(3);
                        String result = numberFormat.format((float) size / (float) 16);
                        if (tkvdStd.danmakuContext != null){
                            tkvdStd.danmakuContext.setScaleTextSize(Float.parseFloat(result.trim()));
                        }
                    }
                }

                @Override
                public void onDanmuAreaChange(int size) {
                    if (tkvdStd != null){
                        tkvdStd.setDanmuAreaSize(size);
                    }
                }
            });
        }else {
            if (videoDanmuFrg != null)
            videoDanmuFrg.dismiss();
        }
    }

    /**
     * The focused root is the view whose layout changes close the input dialog.
     */
    @Override
    public void VideoDanmuSendClick(VideoInfoEntity.VideoData videoData) {
        root.requestFocus();
        showInputsoft(root);
    }

    /**
     * Finishing leads to onDestroy, which sends the final play log and progress.
     */
    @Override
    public void closeView() {
        finish();
    }

    /**
     * When permission is missing, checkPermission requests it and returns false.
     * onRequestPermissionsResult then saves the screenshot once it is granted.
     */
    @Override
    public void saveScreenShots() {
        if (tkvdStd != null && checkPermission()){
            tkvdStd.saveImageToGallery(TKCloudPlayerActivity.this, tkvdStd.initCoverHigh());
        }
    }

    @Override
    public void pipClick() {
        startFloatWindow(null);
    }

    /**
     * Only reapplies the stored language pair.
     */
    @Override
    public void dlnaClick() {
        MultiLanguageUtil.setConfiguration(TKCloudPlayerActivity.this,language, country);
    }

    /**
     * A position of 0 or more starts a new remote cast and seeks there after 800 ms when it is
     * above 0. A negative position falls back to play(), which acts according to the current cast
     * state.
     */
    @Override
    public void dlnaPlay(int position) {
        if (position >= 0){
            playCastToPositon(position);
        }else {
            play();
        }
    }

    @Override
    public void dlnaStop() {
        stop();
    }

    /**
     * Stops the current cast and, only on success, starts a new one at the given position.
     */
    @Override
    public void changeDlnaPaly(int position) {
        changeCast(position);
    }

    /**
     * The last seek target, in milliseconds.
     */
    private int currProgress = 0;
    @Override
    public void dlnaSeekCast(SeekBar seekBar) {
        currProgress = seekBar.getProgress();
        if (tkvdStd !=null && tkvdStd.curTime != null){
            // Maps the seek bar's progress onto the media duration in milliseconds, with progress
            // read against the bar's scale of 100 (the one onEventBus(ControlEvent) sets). For
            // example, progress 50 on a 120000 ms video gives 60000 ms. A zero duration is replaced
            // by 1, and the result is then near zero.
            currProgress = (int)(currProgress * (tkvdStd.getDuration()==0?1:tkvdStd.getDuration()) / 100);
            tkvdStd.curTime.setText(VMDate.toTimeString(currProgress));
            seekCast(currProgress);
        }
    }


    /**
     * On M and later, both storage permissions are checked. If either is missing, both are
     * requested with code 102 and false is returned. Below M this returns true without asking.
     */
    public Boolean checkPermission() {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }

            Log.i("读写权限获取"," ： "+isGranted);
            if (!isGranted) {
                this.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
            }
        }
        return isGranted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQEST_CODE replaces the list fragment's data with the returned "extra_list". Request 0
        // with STATE_PLAYING clicks start only when the player is paused.
        if (requestCode == VideoRightDialogFragment.REQEST_CODE && resultCode == RESULT_OK) {
            if (videoListFrg != null && data != null && data.getSerializableExtra("extra_list") != null) {
                videoListFrg.reFresh((List<VideoEntity>) data.getSerializableExtra("extra_list"));
            }
        }else if (requestCode == 0 && resultCode == RESULT_OK){
            if (data != null && data.getIntExtra("state", -1) == TKVd.STATE_PLAYING) {
                if (tkvdStd != null && tkvdStd.state == TKVd.STATE_PAUSE){
                    tkvdStd.startButton.performClick();
                }
            }
        }
    }

    /**
     * When TKVd.backPress() returns true the press is consumed and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (TKVd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TKVd.goOnPlayOnPause();
    }

    private RotationObserver mRotationObserver;

    /**
     * Reporting happens before TKVd.releaseAllVideos, because it reads the duration and position
     * from the player. Then super runs, any receiver still registered from picture-in-picture is
     * removed, and the Cling service started in initListener is stopped.
     */
    @Override
    protected void onDestroy() {
        if (mRotationObserver != null) {
            mRotationObserver.stopObserver();
        }

        endTime = System.currentTimeMillis() / 1000;
        if (tkvdStd != null) {

            //数据上报
            VideoInfoEntity.VideoData videoData = tkvdStd.videoData;
            // The duration and current position are written into it just before reporting.
            if (videoData != null) {
                videoData.setTotalDuration(tkvdStd.getDuration());
                videoData.setCurrentPosition(tkvdStd.getCurrentPositionWhenPlaying());

                if (startTime != 0 && endTime != 0){
                    reportPlayLog(""+startTime ,
                            ""+endTime ,
                            ""+(endTime-startTime),
                            videoData.getCurrentPosition(),
                            videoData.getTotalDuration(),
                            companyId,
                            videoData.getAssetId(),
                            userId,
                            "4",
                            Build.VERSION.RELEASE,
                            "android",
                            videoData.getVideoTitle(),
                            nickName);
                }

                Log.d("getDuration","getDuration: "+(tkvdStd.getCurrentPositionWhenPlaying() / 1000));

                // The same position is divided by 1000 for the progress upload; for example, 95500
                // becomes 95.
                if (videoData != null)
                    uploadVideoProcess(videoData.getAssetId(), (tkvdStd.getCurrentPositionWhenPlaying() / 1000));
            }
            tkvdStd.releaseDanMu();

        }
        super.onDestroy();
        Log.e("getPlayerConfig", "onDestroy") ;
        TKVd.releaseAllVideos();
        // mReceiver is non-null only when picture-in-picture was entered and not left, because
        // leaving it unregisters the receiver and nulls this field.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        ClingManager.getInstance().stopClingService();
    }

    /**
     * Clicking the asset that is already loaded returns early, with no report and no reload.
     * Otherwise the current segment is reported with the player's duration and position, new media
     * is requested with autoPlay false, a new segment starts, and the player's pop1 popups are
     * dismissed.
     */
    @Override
    public void onClick(VideoEntity entity, VideoEntity oldEntity) {
        endTime = System.currentTimeMillis() / 1000;
        if (entity.getAssetId() != null && oldEntity.getAssetId() != null && entity.getAssetId().equals(oldEntity.getAssetId())){
            return;
        }else {
            if (startTime != 0 && endTime != 0 && oldEntity != null){
                VideoInfoEntity.VideoData videoData = tkvdStd.videoData;
                if (videoData != null){
                    videoData.setTotalDuration(tkvdStd.getDuration());
                    videoData.setCurrentPosition(tkvdStd.getCurrentPositionWhenPlaying());

                    reportPlayLog(""+startTime ,
                            ""+endTime ,
                            ""+(endTime-startTime),
                            videoData.getCurrentPosition(),
                            videoData.getTotalDuration(),
                            companyId,
                            videoData.getAssetId(),
                            userId,
                            "4",
                            Build.VERSION.RELEASE,
                            "android",
                            videoData.getVideoTitle(),
                            nickName);
                }
            }
        }
        // The fragment's media result returns through initListener's listener, which refetches all
        // the per-video data.
        if ( entity != null && entity.getAssetId() != null) {
            videoListFrg.getMediaInfo(companyId, entity.getAssetId(), false);
            startTime = System.currentTimeMillis() / 1000;
        }

        if (tkvdStd != null && tkvdStd.pop1 != null){
            tkvdStd.pop1.dismiss();
            if (tkvdStd.pop1.pop != null){
                tkvdStd.pop1.pop.dismiss();
            }
        }

    }

    /**
     * Both are set in initListener from the latest media result.
     */
    private String assetId;
    private String videoId;


    /**
     * Replaces the ad when the response carries a type and clears it when it does not. A failed
     * request leaves the previous ad in place.
     */
    private void getMediaADInfo(String videoId) {
        final String url = "https://api.vod-service.example/vod/clientapi/video/promote/" + videoId +"?company_id="+companyId;
        HttpUtils.doHttpReqeust("GET", url, null, "v2", ADEntity.class, new HttpUtils.ObjectCallback<ADEntity>() {
            @Override
            public void onSuccess(ADEntity entity) {
                if (entity != null && entity.getData() != null && entity.getData().getType() != null){
                    tkvdStd.showAd(entity);
                }else {
                    tkvdStd.clearAd();
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {

            }
        });

    }

    /**
     * A non-empty list replaces the player's points, and an empty or missing list clears them. A
     * failure changes nothing.
     */
    private void getVideoPointInfo(String videoId) {

        final String url = "https://api.vod-service.example/vod/clientapi/video/" + videoId + "/dot";
        HttpUtils.doHttpReqeust("GET", url, null, "v2", companyId, VideoPointEntity.class, new HttpUtils.ObjectCallback<VideoPointEntity>() {
            @Override
            public void onSuccess(VideoPointEntity entity) {
                if (entity != null && entity.getData() != null && entity.getData().size() > 0) {
                    tkvdStd.setVideoPointInfo(entity.getData());
                }else {
                    tkvdStd.clearVideoPointInfo();
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {

            }
        });

    }

    /**
     * Follows the same replace-or-clear rule as the points, for the video's questions.
     */
    private void getVideoQuestionInfo(String videoId) {
        final String url = "https://api.vod-service.example/vod/clientapi/video/problem/" + videoId + "/index";
        HttpUtils.doHttpReqeust("GET", url, null, "v2", companyId, VideoQuestionEntity.class, new HttpUtils.ObjectCallback<VideoQuestionEntity>() {
            @Override
            public void onSuccess(VideoQuestionEntity entity) {
                if (entity != null && entity.getData() != null && entity.getData().size() > 0) {
                    tkvdStd.setVideoQuestionInfo(entity.getData());
                }else {
                    tkvdStd.clearVideoQuestionInfo();
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {

            }
        });

    }

    /**
     * Posts the end position with type "1", the same type that getVideoProcess queries, so the
     * next visit can resume from it.
     */
    private void uploadVideoProcess(String assetId, long time) {

        Map initParam = new HashMap();
        initParam.put("assestId",assetId);
        initParam.put("packageId",packageId);
        initParam.put("userId",userId);
        initParam.put("endTime",""+time);
        initParam.put("type","1");
        HttpUtils.doHttpReqeust("POST", "https://api.vod-service.example/vod/clientapi/playLog/reportEnd",
                initParam, "v2", companyId,ReportLogEntity.class, new HttpUtils.ObjectCallback<ReportLogEntity>() {
                    @Override
                    public void onSuccess(ReportLogEntity entity) {

                    }

                    @Override
                    public void onFaileure(int errorCode, Exception e) {

                    }
                });

    }

    /**
     * Loads the last position for this user and package. Success and failure both continue to
     * getVideoList, so the list always loads, and the history is known before the selection is
     * made.
     */
    private void getVideoProcess() {

        final String url = "https://api.vod-service.example/vod/clientapi/playLog?user_id=" + userId +"&package_id="+packageId+"&type=1";

        HttpUtils.doHttpReqeust("GET", url, null, "v2", companyId, VideoProcessEntity.class, new HttpUtils.ObjectCallback<VideoProcessEntity>() {
            @Override
            public void onSuccess(VideoProcessEntity entity) {
                if (entity != null && entity.getData() != null && entity.getData().getEndTime() != 0){

                    videoHistory = entity.getData();
                }
                getVideoList(companyId, packageId);
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {
                getVideoList(companyId, packageId);
            }
        });
    }

    /**
     * Subtitles are cleared before the request, so a video without subtitles never shows the
     * previous one's. Nothing is loaded unless isSubtitles is 1. Type 1 downloads each entry
     * flagged "1" with a path into the bottom track. Type 2 sends the language matching "up" to
     * the top and the one matching "down" to the bottom; for example, with up "en" and down "zh",
     * the en file goes to the top.
     */
    private void getVideoSubtiltesUrl(String videoId) {

        if (tkvdStd != null){
            tkvdStd.clearSubtitles();
        }

        final String url = "https://api.vod-service.example/vod/clientapi/video/" + videoId + "/subtitles";
        HttpUtils.doHttpReqeust("GET", url, null, "v2", companyId, VideoSubtitlesEntity.class, new HttpUtils.ObjectCallback<VideoSubtitlesEntity>() {
            @Override
            public void onSuccess(VideoSubtitlesEntity entity) {

                if (entity != null && entity.getData() != null && entity.getData().size() > 0){
                    if (config != null && config.getData() != null && config.getData().getIsSubtitles()==1)
                    if (config.getData().getSubtitlesSet().getType() == 1){
                        for (int i = 0; i < entity.getData().size(); i++){
                            if (entity.getData().get(i).getIsDefault() != null && entity.getData().get(i).getIsDefault().equals("1")){
                                // If several entries are flagged as default, each download writes
                                // the bottom track, and the last to arrive wins.
                                if (entity.getData().get(i).getFilePath() != null && !entity.getData().get(i).getFilePath().equals("")){
                                    getVideoSubtiltesInfo(entity.getData().get(i).getFilePath(), false);
                                }
                            }
                        }
                    }else if (config.getData().getSubtitlesSet().getType() == 2){
                        for (int i = 0; i < entity.getData().size(); i++){
                            if (entity.getData().get(i).getFilePath() != null && !entity.getData().get(i).getFilePath().equals("")){
                                if (entity.getData().get(i).getLang().equals(config.getData().getSubtitlesSet().getUp()))
                                    getVideoSubtiltesInfo(entity.getData().get(i).getFilePath(), true);
                                else if (entity.getData().get(i).getLang().equals(config.getData().getSubtitlesSet().getDown()))
                                    getVideoSubtiltesInfo(entity.getData().get(i).getFilePath(), false);
                            }
                        }
                    }


                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {

            }
        });

    }

    /**
     * The file at the URL is fetched and delivered as a SubtitleInfo. isTop chooses between the
     * top and bottom subtitle tracks.
     */
    private void getVideoSubtiltesInfo(String url, boolean isTop) {

        HttpUtils.DownLoadFile2String(url, new HttpUtils.ObjectCallback<SubtitleInfo>() {
            @Override
            public void onSuccess(SubtitleInfo subtitleInfo) {

                if (subtitleInfo != null && subtitleInfo.getSubtitleLineInfos() != null){
                    if (isTop) {
                        tkvdStd.setVideoTopSubTitlesInfo(subtitleInfo.getSubtitleLineInfos());
                    }else {
                        tkvdStd.setVideoDownSubTitlesInfo(subtitleInfo.getSubtitleLineInfos());
                    }
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {

            }
        });

    }

    /**
     * Requests a single page of up to 10000 rows. Only a response with a non-null inner list
     * replaces what the player shows.
     */
    private void getVideoDanmu(String videoId) {

        final String url = "https://api.vod-service.example/vod/clientapi/video/"+videoId+"/barrage?rows=10000&page=1";
        HttpUtils.doHttpReqeust("GET", url, null, "v2", companyId, VideoDanmuEntity.class, new HttpUtils.ObjectCallback<VideoDanmuEntity>() {
            @Override
            public void onSuccess(VideoDanmuEntity entity) {

                if (entity != null && entity.getData() != null && entity.getData().getData() != null){

                    fillDanmuData(entity.getData().getData());
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {

            }
        });


    }

    /**
     * The time point is the player's current position, and assetId is sent only once a media
     * result has set it. userId is sent as the sessionId.
     */
    private void addVideoDanmu(String videoId, String content) {

        final String url = "https://api.vod-service.example/vod/clientapi/video/"+videoId+"/barrage";
        Map<String, Object> initParam = new HashMap<>();
        initParam.put("content", content);
        if (tkvdStd != null)
            initParam.put("timePoint", tkvdStd.getCurrentPositionWhenPlaying()+"");
        if (assetId != null)
            initParam.put("assetId", assetId);
        initParam.put("sessionId",userId);
        initParam.put("userName",nickName);

        HttpUtils.doHttpReqeust("POST", url, initParam, "v2",companyId,ReportLogEntity.class, new HttpUtils.ObjectCallback<ReportLogEntity>() {
            @Override
            public void onSuccess(ReportLogEntity entity) {

                if (entity != null && entity.getData() != null){
                    entity.getResult();
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {

            }
        });


    }

    private LinearLayout root;

    /**
     * Sending adds the text to the local danmaku, marked true, at the current position, and also
     * posts it to the server under videoId. The typing and end callbacks swap the send button's
     * hint text.
     */
    private void showInputsoft(LinearLayout root) {
        SoftKeyboardInputDialog dialog = new SoftKeyboardInputDialog(this, R.style.DialogTheme);
        dialog.setSendListener(new SoftKeyboardInputDialog.OnSendListener() {
            @Override
            public void onDanmuSend(String text) {
                if (tkvdStd != null)
                    tkvdStd.addDanmaku(text,true,tkvdStd.getCurrentPositionWhenPlaying());
                addVideoDanmu(videoId,text);
            }

            @Override
            public void onDanmuInputing() {
                if (danmuSend != null)
                danmuSend.setText(getString(R.string.barragetying));
            }

            @Override
            public void onDanmuEnd() {
                if (danmuSend != null)
                danmuSend.setText(getString(R.string.barrageclicksend));
            }
        });
        dialog.show();
        // The dialog closes when root's bottom edge grows, for example from 1200 to 2000 when the
        // keyboard hides. The listener then removes itself, so it acts once per dialog.
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom > oldBottom){
                    dialog.dismiss();
                    root.removeOnLayoutChangeListener(this);
                }

            }
        });
    }


    /**
     * Clears the view and loads all items in one posted runnable. The danmaku is paused when
     * beforeCheckContainer has children and shown otherwise. When a resume position is pending,
     * the danmaku is hidden, then after 2 s it seeks to that point plus 1.5 s and is shown again.
     * For example, 95 gives 96500 ms.
     */
    private void fillDanmuData(List<VideoDanmuEntity.DanmuDataInfo> infos) {

        // Drops any add runnable still queued for the previous video, so its items cannot land
        // after this clear.
        handler.removeCallbacksAndMessages(null);

        if (tkvdStd != null && tkvdStd.danmakuView != null){
            tkvdStd.danmakuView.clear();
            tkvdStd.danmakuView.removeAllDanmakus(true);
        }

        if (infos != null && infos.size() > 0){

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < infos.size(); i++){
                        tkvdStd.addDanmaku(infos.get(i).getContent(),false, infos.get(i).getTimePoint());
                    }
                }
            });

            if (tkvdStd != null && tkvdStd.beforeCheckContainer.getChildCount() > 0){
                tkvdStd.danmakuView.pause();
            } else {
                tkvdStd.showDanmmu();
            }

        }

        if (tkvdStd.danmakuView != null && videoDanmuHistory != 0){
            tkvdStd.danmakuView.hide();
            tkvdStd.danmakuView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(tkvdStd.danmakuView != null){
                        tkvdStd.danmakuView.seekTo(videoDanmuHistory * 1000 + 1500);
                        tkvdStd.danmakuView.show();
                        // Reset so that later danmaku loads for other videos do not seek.
                        videoDanmuHistory = 0;
                    }
                }
            },2000);

        }
    }


    /**
     * Reapplies the language and sets a language-only Locale on the resources' configuration. On
     * phones, orientation changes drive fullscreen only when the user did not trigger them, the
     * screen is not locked and picture-in-picture is off. Open player dialogs are dismissed, and
     * super receives that resources configuration, not newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MultiLanguageUtil.setConfiguration(this,language, country);


        Locale myLocale = new Locale(language);
        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(myLocale);
        } else {
            conf.locale = myLocale;
        }

        if (tkvdStd != null && !ScreenTools.getInstance().isPad(this)){
            if (!tkvdStd.isUserClick && !tkvdStd.mLockCurScreen && !isInPiPMode){

                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Without a data source yet, fullscreen is delayed by 600 ms instead of being
                    // entered at once.
                    if (tkvdStd.jzDataSource == null) {
                        tkvdStd.postDelayed(() -> {
                            tkvdStd.gotoFullscreenForSensor();
                        }, 600);
                    } else {
                        tkvdStd.gotoFullscreenForSensor();
                    }
                }else {
                    tkvdStd.gotoNormalScreenSensor();
                }
            }
        }

        if (tkvdStd != null){
            if (tkvdStd.moreDialog != null)
            tkvdStd.moreDialog.dismiss();
            if (tkvdStd.clarituDialog != null)
            tkvdStd.clarituDialog.dismiss();
            if (tkvdStd.speedDialog != null)
            tkvdStd.speedDialog.dismiss();
            if (tkvdStd.dlnaFrg != null){
                tkvdStd.dlnaFrg.dismiss();
            }
        }

        super.onConfigurationChanged(conf);
    }

    /**
     * Ignores the request code. An empty result array counts as granted. On success the screenshot
     * is saved after checkPermission confirms, and a paused player is then resumed whatever the
     * outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean result = true;
        for (int i = 0; i < grantResults.length; i++){
            boolean everygranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!everygranted){
                result = false;
            }
        }
        if (result && tkvdStd != null && checkPermission()){
            tkvdStd.saveImageToGallery(TKCloudPlayerActivity.this, tkvdStd.initCoverHigh());
        }

        if (tkvdStd.state == TKVd.STATE_PAUSE){
            tkvdStd.startButton.performClick();
        }
    }
    /**
     * A missing setting reads as 0, which counts as off.
     */
    protected boolean isAutoRotateOn() {
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRotationObserver != null) {
            // The observer is registered here, once however often this runs, and unregistered
            // only in onDestroy.
            mRotationObserver.startObserver();
        }
    }
    /**
     * Watches the system auto-rotate setting and applies the same phone rule as onCreate whenever
     * it changes. Pads are left in landscape.
     */
    private class RotationObserver extends ContentObserver {

        ContentResolver mResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            // Captured at construction, which happens in onCreate after super, when the resolver
            // is available.
            mResolver = getContentResolver();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!ScreenTools.getInstance().isPad(TKCloudPlayerActivity.this)){
                if (isAutoRotateOn()){
                    TKUtils.setRequestedOrientation(TKCloudPlayerActivity.this,ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }else {
                    ScreenTools.getInstance().setPortrait(TKCloudPlayerActivity.this);
                }
            }

        }


        // Each resume calls this; the earlier registration is dropped so there is only ever one.
        public void startObserver() {
            mResolver.unregisterContentObserver(this);
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }

    private BroadcastReceiver mReceiver;
    /**
     * Set to true before entering picture-in-picture and kept in step by
     * onPictureInPictureModeChanged. While it is true, rotation is not followed and onStop
     * finishes the activity.
     */
    public boolean isInPiPMode = false;


    /**
     * Created in startFloatWindow. updatePictureInPictureActions dereferences it, so it is only
     * usable after that call.
     */
    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder;

    /**
     * Replaces the action list with one broadcast action whose extra carries controlType, then
     * pushes the rebuilt params to the window. The request code keeps PendingIntents with
     * different extras apart.
     */
    void updatePictureInPictureActions(int iconId, String title, int controlType, int requestCode) {
        ArrayList<RemoteAction> actions = new ArrayList<>();
        PendingIntent intent = PendingIntent.getBroadcast(this, requestCode,
                new Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, controlType), 0);
        Icon icon = Icon.createWithResource(this, iconId);
        actions.add(new RemoteAction(icon, title, title, intent));
        mPictureInPictureParamsBuilder.setActions(actions);
        setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
    }

    /**
     * Requires Android O. The 16:9 ratio stays on the builder, so the params built later for the
     * action update and for entering the mode both use it.
     */
    public void startFloatWindow(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            isInPiPMode = true;

            Rational aspectRatio = new Rational(16, 9);
            mPictureInPictureParamsBuilder.setAspectRatio(aspectRatio).build();
            // The one action toggles playback: the receiver sends play and pause to clickStart.
            updatePictureInPictureActions(R.drawable.tk_icon_pause, getString(R.string.video_pip_play_pause), CONTROL_TYPE_PAUSE, REQUEST_PAUSE);
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        } else {
            Toast.makeText(this, "当前版本不支持画中画", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * isUserClick is set on every change, so onConfigurationChanged stops driving fullscreen from
     * the sensor. Entering registers the control receiver and hides every overlay. Leaving shows
     * the overlays again, returns to normal screen and unregisters the receiver.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        isInPiPMode = isInPictureInPictureMode;
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        Log.d("onPictureInPictureModeChanged", "onPictureInPictureModeChanged: " +isInPictureInPictureMode+newConfig.toString());
        tkvdStd.isUserClick = true;
        if (isInPictureInPictureMode) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Other broadcasts are ignored, and so are control types other than the three
                    // listed below.
                    if (intent == null || !ACTION_MEDIA_CONTROL.equals(intent.getAction())) {
                        return;
                    }

                    final int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);
                    switch (controlType) {
                        case CONTROL_TYPE_PAUSE:
                        case CONTROL_TYPE_PLAY:
                        case CONTROL_TYPE_REPLAY:
                            tkvdStd.clickStart();
                            break;
                    }
                }
            };
            registerReceiver(mReceiver, new IntentFilter(ACTION_MEDIA_CONTROL));

            if (ScreenTools.getInstance().isPad(TKCloudPlayerActivity.this)){
                // On pads the player is forced to fullscreen while in picture-in-picture.
                if (tkvdStd.screen != TKVd.SCREEN_FULLSCREEN)
                    tkvdStd.gotoFullscreen();
            }
            // One second after entering, start is clicked if the player is paused.
            tkvdStd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tkvdStd.state == TKVd.STATE_PAUSE){
                        tkvdStd.startButton.performClick();
                    }
                }
            },1000);
            tkvdStd.hideAllWidgetDirect();
            tkvdStd.hideDanmmu();
            tkvdStd.hideSubtitle();
            tkvdStd.hideLogo();
            tkvdStd.hideAdUI();
            tkvdStd.hideMarqee();

        } else {
            tkvdStd.showAllWidget();
            tkvdStd.showDanmmu();
            tkvdStd.showSubtitle();
            tkvdStd.showLogoUi();
            tkvdStd.showMarqee();
            tkvdStd.showAdUI();

            // Returns to normal screen when leaving picture-in-picture.
            if (tkvdStd.screen != TKVd.SCREEN_NORMAL){
                tkvdStd.gotoNormalScreen();
            }
            unregisterReceiver(mReceiver);
            mReceiver = null;
            Log.d("pip", "onPictureInPictureModeChanged: "+tkvdStd);
        }
    }


    /**
     * Refreshes the cast device dialog whenever a device event arrives, but only while that dialog
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(DeviceEvent event) {
        Log.d("DeviceEvent", event.getClass().toString());
        if (tkvdStd.dlnaFrg != null) {
            tkvdStd.dlnaFrg.refresh();
        }
    }

    /**
     * Registration here is paired with unregistering in onStop, so events are received only while
     * the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

        super.onStop();

        // When stopping while isInPiPMode is true, the danmaku is released and the activity finishes
        // instead of staying in the background; onDestroy reports, then releases all videos.
        if (isInPiPMode){
            if (tkvdStd != null)
                tkvdStd.releaseDanMu();
            finish();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 更新DMR设备状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ControlEvent event) {
        AVTransportInfo avtInfo = event.getAvtInfo();
        if (avtInfo != null) {
            if (!TextUtils.isEmpty(avtInfo.getState())) {
                if (avtInfo.getState().equals("TRANSITIONING")) {
                    ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
                } else if (avtInfo.getState().equals("PLAYING")) {
                    ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                    if (tkvdStd != null && tkvdStd.start != null)
                    tkvdStd.start.setImageResource(R.drawable.tk_icon_pause);
                    if (tkvdStd != null)
                    tkvdStd.reShowCastView();
                } else if (avtInfo.getState().equals("PAUSED_PLAYBACK")) {
                    ControlManager.getInstance().setState(ControlManager.CastState.PAUSED);
                    if (tkvdStd != null && tkvdStd.start != null)
                    tkvdStd.start.setImageResource(R.drawable.tk_icon_play);
                } else if (avtInfo.getState().equals("STOPPED")) {
                    ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                    if (tkvdStd != null && tkvdStd.start != null)
                    tkvdStd.start.setImageResource(R.drawable.tk_icon_play);
                    if (tkvdStd != null)
                    tkvdStd.showCastEndView();
                } else {
                    ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                    if (tkvdStd != null && tkvdStd.start != null)
                    tkvdStd.start.setImageResource(R.drawable.tk_icon_play);
                }
            }

            if (!TextUtils.isEmpty(avtInfo.getTimePosition())) {
                long mediaPosition = VMDate.fromTimeString(avtInfo.getTimePosition());
                if (tkvdStd != null)
                tkvdStd.setDlnaCurPosition((int) mediaPosition);
            }

            if (tkvdStd != null && tkvdStd.seekbar != null){
                if (!TextUtils.isEmpty(avtInfo.getTimePosition())) {
                    long mediaPosition = VMDate.fromTimeString(avtInfo.getTimePosition())*1000;
                    int total = 100;
                    long fractionPosition = (mediaPosition * total) / (tkvdStd.getDuration()==0?1:tkvdStd.getDuration());
                    tkvdStd.seekbar.setProgress((int)fractionPosition);
                    // 小时位为00时只显示分秒
                    if (avtInfo.getTimePosition() != null && avtInfo.getTimePosition().length() > 3) {
                        if (avtInfo.getTimePosition().startsWith("00:")) {
                            tkvdStd.curTime.setText(avtInfo.getTimePosition().substring(3));
                        } else {
                            tkvdStd.curTime.setText(avtInfo.getTimePosition());
                        }
                    }
                }
            }
        }

        // Mute is tracked only while casting is not stopped. A volume of 0 counts as muted, as
        // does the mute flag itself.
        RenderingControlInfo rcInfo = event.getRcInfo();
        if (rcInfo != null) {
            if (ControlManager.getInstance().getState() == ControlManager.CastState.STOPED) {
            } else {
                if (!rcInfo.isMute() && rcInfo.getVolume() != 0) {
                    ControlManager.getInstance().setMute(false);
                } else {
                    ControlManager.getInstance().setMute(true);
                }
            }
        }
    }

    /**
     * The volume that unmuting restores; when it is 0, defaultVolume (10) is used instead.
     */
    private boolean isMute = false;
    private int defaultVolume = 10;
    private int currVolume = 10;

    /**
     * Toggles mute on the renderer and stores the flipped state only after success. When it was
     * muted before, the volume is restored.
     */
    private void mute() {
        isMute = ControlManager.getInstance().isMute();
        ControlManager.getInstance().muteCast(!isMute, new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setMute(!isMute);
                if (isMute) {
                    if (currVolume == 0)
                        currVolume = defaultVolume;
                    setVolume(currVolume);
                }
            }

            @Override
            public void onError(int code, String msg) {
                showToast(String.format("Mute cast failed %s", msg));
            }
        });
    }

    /**
     * The volume is remembered before the request is sent, so a failed call still changes what a
     * later unmute restores.
     */
    private void setVolume(int volume) {
        currVolume = volume;
        ControlManager.getInstance().setVolumeCast(volume, new ControlCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String msg) {
                showToast(String.format("Set cast volume failed %s", msg));
            }
        });
    }

    /**
     * Acts as a toggle based on the cast state: stopped starts a new cast, paused resumes, and
     * playing pauses. While transitioning it only shows a toast.
     */
    private void play() {
        if (ControlManager.getInstance().getState() == ControlManager.CastState.STOPED) {
            if (localItem != null) {
                newPlayCastLocalContent();
            } else {
                newPlayCastRemoteContent();
            }
        } else if (ControlManager.getInstance().getState() == ControlManager.CastState.PAUSED) {
            playCast();
        } else if (ControlManager.getInstance().getState() == ControlManager.CastState.PLAYING) {
            pauseCast();
        } else {
            Toast.makeText(getBaseContext(), "正在连接设备，稍后操作", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The screen-cast callback is removed before stopping.
     */
    private void stop() {
        ControlManager.getInstance().unInitScreenCastCallback();
        stopCast();
    }

    /**
     * The state is set to TRANSITIONING before the request, to PLAYING and with callbacks on
     * success, and back to STOPED on error, so play() never sees a stale state.
     */
    private void newPlayCastLocalContent() {
        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
        ControlManager.getInstance().newPlayCast(localItem, new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                ControlManager.getInstance().initScreenCastCallback();

                tkvdStd.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                showToast(String.format("New play cast local content failed %s", msg));
            }
        });
    }

    private void newPlayCastRemoteContent() {
        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
        ControlManager.getInstance().newPlayCast(ClingManager.getInstance().getRemoteItem(), new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                ControlManager.getInstance().initScreenCastCallback();

                tkvdStd.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                showToast(String.format("New play cast remote content failed %s", msg));
            }
        });
    }

    private void playCast() {
        ControlManager.getInstance().playCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                showToast(String.format("Play cast failed %s", msg));
            }
        });
    }

    /**
     * Always casts the remote item. The seek waits 800 ms after playback starts and is skipped
     * when the position is 0 or less.
     */
    private void playCastToPositon(final int position) {
        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
        ControlManager.getInstance().newPlayCast(ClingManager.getInstance().getRemoteItem(), new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                ControlManager.getInstance().initScreenCastCallback();

                tkvdStd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (position > 0){
                            seekCast(position);
                        }
                    }
                },800);
            }

            @Override
            public void onError(int code, String msg) {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                showToast(String.format("New play cast remote content failed %s", msg));
            }
        });
    }

    private void pauseCast() {
        ControlManager.getInstance().pauseCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PAUSED);
                tkvdStd.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                showToast(String.format("Pause cast failed %s", msg));
            }
        });
    }

    private void stopCast() {
        ControlManager.getInstance().stopCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                showToast(String.format("Stop cast failed %s", msg));
            }
        });
    }

    /**
     * The new cast starts only inside the stop callback, so it never overlaps with the old one. A
     * failed stop leaves the old cast running.
     */
    private void changeCast(final int position) {

        ControlManager.getInstance().stopCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                playCastToPositon(position);
            }

            @Override
            public void onError(int code, String msg) {
                showToast(String.format("Stop cast failed %s", msg));
            }
        });
    }

    /**
     * The millisecond position is converted to the renderer's time string before seeking.
     */
    private void seekCast(int msec) {
        String timeStr = VMDate.toTimeString(msec);

        ControlManager.getInstance().seekCast(timeStr, new ControlCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
                showToast(String.format("Seek cast failed %s", msg));
            }
        });
    }
}
