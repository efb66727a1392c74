/*
 * Plays a course video next to a list of timed slide pictures (courseware) and keeps the two in
 * step. onCreate fixes the orientation and reads the launch extras. setPlayerConfig then picks the
 * locale, inflates the layout and runs initView and initData. When the media lookup succeeds, the
 * player is set up and started, the video and slide surfaces are placed, and the slide list and
 * saved resume point are fetched. After that, player callbacks (seekbar moves, slide changes,
 * pauses, back) and list clicks drive seeking, list highlighting and slide loading through the
 * shared fields curCoursePositon, isTinyVideo, isVideoUP, img and coursePic. Play logs and the
 * last position are reported on pause and on destroy. Tablets show the list in a side pane with a
 * draggable floating window; phones stack video and slides and use tabs.
 */
package com.obnovex.cloudplayer.corelibrary.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKUtils;
import com.obnovex.cloudplayer.corelibrary.TKVd;
import com.obnovex.cloudplayer.corelibrary.TKVdStdCourseware;
import com.obnovex.cloudplayer.corelibrary.adapter.CommonFragmentPagerAdapter;
import com.obnovex.cloudplayer.corelibrary.adapter.CoursewareListAdapter;
import com.obnovex.cloudplayer.corelibrary.entity.ADEntity;
import com.obnovex.cloudplayer.corelibrary.entity.CourseEntity;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;
import com.obnovex.cloudplayer.corelibrary.entity.PlayerConfigEntity;
import com.obnovex.cloudplayer.corelibrary.entity.ReportLogEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoInfoEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoProcessEntity;
import com.obnovex.cloudplayer.corelibrary.fragment.CourseListFragment;
import com.obnovex.cloudplayer.corelibrary.fragment.CourseRightDialogFragment;
import com.obnovex.cloudplayer.corelibrary.http.HttpUtils;
import com.obnovex.cloudplayer.corelibrary.utils.MultiLanguageUtil;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenUtil;
import com.obnovex.cloudplayer.corelibrary.weiget.FreeView;
import com.obnovex.cloudplayer.corelibrary.weiget.FreeView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the player's callback target through VideoListener and as the click target of the
 * right-side slide dialog through ClickListener, so most public methods here are called by the
 * player or the dialog rather than by this class.
 */
public class TKPlayerCoursewareActivity extends AppCompatActivity implements TKVdStdCourseware.VideoListener, CoursewareListAdapter.ClickListener {

    String url = "https://record.vodhost.example/4f446ec7-c04c-47ab-b69c-121770751f85-1085154227/record.mp4";
    String url2 = "http://203.0.113.10/v/饺子运动.mp4";
    private ImageView exchange4Phone;
    /**
     * Built in onCreate, registered in every onResume and unregistered in onDestroy.
     */
    private RotationObserver mRotationObserver;
    private ImageView courseBack;

    /**
     * Passed as the starting list to both list fragments. Nothing in this class adds to it; the
     * side or tab list receives real entries later through reFresh.
     */
    private final List<CourseWareEntity> list = new ArrayList<>();
    public TKVdStdCourseware tkvdStd;
    public FreeView freeView;
    public FreeView2 hiddenFreeView;
    public FrameLayout root;
    public CourseListFragment courseListFrg;
    public CourseRightDialogFragment frgDialog;
    /**
     * Flipped by each exChangeView. Once that has run, true means the video texture sits in the
     * player's main container and the slide image in freeView; false means the reverse.
     */
    private boolean isTinyVideo = false;
    /**
     * Set in VideoBackClick and read only by exChangeView2, where it stops the player's vg from
     * being cleared.
     */
    private boolean clickFullscreen = false;
    /**
     * Phone layout only: true while the video fills the top pane (contentLl) and the slides the
     * bottom pane (courseLl); the exchange button flips it.
     */
    private boolean isVideoUP = true;
    /**
     * Index of the highlighted slide entry. Lists are only re-selected and scrolled when a new
     * index differs from it, so repeated progress ticks inside one slide don't re-scroll.
     */
    private int curCoursePositon = 0;
    /**
     * Replaced on every startDismissControlViewTimer, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer DISMISS_CONTROL_VIEW_TIMER;
    public View tinyControl;
    protected DismissControlViewTimerTask mDismissControlViewTimerTask;
    private RelativeLayout courseContent;
    private ImageView coursePic;
    private List<CourseWareEntity> courseWareList;
    public ImageView img;
    public LinearLayout contentLl;
    public LinearLayout courseLl;
    private VideoProcessEntity.VideoHistory videoHistory;
    /**
     * True when the media's encrypt status is "1"; the resume-point fetch is then skipped and the
     * flag is handed to every list fragment.
     */
    public boolean isEncode = false;
    private String companyId;
    private String playerId;
    private String userId;
    private String nickName;
    private String assetId;
    /**
     * Defaults used when the config carries no language or an unhandled one;
     * onConfigurationChanged applies them again.
     */
    String language = "zh";
    String country = "CN";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the config from the launch intent, possibly null inside; initData adds the nickname
     * before giving it to the player.
     */
    PlayerConfigEntity config = new PlayerConfigEntity();
    Boolean first = true;
    PlayerConfigEntity.PlayerConfig playerConfig;
    /**
     * Seconds since the epoch when playback was first started. It stays 0 until the media lookup
     * succeeds, and a 0 suppresses the play-log reports.
     */
    long startTime;
    long endTime;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources load, so strings come out in the language
        // MultiLanguageUtil holds.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler is created on the main thread, so onChange callbacks arrive there; registration
        // waits for onResume.
        mRotationObserver = new RotationObserver(new Handler());
        // Tablets are always landscape. Phones use the sensor when system auto-rotate is on and
        // are locked to portrait otherwise, the same rule RotationObserver applies later.
        if (ScreenTools.getInstance().isPad(TKPlayerCoursewareActivity.this)) {
            ScreenTools.getInstance().setLandscape(TKPlayerCoursewareActivity.this);
        } else {
            if (isAutoRotateOn()) {
                TKUtils.setRequestedOrientation(TKPlayerCoursewareActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                ScreenTools.getInstance().setPortrait(TKPlayerCoursewareActivity.this);
            }
        }
        // getStringExtra returns null for any extra the caller left out; assetId feeds the media
        // lookup and the rest go into requests and reports.
        companyId = getIntent().getStringExtra("companyId");
        playerId = getIntent().getStringExtra("playerId");
        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickName");
        assetId = getIntent().getStringExtra("assetId");
        playerConfig = (PlayerConfigEntity.PlayerConfig) getIntent().getSerializableExtra("playerConfig");
        // This call inflates the layout and initializes everything, so no view field is usable
        // before it returns.
        setPlayerConfig(playerConfig);
    }

    /**
     * img is created here but not attached; exChangeView decides whether it goes into the player's
     * container or into freeView.
     */
    private void initView() {
        tkvdStd = findViewById(R.id.videoPlayer);
        freeView = findViewById(R.id.freeview);
        hiddenFreeView = findViewById(R.id.hiddenfreeview);
        root = findViewById(R.id.root_frame);
        contentLl = findViewById(R.id.content_ll);
        img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Phone path: the player is sized 16:9 and the floating window is hidden, because slides
        // get their own pane, course_content.
        if (!ScreenTools.getInstance().isPad(TKPlayerCoursewareActivity.this)) {
            tkvdStd.widthRatio = 16;
            tkvdStd.heightRatio = 9;
            courseLl = findViewById(R.id.course_ll);
            freeView.setVisibility(View.GONE);
            courseContent = findViewById(R.id.course_content);
            coursePic = findViewById(R.id.course_pic);
            courseBack = findViewById(R.id.courseback);
            // Slide pane height follows the screen width at 219/374. For a 1080 px wide screen,
            // 1080*219/374 = 632 px after integer division.
            coursePic.getLayoutParams().height = ScreenTools.getScreenWidth() * 219 / 374;
            // Tapping the slide pane shows the exchange and back buttons and starts the 3 s timer
            // that hides them again.
            courseContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDismissControlViewTimer();
                }
            });
            exchange4Phone = findViewById(R.id.exchange);
            // Both panes are emptied before re-adding, because a view can have only one parent.
            // Moving the video down hides the player's back button and shows courseBack in its
            // place.
            exchange4Phone.setOnClickListener((View v) -> {
                if (isVideoUP){
                    contentLl.removeAllViews();
                    courseLl.removeAllViews();
                    contentLl.addView(courseContent);
                    courseLl.addView(tkvdStd);
                    tkvdStd.backButton.setVisibility(View.GONE);
                    courseBack.setVisibility(View.VISIBLE);
                }else{
                    contentLl.removeAllViews();
                    courseLl.removeAllViews();
                    contentLl.addView(tkvdStd);
                    courseLl.addView(courseContent);
                    tkvdStd.backButton.setVisibility(View.VISIBLE);
                    courseBack.setVisibility(View.GONE);
                }
                isVideoUP = !isVideoUP;
            });
            courseBack.setOnClickListener((View v) -> finish());
        }
        // Inflated without a parent; exChangeView re-attaches it to freeView on each swap and
        // leaves it hidden until freeView is tapped.
        tinyControl = LayoutInflater.from(this).inflate(R.layout.tk_layout_video_tiny, null);
        ImageView exchange = tinyControl.findViewById(R.id.exchange);
        ImageView hidden = tinyControl.findViewById(R.id.hidden);
        exchange.setOnClickListener((View v) -> {
            exChangeView();
        });
        // Collapses the floating window into hiddenFreeView centred on the same spot. With
        // freeView left 100, width 320 and placeholder width 80: x = 100 - (80-320)/2 = 220.
        hidden.setOnClickListener((View v) -> {
            Log.i("tinyControl", "hidden:onClick ");
            freeView.setVisibility(View.GONE);
            hiddenFreeView.x = freeView.getLeft() - (hiddenFreeView.getWidth() - freeView.getWidth()) / 2;
            hiddenFreeView.y = freeView.getTop() - (hiddenFreeView.getHeight() - freeView.getHeight()) / 2;
            hiddenFreeView.r = freeView.getRight() + (hiddenFreeView.getWidth() - freeView.getWidth()) / 2;
            hiddenFreeView.b = freeView.getBottom() + (hiddenFreeView.getHeight() - freeView.getHeight()) / 2;
            hiddenFreeView.onLayout(true, freeView.getLeft(), freeView.getTop(), freeView.getRight(), freeView.getBottom());
            hiddenFreeView.setVisibility(View.VISIBLE);
        });
        // Taps that end a drag are ignored. Otherwise the window and placeholder swap visibility,
        // and freeView is re-centred over the placeholder with the same half-width-difference
        // rule.
        hiddenFreeView.setOnClickListener((View v) -> {
            if (!hiddenFreeView.isDrag()) {
                if (freeView.getVisibility() == View.VISIBLE) {
                    freeView.setVisibility(View.GONE);
                    hiddenFreeView.setVisibility(View.VISIBLE);
                } else {
                    freeView.setVisibility(View.VISIBLE);
                    hiddenFreeView.setVisibility(View.GONE);
                }
                freeView.x = hiddenFreeView.getLeft() - (freeView.getWidth() - hiddenFreeView.getWidth()) / 2;
                freeView.y = hiddenFreeView.getTop() - (freeView.getHeight() - hiddenFreeView.getHeight()) / 2;
                freeView.r = hiddenFreeView.getRight() + (freeView.getWidth() - hiddenFreeView.getWidth()) / 2;
                freeView.b = hiddenFreeView.getBottom() + (freeView.getHeight() - hiddenFreeView.getHeight()) / 2;
                freeView.onLayout(true, hiddenFreeView.getLeft(), hiddenFreeView.getTop(), hiddenFreeView.getRight(), hiddenFreeView.getBottom());
            }
        });
        // A plain tap, not a drag end, on the floating window shows the tiny controls for 3 s.
        freeView.setOnClickListener((View v) -> {
            if (!freeView.isDrag()) {
                startDismissControlViewTimer();
            }
        });
        // Tablet path: the list goes into left_container, and the floating windows are placed near
        // the right edge first.
        if (ScreenTools.getInstance().isPad(TKPlayerCoursewareActivity.this)) {
            courseListFrg = CourseListFragment.newInstance(list);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            setFreePosition(false);
            if (courseListFrg != null) {
                transaction.add(R.id.left_container, courseListFrg);
            }
            // The entry's picture goes into img, then playback seeks to the entry's start in
            // milliseconds plus 400. A timePoint of 1, which SeekbarChanged forces on the first
            // entry, uses getTimePointWeb instead. For timePoint 75 the call is seekTo(75400).
            courseListFrg.setCourseClick((courseWareEntity, oldEntity) -> {
                if (null != img && !isDestroyed() ) {
                    Glide.with(this).load(courseWareEntity.getUrl()).into(img);
                }
                if (tkvdStd != null && tkvdStd.mediaInterface != null) {
                    if (courseWareEntity.getTimePoint() == 1){
                        tkvdStd.mediaInterface.seekTo(courseWareEntity.getTimePointWeb() * 1000 + 400);
                    }else{
                        tkvdStd.mediaInterface.seekTo(courseWareEntity.getTimePoint() * 1000 + 400);
                    }

                    tkvdStd.mediaInterface.start();
                    // put a paused player back into the playing state
                    if (tkvdStd.state == TKVd.STATE_PAUSE) {
                        tkvdStd.clickStart();
                    }
                }
            });
            // Runs the transaction synchronously, so courseListFrg is attached before
            // getCourseInfo can call reFresh on it.
            transaction.commitNowAllowingStateLoss();
        } else {
            // Phone path: same click handling as the tablet, but the picture goes to coursePic and
            // the fragment lives in a ViewPager tab.
            courseListFrg = CourseListFragment.newInstance(list);
            courseListFrg.setCourseClick((courseWareEntity, oldEntity) -> {
                if (null != coursePic && !isDestroyed() ) {
                    Glide.with(this).load(courseWareEntity.getUrl()).into(coursePic);
                }
                if (tkvdStd != null && tkvdStd.mediaInterface != null) {
                    if (courseWareEntity.getTimePoint() == 1){
                        tkvdStd.mediaInterface.seekTo(courseWareEntity.getTimePointWeb() * 1000 + 400);
                    }else{
                        tkvdStd.mediaInterface.seekTo(courseWareEntity.getTimePoint() * 1000 + 400);
                    }
                    tkvdStd.mediaInterface.start();
                    // put a paused player back into the playing state
                    if (tkvdStd.state == TKVd.STATE_PAUSE) {
                        tkvdStd.clickStart();
                    }
                }
            });
            tabLayout = (TabLayout) findViewById(R.id.tp_tabLayout);
            viewPager = (ViewPager) findViewById(R.id.content_viewPager);

            CommonFragmentPagerAdapter viewPageAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager());

            initTabLayout();

            viewPageAdapter.addFragment(courseListFrg);

            viewPager.setAdapter(viewPageAdapter);
            viewPager.setCurrentItem(0);

            // Tab 0 shows the list without pictures; any other tab switches the same adapter to
            // pictures.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    courseListFrg.courseListAdapter.setShowPic(!(tab.getPosition() == 0));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /**
     * config.getData() is null when no player config came in the intent; the media lookup runs
     * either way.
     */
    private void initData() {
        if (config != null && config.getData() != null){
            config.getData().setUserNickName(nickName);
            tkvdStd.setPlayerConfig(config.getData());
        }
        getMediaInfo(assetId);
    }

    /**
     * Response handling runs only when the data and its assetId are present; failures are ignored.
     * Order matters: isEncode is settled before the courseware and resume requests go out, and
     * exChangeView runs only after setUp and startVideo have given the player its texture view.
     */
    private void getMediaInfo(String mediaId){
        HttpUtils.doHttpReqeust("GET", "https://api.vodhost.example/vod/clientapi/media/"+mediaId + "?company_id="+companyId, null,"v2", VideoInfoEntity.class, new HttpUtils.ObjectCallback<VideoInfoEntity>() {
            @Override
            public void onSuccess(VideoInfoEntity entity) {
                if (null != entity && entity.getData() != null && entity.getData().getAssetId() != null){
                    tkvdStd.setUp(entity.getData(), true, true);
                    if (entity.getData().getEncryptInfo() != null){
                        if ("1".equals(entity.getData().getEncryptInfo().getEncryptStatus())){
                            isEncode = true;
                        }
                    }
                    tkvdStd.startVideo();
                    tkvdStd.setVideoListener(TKPlayerCoursewareActivity.this);
                    // Marks playback start in whole seconds for the later play-log reports.
                    startTime = System.currentTimeMillis()/1000;
                    // The first swap after loading: isTinyVideo is false here, so the video goes
                    // into the main container and the slide image into freeView.
                    exChangeView();
                    getCourseInfo(entity.getData().getId());
                    if (!isEncode){
                        getVideoProcess(entity.getData().getAssetId());
                    }
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {
            }
        });
    }
    /**
     * Fetches promotion info for a media id and passes the response straight to the player's
     * showAd.
     */
    private void getMediaADInfo(String mediaId){
        HttpUtils.doHttpReqeust("GET", "https://api.vodhost.example/vod/clientapi/video/promote/"+mediaId + "?company_id="+companyId, null,"v2", ADEntity.class, new HttpUtils.ObjectCallback<ADEntity>() {
            @Override
            public void onSuccess(ADEntity entity) {
                tkvdStd.showAd(entity);
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {
            }
        });
    }
    /**
     * Unlike the media lookup, this request passes companyId as its own argument instead of in the
     * query string. Failures are ignored.
     */
    private void getCourseInfo(String mediaId){
        HttpUtils.doHttpReqeust("GET", "https://api.vodhost.example/vod/clientapi/video/courseware/"+mediaId, null,"v2",companyId, CourseEntity.class, new HttpUtils.ObjectCallback<CourseEntity>() {
            @Override
            public void onSuccess(CourseEntity entity) {
                if (null != entity && entity.getData() != null && entity.getData().getTitleList() != null ){
                    if (entity.getData().getTitleList().size() > 0){
                        courseWareList = entity.getData().getTitleList();
                        // The first entry starts selected, and its picture is loaded into
                        // whichever slide views exist, because playback begins at the start.
                        courseWareList.get(0).setSelect(true);
                        if (null != img){
                            if (img != null && !isDestroyed()){
                                Glide.with(TKPlayerCoursewareActivity.this).load(courseWareList.get(0).getUrl()).into(img);
                            }
                        }
                        if (null != coursePic){
                            if (coursePic != null && !isDestroyed()){
                                Glide.with(TKPlayerCoursewareActivity.this).load(courseWareList.get(0).getUrl()).into(coursePic);
                            }
                        }
                    }
                    // Reached even when the title list is empty but non-null, which clears the
                    // list views.
                    courseListFrg.reFresh(courseWareList, isEncode);
                    tkvdStd.setCourseWareInfo(courseWareList);
                }
            }

            @Override
            public void onFaileure(int errorCode, Exception e) {
            }
        });
    }

    /**
     * Adds the list tab and the picture tab, matching the positions read by the tab listener, and
     * hides the tab ripple.
     */
    private void initTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.scheduleList)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.video_view)));
        tabLayout.setTabRippleColor(ColorStateList.valueOf(ContextCompat.getColor(TKPlayerCoursewareActivity.this, R.color.transparent)));
    }

    /**
     * A null config or null language keeps zh/CN. "zh-CN" splits into "zh" and "CN". "es" maps to
     * en/US. Any other value, such as "fr", falls through with the current zh/CN. Both paths set
     * the locale before setContentView, so the layout inflates with the chosen strings.
     */
    private void setPlayerConfig(PlayerConfigEntity.PlayerConfig config) {
        if (null == config || config.getLang() == null){
            MultiLanguageUtil.setConfiguration(this, language, country);
            // Stored even when null, which initData reads as "no config to pass to the player".
            this.config.setData(config);
            setContentView(R.layout.activity_tk_player_courseware);
            initView();
            initData();
            initListener();
            return;
        }
        this.config.setData(config);
        if (config.getLang().equals("zh-CN")){
            String[] split = config.getLang().split("-");
            if (split != null && split.length == 2){
                language = split[0];
                country = split[1];
                MultiLanguageUtil.setConfiguration(this, split[0], split[1]);
            }
        }else if (config.getLang().equals("es")){
            language = "en";
            country = "US";
            MultiLanguageUtil.setConfiguration(this, "en", "US");
        }
        MultiLanguageUtil.setConfiguration(this, language, country);
        setContentView(R.layout.activity_tk_player_courseware);
        initView();
        initData();
        initListener();
    }
    /**
     * Sends one play-log record as query parameters. Start and end are epoch seconds, playTime is
     * their difference, and position and total length are converted from milliseconds. The
     * response is ignored.
     */
    public void reportPlayLog(String startTime, String endTime, String playTime, long position, long totalDur, String company, String assetId, String userId, String deviceType, String osVersion, String deviceOs, String videoTitle, String userName) {
        // 创建HashMap用于存储参数
        Map<String, String> parameters = new HashMap<>();

        // 将参数添加到HashMap中
        parameters.put("startTime", startTime);
        parameters.put("endTime", endTime);
        parameters.put("realPlayTime", playTime);
        // Integer division truncates, e.g. a position of 125900 ms is sent as "125".
        parameters.put("visitDuration", position / 1000 + "");
        parameters.put("totalDuration", totalDur / 1000 + "");
        parameters.put("companyId", company);
        parameters.put("assestId", assetId);
        parameters.put("userId", userId);
        parameters.put("deviceType", deviceType);
        parameters.put("osType", osVersion); // 操作系统版本
        parameters.put("browser", deviceOs); // 浏览器名称
        parameters.put("videoTitle", videoTitle);
        parameters.put("userName", userName);

        HttpUtils.doHttpReqeust("GET", "https://api.vodhost.example/vod/clientapi/reportPlayLog", parameters, ReportLogEntity.class, new HttpUtils.ObjectCallback<ReportLogEntity>() {
            @Override
            public void onSuccess(ReportLogEntity entity) {

            }

            @Override
            public void onFaileure(int errorCode, Exception e) {
            }
        });
    }

    /**
     * Reports from the original startTime, which is never reset, so every pause reports the whole
     * time since playback began. For start 1600 and end 1700, playTime is "100". Device type is
     * sent as "4".
     */
    @Override
    public void VideoPause(VideoInfoEntity.VideoData data) {
        endTime = System.currentTimeMillis()/1000;
        Log.e("getPlayerConfig", "onPause: ");
        String playTime = "" + (endTime - startTime);
        if (startTime != 0 && endTime != 0){
            reportPlayLog("" + startTime,"" + endTime, playTime, data.getCurrentPosition(), data.getTotalDuration(), companyId, data.getAssetId(), userId, "4", Build.VERSION.RELEASE ,"android", data.getVideoTitle(), nickName);
        }
    }

    @Override
    public void VideoReSet(VideoInfoEntity.VideoData data) {

        Log.e("getPlayerConfig", "VideoReSet: ");
    }

    /**
     * If the player's container was left empty, the matching surface is put back into it. On
     * phones the surfaces are swapped again while isTinyVideo is false; on tablets the right-side
     * dialog is closed.
     */
    @Override
    public void VideoBackClick() {
        clickFullscreen = true;
        if (tkvdStd.textureViewContainer.getChildCount() == 0) {
            if (isTinyVideo){
                img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                tkvdStd.textureViewContainer.addView(img);
            }else{
                tkvdStd.textureViewContainer.addView(tkvdStd.textureView);
            }
        }
        if (!ScreenTools.getInstance().isPad(TKPlayerCoursewareActivity.this) && !isTinyVideo) {
            exChangeView();
        }
        if (ScreenTools.getInstance().isPad(TKPlayerCoursewareActivity.this)) {
            if (frgDialog != null) {
                frgDialog.dismiss();
            }
        }
    }
    @Override
    public void NextVideoClick() {
    }
    /**
     * Opens the right-side slide dialog with the encrypt flag and makes this activity its click
     * listener, so picks land in onClick.
     */
    @Override
    public void SlideClick() {
        if (courseListFrg != null) {
            frgDialog = CourseRightDialogFragment.newInstance(list, isEncode);
            frgDialog.show(getSupportFragmentManager(), "");
            //将监听传递给内部Fragment
            frgDialog.setCourseClick(this);
        }
    }

    @Override
    public void videoListClick(boolean isClick) {
    }

    /**
     * Brings the floating window back after it was collapsed into the placeholder.
     */
    @Override
    public void HiddenClick() {
        if (freeView != null) {
            freeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the seekbar percentage to seconds and finds the slide covering that second. With
     * progress 50 and a 600000 ms duration, time = 50*600000/100/1000 = 300. A result of 0 is
     * raised to 1 so it still matches the first entry.
     */
    @Override
    public void SeekbarChanged(SeekBar seekBar) {
        if (courseWareList != null && courseWareList.size() > 0){
            long time = seekBar.getProgress() * tkvdStd.getDuration() / 100 / 1000;
            if (time == 0){
                time = 1;
            }
            Log.i("SeekbarChanged", time+"");
            // Forcing the first entry to 1 makes every time from 1 on fall into some interval.
            // This same value is what sends clicks on that entry to getTimePointWeb.
            courseWareList.get(0).setTimePoint(1);
            int position = 0;
            for (int i = 0; i < courseWareList.size(); i++) {
                // Interval i covers timePoint[i] through timePoint[i+1], both ends inclusive, and
                // the first match wins. With points 1, 60 and 120: time 90 picks index 1, while
                // time 60 picks index 0.
                if (i < courseWareList.size() - 1 && courseWareList.get(i).getTimePoint() <= time && time <= courseWareList.get(i+1).getTimePoint()){
                    // The dialog list is only kept in step while tkvdStd is full screen.
                    if (tkvdStd.screen == TKVd.SCREEN_FULLSCREEN) {
                        if (frgDialog != null && curCoursePositon != i){
                            frgDialog.courseListAdapter.setSelect(i);
                            frgDialog.scrollToPosition(i);
                            position = i;
                        }
                    }
                    if (courseListFrg != null) {
                        if (curCoursePositon != i){
                            courseListFrg.courseListAdapter.setSelect(i);
                            courseListFrg.scrollToPosition(i);
                            position = i;
                        }
                        if (null != img && !isDestroyed()) {
                            Glide.with(this).load(courseListFrg.courseListAdapter.getListInfo().get(i).getUrl()).into(img);
                            Log.i("getUrl", courseListFrg.courseListAdapter.getListInfo().get(i).getUrl());
                        }
                        if (null != coursePic && !isDestroyed()) {
                            Glide.with(this).load(courseListFrg.courseListAdapter.getListInfo().get(i).getUrl()).into(coursePic);
                        }
                        curCoursePositon = i;
                        // Stops at the first matching interval so later entries cannot override
                        // the choice. No return happens when courseListFrg is null.
                        return;
                    }
                }
                // Past the last entry's start, the last entry is selected. curCoursePositon is
                // updated here even when courseListFrg is null.
                if (i == courseWareList.size() - 1 &&  time >= courseWareList.get(i).getTimePoint()){
                    if (tkvdStd.screen == TKVd.SCREEN_FULLSCREEN) {
                        if (frgDialog != null && curCoursePositon != i) {
                            frgDialog.courseListAdapter.setSelect(i);
                            frgDialog.scrollToPosition(i);
                            position = i;
                        }
                    }
                    if (courseListFrg != null) {
                        if (curCoursePositon != i) {
                            courseListFrg.courseListAdapter.setSelect(i);
                            courseListFrg.scrollToPosition(i);
                            position = i;
                        }
                        if (null != img && !isDestroyed()) {
                            Glide.with(this).load(courseListFrg.courseListAdapter.getListInfo().get(i).getUrl()).into(img);
                            Log.i("getUrl", courseListFrg.courseListAdapter.getListInfo().get(i).getUrl());
                        }
                        if (null != coursePic && !isDestroyed()) {
                            Glide.with(this).load(courseListFrg.courseListAdapter.getListInfo().get(i).getUrl()).into(coursePic);
                        }
                    }
                    curCoursePositon = i;
                }
            }
        }
    }

    /**
     * Called by the player when the current slide changes during playback.
     */
    @Override
    public void ShowCourseWare(int index, CourseWareEntity courseWareEntity) {

        // Syncs both lists and both slide views to entry index. List selection is skipped when
        // index is already current, but pictures are reloaded on every call.
        if (courseListFrg != null && courseListFrg.courseListAdapter != null && courseWareEntity != null && courseWareEntity.getUrl() != null) {
            if (curCoursePositon != index){
                courseListFrg.courseListAdapter.setSelect(index);
                courseListFrg.scrollToPosition(index);
            }
            if (null != img && !isDestroyed()) {
                Glide.with(this).load(courseWareEntity.getUrl()).into(img);
            }
            if (null != coursePic && !isDestroyed()) {
                Glide.with(this).load(courseWareEntity.getUrl()).into(coursePic);
            }
        }
        if (frgDialog != null && frgDialog.courseListAdapter != null) {
            if (curCoursePositon != index){
                frgDialog.courseListAdapter.setSelect(index);
                frgDialog.scrollToPosition(index);
            }

        }
        curCoursePositon = index;
    }

    /**
     * Passes the position from the player on to the resume-point upload as endTime.
     */
    @Override
    public void VideoProcessUpload(VideoInfoEntity.VideoData videoData, long currentPosition) {
        uploadVideoProcess(videoData.getAssetId(), currentPosition);
    }

    /**
     * Request code 1111 with RESULT_OK carries an updated slide list in "extra_list", which
     * replaces the side or tab list's entries.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111 && resultCode == RESULT_OK){
            if (courseListFrg != null && data != null && data.getSerializableExtra("extra_list") != null){
                courseListFrg.reFresh((List<CourseWareEntity>) data.getSerializableExtra("extra_list"), isEncode);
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

    /**
     * Lets the player library react to the activity pausing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TKVd.goOnPlayOnPause();
    }

    /**
     * The observer and hide timer are stopped first. The final play log and resume point are read
     * from the player before releaseAllVideos, which runs last.
     */
    @Override
    protected void onDestroy() {
        if (null != mRotationObserver) {
            mRotationObserver.stopObserver();
        }
        cancelDismissControlViewTimer();
        endTime = System.currentTimeMillis()/1000;
        if (tkvdStd != null) {
            VideoInfoEntity.VideoData videoData = tkvdStd.videoData;
            if (videoData != null) {
                // Writes the live duration and position back into videoData, so the log uses
                // current values rather than ones cached at setUp.
                videoData.setTotalDuration(tkvdStd.getDuration());
                videoData.setCurrentPosition(tkvdStd.getCurrentPositionWhenPlaying());
                String playTime = "" + (endTime - startTime);
                if (startTime != 0 && endTime != 0){
                    reportPlayLog("" + startTime,"" + endTime, playTime, videoData.getCurrentPosition(), videoData.getTotalDuration(), companyId, videoData.getAssetId(), userId, "4", Build.VERSION.RELEASE ,"android", videoData.getVideoTitle(), nickName);
                }
                // Milliseconds to whole seconds, e.g. 125900 becomes 125, to match what
                // getVideoProcess reads back.
                uploadVideoProcess(videoData.getAssetId(), tkvdStd.getCurrentPositionWhenPlaying()/1000);
            }
        }

        super.onDestroy();
        Log.e("getPlayerConfig", "onDestroy" );
        TKVd.releaseAllVideos();
    }

    /**
     * Swaps which surface, video texture or slide image, fills the player's main container and
     * which fills the floating freeView. Both are emptied first so each view can be re-parented.
     * In fullscreen, freeView is moved out of root into the player's vg so it stays above the
     * fullscreen player.
     */
    public void exChangeView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        freeView.removeAllViews();
        tkvdStd.textureViewContainer.removeAllViews();
        if (isTinyVideo) {
            if (null != tkvdStd && tkvdStd.textureView != null){
                ViewGroup.LayoutParams textureParams = tkvdStd.textureView.getLayoutParams();
                textureParams.width = ScreenUtil.dp2px(this, 320);
            }
            if (tkvdStd.screen == TKVd.SCREEN_FULLSCREEN && tkvdStd.vg != null) {
                tkvdStd.removeView(tkvdStd.textureView);
                tkvdStd.textureViewContainer.addView(img);
                freeView.addView(tkvdStd.textureView, layoutParams);
                // Removed from root and from any other parent, because addView throws when the
                // child already has a parent.
                root.removeView(freeView);
                if (freeView.getParent() != null){
                    ViewGroup viewParent = (ViewGroup) freeView.getParent();
                    viewParent.removeView(freeView);
                }
                tkvdStd.vg.addView(freeView);
            } else {
                tkvdStd.textureViewContainer.addView(img);
                // The texture view is detached from wherever it sits before it goes into freeView,
                // for the same single-parent rule.
                if (tkvdStd.textureView.getParent() != null){
                    ViewGroup viewParent = (ViewGroup) tkvdStd.textureView.getParent();
                    viewParent.removeView(tkvdStd.textureView);
                }
                freeView.addView(tkvdStd.textureView, layoutParams);
            }
        } else {
            if (tkvdStd.screen == TKVd.SCREEN_FULLSCREEN && tkvdStd.vg != null) {
                tkvdStd.textureViewContainer.removeView(img);
                freeView.removeView(tkvdStd.textureView);
                tkvdStd.textureViewContainer.addView(tkvdStd.textureView);
                freeView.addView(img);
            } else {
                if ( null != tkvdStd && tkvdStd.textureView != null){
                    tkvdStd.textureViewContainer.addView(tkvdStd.textureView);
                    freeView.addView(img);
                }
            }

        }
        // Added last so the tiny controls sit above the video or slide inside freeView. They start
        // hidden until a tap.
        freeView.addView(tinyControl);
        tinyControl.setVisibility(View.GONE);
        isTinyVideo = !isTinyVideo;
        // Tells the player the inverse of the new flag.
        tkvdStd.setIsVidoUp(!isTinyVideo);
    }

    /**
     * Variant of the swap that builds a fresh CENTER_CROP slide image on each call. It clears the
     * player's vg first unless clickFullscreen is set or the video is already in the main
     * container, and in fullscreen it re-adds the player itself to vg before the floating window.
     */
    private void exChangeView2() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        freeView.removeAllViews();
        tkvdStd.textureViewContainer.removeAllViews();
        img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!clickFullscreen) {
            if (tkvdStd.vg != null && !isTinyVideo){
                tkvdStd.vg.removeAllViews();
            }
        }
        if (!isTinyVideo) {
            if (tkvdStd.screen == TKVd.SCREEN_FULLSCREEN && tkvdStd.vg != null) {
                tkvdStd.removeView(tkvdStd.textureView);
                tkvdStd.textureViewContainer.addView(img);
                freeView.addView(tkvdStd.textureView);
                root.removeView(freeView);
                if (freeView.getParent() != null){
                    ViewGroup viewParent = (ViewGroup) freeView.getParent();
                    viewParent.removeView(freeView);
                }
                tkvdStd.vg.addView(freeView);
            } else {
                tkvdStd.textureViewContainer.addView(img);
                freeView.addView(tkvdStd.textureView, layoutParams);
            }
        } else {
            if (tkvdStd.screen == TKVd.SCREEN_FULLSCREEN && tkvdStd.vg != null) {
                tkvdStd.textureViewContainer.addView(tkvdStd.textureView);
                if (tkvdStd.vg.getChildCount() > 0) {
                    tkvdStd.vg.removeAllViews();
                }
                if (tkvdStd.getParent() != null) {
                    ((ViewGroup) tkvdStd.getParent()).removeView(tkvdStd);
                }
                tkvdStd.vg.addView(tkvdStd);
                freeView.addView(img);
                root.removeView(freeView);
                tkvdStd.vg.addView(freeView);
            } else {
                tkvdStd.textureViewContainer.addView(tkvdStd.textureView);
                freeView.addView(img);
            }

        }
        freeView.addView(tinyControl);
        tinyControl.setVisibility(View.GONE);
        isTinyVideo = !isTinyVideo;
    }

    /**
     * Shows the tiny controls and the phone exchange button. courseBack shows only while slides
     * are on top. Any pending hide is cancelled, so each tap restarts the full 3 s.
     */
    private void startDismissControlViewTimer() {
        if (null != tinyControl){
            tinyControl.setVisibility(View.VISIBLE);
        }
        if (null != exchange4Phone){
            exchange4Phone.setVisibility(View.VISIBLE);
        }
        if (null != courseBack){
            if (!isVideoUP){
                courseBack.setVisibility(View.VISIBLE);
            }else{
                courseBack.setVisibility(View.GONE);
            }
        }
        cancelDismissControlViewTimer();
        DISMISS_CONTROL_VIEW_TIMER = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        DISMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 3000);
    }

    /**
     * Click from the right-side dialog list. It seeks with the same timePoint rule as the side
     * list, then loads the picture into both slide views. curCoursePositon is left unchanged.
     */
    @Override
    public void onClick(CourseWareEntity entity, CourseWareEntity oldEntity) {
        if (tkvdStd != null && tkvdStd.mediaInterface != null) {
            if (entity.getTimePoint() == 1){
                tkvdStd.mediaInterface.seekTo(entity.getTimePointWeb() * 1000 + 400);
            }else{
                tkvdStd.mediaInterface.seekTo(entity.getTimePoint() * 1000 + 400);
            }
            tkvdStd.mediaInterface.start();
            // put a paused player back into the playing state
            if (tkvdStd.state == TKVd.STATE_PAUSE) {
                tkvdStd.clickStart();
            }
        }
        if (null != img && !isDestroyed()) {
            Glide.with(this).load(entity.getUrl()).into(img);
        }
        if (null != coursePic && !isDestroyed()) {
            Glide.with(this).load(entity.getUrl()).into(coursePic);
        }
    }

    /**
     * Runs on the Timer thread, so every visibility change is posted to the view's UI thread
     * instead of being applied directly.
     */
    public void dissmissControlView() {
        if (null != freeView) {
            if (tinyControl != null) {
                freeView.post(() -> tinyControl.setVisibility(View.GONE));
            }
        }
        if (null != courseContent) {
            if (exchange4Phone != null) {
                courseContent.post(() -> exchange4Phone.setVisibility(View.GONE));
            }
        }
        if (null != courseContent) {
            if (courseBack != null) {
                courseContent.post(() -> courseBack.setVisibility(View.GONE));
            }
        }
    }

    /**
     * Cancels both the timer and its task. Safe before the first schedule because both fields
     * start null.
     */
    public void cancelDismissControlViewTimer() {
        if (DISMISS_CONTROL_VIEW_TIMER != null) {
            DISMISS_CONTROL_VIEW_TIMER.cancel();
        }
        if (mDismissControlViewTimerTask != null) {
            mDismissControlViewTimerTask.cancel();
        }
    }

    /**
     * When slides are on top (phone), the player's back button shows only in landscape. Leaving
     * landscape closes the right-side dialog.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isVideoUP){
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                tkvdStd.backButton.setVisibility(View.VISIBLE);
            }else {
                tkvdStd.backButton.setVisibility(View.GONE);
            }
            courseBack.setVisibility(View.GONE);
        }else{
            if (tkvdStd != null && tkvdStd.backButton != null){
                tkvdStd.backButton.setVisibility(View.VISIBLE);
            }
            if (courseBack != null){
                courseBack.setVisibility(View.GONE);
            }

        }
        if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
            if (null != frgDialog) {
                frgDialog.dismiss();
            }
        }
        // The app locale is applied to the live resources configuration and again through
        // MultiLanguageUtil after every configuration change.
        Locale myLocale = new Locale(language);
        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(myLocale);
        } else {
            conf.locale = myLocale;
        }
        MultiLanguageUtil.setConfiguration(TKPlayerCoursewareActivity.this, language, country);
        // On phones the player follows the rotation unless the user picked the screen mode or
        // locked it. Without a data source yet, the fullscreen switch waits 600 ms.
        if (null != tkvdStd && !ScreenTools.getInstance().isPad(TKPlayerCoursewareActivity.this)
                && !tkvdStd.isUserClick && !tkvdStd.mLockCurScreen) {
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                if (tkvdStd.jzDataSource == null){
                    tkvdStd.postDelayed(() -> tkvdStd.gotoFullscreenForSensor(),600);
                }else{
                    tkvdStd.gotoFullscreenForSensor();
                }

            }else{
                tkvdStd.gotoNormalScreenSensor();
            }
        }
        // Closes the player's more, clarity and speed popups so none stay open across the layout
        // change.
        if (null != tkvdStd) {
            if (tkvdStd.moreDialog != null) {
                tkvdStd.moreDialog.dismiss();
            }
            if (tkvdStd.clarituDialog != null) {
                tkvdStd.clarituDialog.dismiss();
            }
            if (tkvdStd.speedDialog != null) {
                tkvdStd.speedDialog.dismiss();
            }
        }
    }

    /**
     * Scheduled 3 s after a tap and run on the Timer's background thread.
     */
    public class DismissControlViewTimerTask extends TimerTask {
        @Override
        public void run() {
            dissmissControlView();
        }
    }
    /**
     * POSTs the resume point for this user and asset. endTime is a position, not a clock time, and
     * type "2" matches the query in getVideoProcess. The response is ignored.
     */
    private void uploadVideoProcess(String assetId, long endTime) {
        Map<String, String> parameters = new HashMap<>();
        // 将参数添加到HashMap中
        parameters.put("assestId", assetId);
        parameters.put("userId", userId);
        parameters.put("endTime", endTime+ "");
        parameters.put("type","2");

        HttpUtils.doHttpReqeust("POST", "https://api.vodhost.example/vod/clientapi/playLog/reportEnd", parameters, "v2", companyId, ReportLogEntity.class, new HttpUtils.ObjectCallback<ReportLogEntity>() {
            @Override
            public void onSuccess(ReportLogEntity entity) {

            }

            @Override
            public void onFaileure(int errorCode, Exception e) {
            }
        });
    }
    /**
     * Reads the saved resume point for this user and asset. An end time of 0 means nothing is
     * saved, and the player then keeps its own start position.
     */
    private void getVideoProcess(String assetId) {
        HttpUtils.doHttpReqeust("GET", "https://api.vodhost.example/vod/clientapi/playLog?user_id="+userId+"&asset_id="+assetId + "&type=2", null, "v2", companyId, VideoProcessEntity.class, new HttpUtils.ObjectCallback<VideoProcessEntity>() {
            @Override
            public void onSuccess(VideoProcessEntity entity) {
                if (entity != null && entity.getData() != null){
                    if (entity.getData().getEndTime() != 0) {
                        tkvdStd.setVideoProcess(entity.getData().getEndTime());
                    }
                }

            }

            @Override
            public void onFaileure(int errorCode, Exception e) {
            }
        });
    }

    /**
     * Sets the floating window and its placeholder as left margins measured back from a screen
     * edge. For isPhone false on a 2560 px wide screen at density 2, freeView's margin is 2560 -
     * 960 = 1600 px. The placeholder also sits 55 dp from the top.
     */
    public void setFreePosition(boolean isPhone) {
        FrameLayout.LayoutParams layoutParams;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statHeight = this.getResources().getDimensionPixelSize(resourceId);
        if (!isPhone) {
            layoutParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            layoutParams.leftMargin = ScreenTools.getScreenWidth() - ScreenUtil.dp2px(this, 480);
            layoutParams = (FrameLayout.LayoutParams) hiddenFreeView.getLayoutParams();
            layoutParams.leftMargin = ScreenTools.getScreenWidth() - ScreenUtil.dp2px(this, 390);
            layoutParams.topMargin = ScreenUtil.dp2px(this, 55);
        } else {
            layoutParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            if (ScreenTools.getInstance().isPad(this)){
                layoutParams.leftMargin = ScreenTools.getScreenWidth() - ScreenUtil.dp2px(this, 240);
            }else{
                layoutParams.leftMargin = ScreenTools.getScreenHeight() - ScreenUtil.dp2px(this, 240);
            }
            layoutParams = (FrameLayout.LayoutParams) hiddenFreeView.getLayoutParams();
            layoutParams.leftMargin = ScreenTools.getScreenWidth() - ScreenUtil.dp2px(this, 165);
            layoutParams.topMargin = ScreenUtil.dp2px(this, 55);
        }

    }

    /**
     * After the storage permission dialog, retries the pending screenshot save when every returned
     * result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasAllGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            // An empty result array leaves hasAllGranted true, so checkPermission below decides
            // and may ask again.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                hasAllGranted = false;
            }
        }
        //如果所有的权限都授予了, 则保存截图
        if (hasAllGranted) {
            if (null != tkvdStd && checkPermission()) {
                tkvdStd.saveImageToGallery(TKPlayerCoursewareActivity.this, tkvdStd.initCoverHigh());
            }
        }

    }

    /**
     * Watches the system auto-rotate setting. It is registered in onResume, once however often
     * that runs, and unregistered in onDestroy.
     */
    private class RotationObserver extends ContentObserver {
        ContentResolver mResolver;

        /**
         * The resolver is kept once so start and stop unregister and register the same instance
         * against the same resolver.
         */
        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContentResolver();
        }

        //屏幕旋转设置改变时调用
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!ScreenTools.getInstance().isPad(TKPlayerCoursewareActivity.this)){
                if (isAutoRotateOn()) {
                    TKUtils.setRequestedOrientation(TKPlayerCoursewareActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    ScreenTools.getInstance().setPortrait(TKPlayerCoursewareActivity.this);
                }
            }
            Toast.makeText(TKPlayerCoursewareActivity.this, "旋转屏幕设置有变化", Toast.LENGTH_SHORT).show();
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

    /**
     * Reads the system auto-rotate flag. A missing setting defaults to 0 and counts as off.
     */
    protected boolean isAutoRotateOn() {
        return (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)
                == 1);
    }

    /**
     * Registers the rotation observer again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != mRotationObserver) {
            mRotationObserver.startObserver();
        }
    }

    /**
     * Player request to save a screenshot. When permission is missing, checkPermission starts the
     * request and the save is retried in onRequestPermissionsResult.
     */
    @Override
    public void saveScreenShots() {
        if (null != tkvdStd && checkPermission()) {
            tkvdStd.saveImageToGallery(TKPlayerCoursewareActivity.this, tkvdStd.initCoverHigh());
        }
    }

    /**
     * Below API 23 storage access is granted at install, so the method returns true. Otherwise a
     * missing read or write grant returns false at once and asks for both with request code 102;
     * the answer arrives later in onRequestPermissionsResult.
     */
    public Boolean checkPermission() {
        Boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0才用动态权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
            }
            Log.i("读写权限获取", " ： " + flag);
            if (!flag) {
                // 没有权限，申请权限。
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }
        }
        return flag;
    }

    /**
     * Empty; it is still called last in both setPlayerConfig paths.
     */
    private void initListener() {
    }
}
