/*
 * Extends the TKVd player view with playlist buttons, a danmaku (scrolling comment) layer, DLNA
 * casting and timed overlays: subtitles, an ad, point marks with tips, and pop-up questions. init
 * finds the views and routes their clicks to onClick, which hands most actions to the
 * VideoListener; until setVideoListener is called, every click falls through to TKVd. setUp
 * rebuilds an empty danmaku timeline before the base setup, and setState starts or pauses it with
 * playback. Each onProgress keeps the danmaku clock in step and calls updateOverlays, which fires
 * the points and questions whose time falls between the previous and the current position. While
 * isCasting is set, the play button and the seek bar act on the renderer through the listener
 * instead of local playback.
 */
package com.obnovex.cloudplayer.corelibrary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnovex.cloudplayer.corelibrary.activity.ADWebviewActivity;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.RemoteItem;
import com.obnovex.cloudplayer.corelibrary.dlna.manager.ClingManager;
import com.obnovex.cloudplayer.corelibrary.entity.ADEntity;
import com.obnovex.cloudplayer.corelibrary.entity.PlayerConfigEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoInfoEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoPointEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoQuestionEntity;
import com.obnovex.cloudplayer.corelibrary.fragment.VideoDlnaDialogFragment;
import com.obnovex.cloudplayer.corelibrary.srt.SubtitleInfo;
import com.obnovex.cloudplayer.corelibrary.srt.SubtitleLineInfo;
import com.obnovex.cloudplayer.corelibrary.weiget.TKExamPopupView;
import com.obnovex.cloudplayer.corelibrary.weiget.TKVideoTipsPopupView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The playlist player: TKVd plus next, list, screenshot, picture-in-picture, danmaku, casting and
 * the overlays (subtitles, ads, points, questions, logo, marquee).
 */
public class TKVdStd extends TKVd {

    /**
     * Null until setVideoListener; while null, onClick sends every click to TKVd.
     */
    private VideoListener listener;
    public View nextButton, listButton, screenshotButton, pipButton, castButton;
    // toggles mLockCurScreen (phones)
    private TextView lockButton;
    /**
     * Orientation the activity requested before the lock, restored when the lock is released.
     */
    private int unlockedOrientation;

    // danmaku
    public boolean isDanmuOpen;
    public ImageView danmuSwitch;
    public TextView danmuSend;
    public View danmuSetting;
    public DanmakuView danmakuView;
    public DanmakuContext danmakuContext;
    // the activity keeps danmaku paused while this has children; the player adds none
    public ViewGroup beforeCheckContainer;
    /**
     * 0 = top quarter, 1 = top half, 2 = whole player; 2 means no line limit in applyDanmuArea.
     */
    private int danmuArea;

    // question popup, shown by the question overlay
    public TKExamPopupView pop1;

    // casting
    public VideoDlnaDialogFragment dlnaFrg;
    public ImageView start;
    public LinearLayout castView;
    private TextView castState;
    /**
     * Set once a renderer is picked and cleared by the stop button; while set, the start buttons
     * and seek bar control the cast.
     */
    private boolean isCasting;
    // renderer position in seconds
    private int dlnaCurPosition;

    public TKVdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tk_layout_player_std;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        nextButton = findViewById(R.id.tkp_next);
        listButton = findViewById(R.id.tkp_list);
        screenshotButton = findViewById(R.id.tkp_screenshot);
        pipButton = findViewById(R.id.tkp_pip);
        castButton = findViewById(R.id.tkp_cast);
        lockButton = findViewById(R.id.tkp_lock);
        // Pads get no lock button, so onClick's lock branch only runs on phones.
        lockButton.setVisibility(isPad() ? GONE : VISIBLE);
        danmuSwitch = findViewById(R.id.tkp_danmu_switch);
        danmuSend = findViewById(R.id.tkp_danmu_send);
        danmuSetting = findViewById(R.id.tkp_danmu_setting);
        danmakuView = findViewById(R.id.tkp_danmaku);
        beforeCheckContainer = findViewById(R.id.tkp_before_check);
        castView = findViewById(R.id.tkp_cast_view);
        castState = findViewById(R.id.tkp_cast_state);
        start = findViewById(R.id.tkp_cast_play);
        // The cast stop and change views are only looked up here, so onClick matches them by id
        // rather than by field.
        View[] buttons = {lockButton, nextButton, listButton, screenshotButton, pipButton, castButton, danmuSwitch,
                danmuSend, danmuSetting, start, findViewById(R.id.tkp_cast_stop), findViewById(R.id.tkp_cast_change)};
        for (View button : buttons) {
            button.setOnClickListener(this);
        }
        // Danmaku starts on and fills the whole player until setPlayerConfig or the area setting
        // changes it.
        isDanmuOpen = true;
        danmuArea = 2;
        danmakuContext = DanmakuContext.create();
        // A popup exists from the start so clickBack can call pop1.isShowing() before any
        // question; showQuestion replaces it.
        pop1 = new TKExamPopupView(context, true, this);
        initOverlays();
        // onScreenChanged returns early while danmuSwitch is null, so calls reached before the
        // lookups above do nothing; this call applies the button visibility for the current
        // screen.
        onScreenChanged();
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
        // The same object also serves as TKVd's playListener, so base playback callbacks and the
        // extra ones here reach one receiver.
        playListener = listener;
    }

    /** The player's settings: logo and marquee (TKVd), danmaku on/off. */
    @Override
    public void setPlayerConfig(PlayerConfigEntity.PlayerConfig config) {
        super.setPlayerConfig(config);
        // updateDanmuControls reads playerConfig, so it runs after super.setPlayerConfig.
        isDanmuOpen = config.isShowDanmu();
        updateDanmuControls();
    }

    @Override
    public void setUp(VideoInfoEntity.VideoData data, boolean autoPlay) {
        // History is in seconds; minus 1 makes a point or question at exactly that time count as
        // passed on the first progress. Example: history 30 gives 29999, and a question at 30 s
        // satisfies 29999 < 30000 <= position.
        lastOverlayPosition = data.getHistoryPosition() * 1000 - 1;
        // a fresh danmaku timeline; the activity adds the comments
        danmakuView.release();
        danmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        }, danmakuContext);
        if (isDanmuOpen) {
            danmakuView.show();
        } else {
            danmakuView.hide();
        }
        // Runs last, so state changes triggered by the base setup find the new danmaku timeline
        // ready.
        super.setUp(data, autoPlay);
    }

    @Override
    protected void setState(int newState) {
        super.setState(newState);
        // setState can be reached before init has found danmakuView.
        if (danmakuView == null) {
            return;
        }
        // Any state other than playing, including pause, buffering and completion, pauses the
        // comments.
        if (newState == STATE_PLAYING) {
            danmakuView.start(getCurrentPositionWhenPlaying());
        } else {
            danmakuView.pause();
        }
    }

    @Override
    protected void onProgress(long position, long duration) {
        // keeps the danmaku clock with the video (it runs at normal speed on its own)
        if (!danmakuView.isPaused() && Math.abs(danmakuView.getCurrentTime() - position) > 1000) {
            danmakuView.seekTo(position);
        }
        // The progress callback is the only driver of subtitles, point tips and questions.
        updateOverlays(position, duration);
    }

    @Override
    public void seekTo(long ms) {
        super.seekTo(ms);
        // A manual seek moves the comments at once instead of waiting for the drift check in
        // onProgress.
        danmakuView.seekTo(ms);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (listener == null) {
            super.onClick(v);
        } else if (isCasting && (v == startButton || v == start)) {
            listener.dlnaPlay(-1);
        } else if (v == lockButton) {
            // locked: rotation neither turns the activity nor changes the screen
            mLockCurScreen = !mLockCurScreen;
            if (mLockCurScreen) {
                // Remembered before locking so unlocking restores whatever the activity had, not a
                // fixed orientation.
                unlockedOrientation = scanForActivity().getRequestedOrientation();
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                setOrientation(unlockedOrientation);
            }
            lockButton.setText(mLockCurScreen ? R.string.tkp_unlock : R.string.tkp_lock);
        } else if (v == nextButton) {
            listener.NextVideoClick();
        } else if (v == listButton) {
            listener.videoListClick(true);
        } else if (v == screenshotButton) {
            listener.saveScreenShots();
        } else if (v == pipButton) {
            listener.pipClick();
        } else if (v == castButton || id == R.id.tkp_cast_change) {
            showDlnaDialog();
        } else if (id == R.id.tkp_cast_stop) {
            // Cleared before telling the listener, so later start clicks and seek bar changes act
            // on local playback again.
            isCasting = false;
            castView.setVisibility(GONE);
            listener.dlnaStop();
        } else if (v == danmuSwitch) {
            // The flag is flipped first so showDanmmu sees the new value and the icon and buttons
            // match it.
            isDanmuOpen = !isDanmuOpen;
            if (isDanmuOpen) {
                showDanmmu();
            } else {
                hideDanmmu();
            }
            updateDanmuControls();
            listener.VideoDanmuSwtichClick(videoData);
        } else if (v == danmuSend) {
            listener.VideoDanmuSendClick(videoData);
        } else if (v == danmuSetting) {
            listener.VideoDanmuSettingClick(videoData, true);
        } else {
            super.onClick(v);
        }
    }

    /** Full screen: back to normal and VideoBackClick; normal screen: closeView. */
    @Override
    public void clickBack() {
        // In normal screen back closes the view and the full-screen restore below is skipped.
        if (screen != SCREEN_FULLSCREEN) {
            if (listener != null) {
                listener.closeView();
            }
            return;
        }
        super.clickBack();
        // a showing popup ignores a new content view: show it again in its normal-screen look
        if (pop1.isShowing()) {
            pop1.dismiss();
            // Posted, so the popup is shown again after the current callback returns.
            post(new Runnable() {
                @Override
                public void run() {
                    pop1.setIsFullView(false);
                    pop1.show(TKVdStd.this);
                }
            });
        }
    }

    @Override
    protected void onScreenChanged() {
        super.onScreenChanged();
        if (danmuSwitch == null) {
            return;
        }
        // Next and list only in full screen; picture-in-picture also in normal screen on pads.
        boolean full = screen == SCREEN_FULLSCREEN;
        nextButton.setVisibility(full ? VISIBLE : GONE);
        listButton.setVisibility(full ? VISIBLE : GONE);
        pipButton.setVisibility(full || isPad() ? VISIBLE : GONE);
        updateDanmuControls();
    }

    private void updateDanmuControls() {
        // phones have the activity's danmaku bar below the player in normal screen
        boolean danmu = playerConfig != null && playerConfig.isShowDanmu() && (screen == SCREEN_FULLSCREEN || isPad());
        danmuSwitch.setVisibility(danmu ? VISIBLE : GONE);
        danmuSwitch.setImageResource(isDanmuOpen ? R.drawable.icon_barrage_open : R.drawable.icon_barrage_close_gray);
        danmuSend.setVisibility(danmu && isDanmuOpen ? VISIBLE : GONE);
        danmuSetting.setVisibility(danmu && isDanmuOpen ? VISIBLE : GONE);
    }

    /** Also closes the full-screen list and danmaku settings. */
    @Override
    public void gotoNormalScreen() {
        // Read before super changes screen, so the list and danmaku settings close only when
        // leaving full screen.
        boolean wasFull = screen == SCREEN_FULLSCREEN;
        super.gotoNormalScreen();
        if (wasFull && listener != null) {
            listener.videoListClick(false);
            listener.VideoDanmuSettingClick(videoData, false);
        }
    }

    /** Hides every control at once (picture-in-picture). */
    public void hideAllWidgetDirect() {
        setControlsVisible(false);
        controlsHeld = true;
        castView.setVisibility(GONE);
    }

    /** Shows the controls again. */
    public void showAllWidget() {
        controlsHeld = false;
        setControlsVisible(true);
        // The cast view comes back only while a cast is active.
        castView.setVisibility(isCasting ? VISIBLE : GONE);
    }

    // ---------------------------------------------------------------- danmaku

    /** Adds a comment at timeMs of the video; the user's own comments get a border. */
    public void addDanmaku(String text, boolean isSelf, long timeMs) {
        // Every comment scrolls right to left in white at the 16 sp base that setDanmuTxtSize
        // scales.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.text = text;
        danmaku.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        danmaku.textColor = Color.WHITE;
        // Border color 0 means no border; only the user's own comments are also marked live.
        danmaku.borderColor = isSelf ? Color.GREEN : 0;
        danmaku.isLive = isSelf;
        danmaku.setTime(timeMs);
        danmakuView.addDanmaku(danmaku);
    }

    /** Text size in sp (14-20), as a scale of the 16 sp base. */
    public void setDanmuTxtSize(int size) {
        // Example: 20 sp gives scale 1.25; the line limit is recomputed because line height
        // depends on the scale.
        danmakuContext.setScaleTextSize(size / 16f);
        applyDanmuArea(getHeight());
    }

    /** Area the comments use, as lines of the context: 0 = a band at the top (a quarter), 1 = the top half, 2 = the whole player. */
    public void setDanmuAreaSize(int size) {
        danmuArea = size;
        applyDanmuArea(getHeight());
    }

    private void applyDanmuArea(int height) {
        Map<Integer, Integer> lines = null;
        // Area 2 leaves the map null, so setMaximumLines sets no limit.
        if (danmuArea < 2) {
            // a line of the view is 1.2 x the scaled text
            float line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics())
                    * danmakuContext.scaleTextSize * 1.2f;
            lines = new HashMap<>();
            // Integer division comes first, then the float line. Example: height 800 px, 16 sp =
            // 48 px, scale 1 gives a 57.6 px line; area 0 gives 200 / 57.6 = 3 lines, area 1 gives
            // 400 / 57.6 = 6; at least one line always.
            lines.put(BaseDanmaku.TYPE_SCROLL_RL, Math.max(1, (int) (height * (danmuArea + 1) / 4 / line)));
        }
        danmakuContext.setMaximumLines(lines);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the new height h passed in, since getHeight() is not read here; runs after this
        // callback returns.
        post(new Runnable() {
            @Override
            public void run() {
                applyDanmuArea(h);
            }
        });
    }

    public void showDanmmu() {
        // Does nothing when the user has turned danmaku off, while hideDanmmu always hides.
        if (isDanmuOpen) {
            danmakuView.show();
        }
    }

    public void hideDanmmu() {
        danmakuView.hide();
    }

    public void releaseDanMu() {
        danmakuView.release();
    }

    // ---------------------------------------------------------------- casting

    private void showDlnaDialog() {
        // The renderer item takes the current title and source URL before any device is chosen.
        ClingManager.getInstance().setRemoteItem(new RemoteItem(videoData.getVideoTitle(), jzDataSource.getCurrentUrl()));
        dlnaFrg = VideoDlnaDialogFragment.newInstance(screen == SCREEN_FULLSCREEN);
        dlnaFrg.setDeviceListener(new VideoDlnaDialogFragment.DeviceSelect() {
            @Override
            public void onItemClick(int position, Object object) {
                // Changing device resumes from the renderer's position (seconds to ms); a first
                // cast starts from the local position in ms.
                if (isCasting) {
                    listener.changeDlnaPaly(dlnaCurPosition * 1000);
                } else {
                    listener.dlnaPlay((int) getCurrentPositionWhenPlaying());
                }
                showCastView();
                dlnaFrg.dismiss();
            }
        });
        dlnaFrg.show(fragmentManager(), "dlna");
        // its views exist at once (device events refresh it)
        fragmentManager().executePendingTransactions();
        // Called after the pending transaction runs, so the dialog's views exist when the listener
        // refreshes devices.
        listener.dlnaClick();
    }

    private void showCastView() {
        // Local playback is paused so the video does not play both here and on the renderer.
        if (state == STATE_PLAYING) {
            clickStart();
        }
        isCasting = true;
        castState.setText(R.string.tkp_casting);
        castView.setVisibility(VISIBLE);
    }

    /** The renderer plays: the cast view shows "casting". */
    public void reShowCastView() {
        if (isCasting) {
            castState.setText(R.string.tkp_casting);
            castView.setVisibility(VISIBLE);
        }
    }

    /** The renderer stopped: the cast view says so (its play icon casts again). */
    public void showCastEndView() {
        if (isCasting) {
            castState.setText(R.string.tkp_cast_end);
        }
    }

    /** Renderer position in seconds. */
    public void setDlnaCurPosition(int position) {
        dlnaCurPosition = position;
    }

    @Override
    protected void onSeekBarChanged(SeekBar seekBar) {
        // While casting, a seek bar change is passed to the listener instead of seeking locally.
        if (isCasting) {
            listener.dlnaSeekCast(seekBar);
        } else {
            super.onSeekBarChanged(seekBar);
        }
    }

    // ---------------------------------------------------------------- overlays

    // subtitle lines of the top / bottom track; null = none
    private List<SubtitleLineInfo> topLines, downLines;
    private TextView subtitleTop, subtitleDown, adText;
    private ImageView adPic;
    private ADEntity.DataBean ad;
    // picture-in-picture hides these
    private boolean subtitleHidden, adHidden;
    /**
     * Points of the current video, or null; markPoints turns them into seek bar ticks.
     */
    List<VideoPointEntity.PointBean> points;
    // duration (ms) the point marks were placed for
    private long pointsDuration;
    TKVideoTipsPopupView tipsPopup;
    List<VideoQuestionEntity.VideoQuestion> questions;
    // answered or skipped in this viewing
    private final Set<VideoQuestionEntity.VideoQuestion> doneQuestions = new HashSet<>();
    // position of the previous progress: a point or question is reached when the position passes its time
    private long lastOverlayPosition;

    private void initOverlays() {
        subtitleTop = findViewById(R.id.tkp_subtitle_top);
        subtitleDown = findViewById(R.id.tkp_subtitle_down);
        adPic = findViewById(R.id.tkp_ad_pic);
        adText = findViewById(R.id.tkp_ad_text);
        OnClickListener adClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ad without a link ignores taps.
                if (ad.getUrl() == null || ad.getUrl().isEmpty()) {
                    return;
                }
                // the page hands "state" back: the activity resumes the video when it was playing (5)
                Intent intent = new Intent(getContext(), ADWebviewActivity.class);
                intent.putExtra("url", ad.getUrl());
                intent.putExtra("state", state);
                scanForActivity().startActivityForResult(intent, 0);
            }
        };
        adPic.setOnClickListener(adClick);
        adText.setOnClickListener(adClick);
        // a tap on a point's mark shows its tips (the seek bar still seeks)
        seekbar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && points != null && pointsDuration > 0) {
                    // Usable track width: padding on both sides is excluded, matching the tick
                    // fractions.
                    int track = seekbar.getWidth() - seekbar.getPaddingLeft() - seekbar.getPaddingRight();
                    // the nearest mark within the slop
                    float slop = 12 * getResources().getDisplayMetrics().density;
                    VideoPointEntity.PointBean nearest = null;
                    for (VideoPointEntity.PointBean point : points) {
                        float distance = Math.abs(event.getX() - seekbar.getPaddingLeft() - track * pointFraction(point));
                        if (distance < slop) {
                            slop = distance;
                            nearest = point;
                        }
                    }
                    if (nearest != null) {
                        showPointTips(nearest);
                    }
                }
                // Returning false leaves the touch to the seek bar, so it still seeks.
                return false;
            }
        });
    }


    /** Every progress: subtitles of the position, point marks, and the points / questions passed since the last one. */
    private void updateOverlays(long position, long duration) {
        // Marks are redrawn when the duration changes, e.g. from 0 before preparation to the real
        // length.
        if (duration != pointsDuration) {
            markPoints(duration);
        }
        showSubtitlesAt(position);
        // The window is (last, position]; after a backward seek position is below last and nothing
        // fires.
        long last = lastOverlayPosition;
        lastOverlayPosition = position;
        VideoPointEntity.PointBean reached = null;
        if (points != null) {
            for (VideoPointEntity.PointBean point : points) {
                if (last < point.getTimePoint() * 1000 && point.getTimePoint() * 1000 <= position) {
                    // When several points are passed in one progress, only the last matching one
                    // in list order shows its tips.
                    reached = point;
                }
            }
        }
        if (reached != null) {
            showPointTips(reached);
        }
        // Questions fire only while playing, the first undone one in list order, one per progress.
        if (questions != null && state == STATE_PLAYING) {
            for (VideoQuestionEntity.VideoQuestion question : questions) {
                long time = question.getTimePoint() * 1000;
                if (!doneQuestions.contains(question) && last < time && time <= position) {
                    showQuestion(question);
                    break;
                }
            }
        }
    }

    private void showSubtitlesAt(long position) {
        showSubtitle(subtitleTop, topLines, position);
        showSubtitle(subtitleDown, downLines, position);
    }

    private void showSubtitle(TextView view, List<SubtitleLineInfo> lines, long position) {
        String text = SubtitleInfo.getTextAt(lines, position);
        view.setText(text);
        view.setVisibility(text == null || subtitleHidden ? GONE : VISIBLE);
    }

    public void clearSubtitles() {
        topLines = null;
        downLines = null;
        // With both tracks null the views are refreshed at position 0.
        showSubtitlesAt(0);
    }

    public void setVideoTopSubTitlesInfo(List<SubtitleLineInfo> lines) {
        topLines = lines;
        showSubtitlesAt(getCurrentPositionWhenPlaying());
    }

    public void setVideoDownSubTitlesInfo(List<SubtitleLineInfo> lines) {
        downLines = lines;
        showSubtitlesAt(getCurrentPositionWhenPlaying());
    }

    public void hideSubtitle() {
        subtitleHidden = true;
        showSubtitlesAt(getCurrentPositionWhenPlaying());
    }

    public void showSubtitle() {
        subtitleHidden = false;
        showSubtitlesAt(getCurrentPositionWhenPlaying());
    }

    /** type "1": the picture, "2": the text; a tap opens the link. */
    public void showAd(ADEntity entity) {
        ad = entity.getData();
        // Type "1" loads the picture; any other type sets the text, but updateAdUI shows only
        // types "1" and "2".
        if ("1".equals(ad.getType())) {
            Glide.with(getContext()).load(ad.getPicUrl()).into(adPic);
        } else {
            adText.setText(ad.getContent());
        }
        updateAdUI();
    }

    public void clearAd() {
        ad = null;
        // The old picture is removed so a later ad cannot show it.
        adPic.setImageDrawable(null);
        updateAdUI();
    }

    public void hideAdUI() {
        adHidden = true;
        updateAdUI();
    }

    public void showAdUI() {
        adHidden = false;
        updateAdUI();
    }

    private void updateAdUI() {
        boolean shown = ad != null && !adHidden;
        // Only the view of the ad's type is shown; a hidden or missing ad shows neither.
        adPic.setVisibility(shown && "1".equals(ad.getType()) ? VISIBLE : GONE);
        adText.setVisibility(shown && "2".equals(ad.getType()) ? VISIBLE : GONE);
    }

    public void setVideoPointInfo(List<VideoPointEntity.PointBean> points) {
        this.points = points;
        // getDuration may still be 0 here; then the marks wait for updateOverlays to see the real
        // duration.
        markPoints(getDuration());
    }

    public void clearVideoPointInfo() {
        points = null;
        markPoints(getDuration());
    }

    // the marks need the duration: until the media is prepared there are none
    private void markPoints(long duration) {
        pointsDuration = duration;
        // No points or no positive duration removes all ticks.
        if (points == null || duration <= 0) {
            seekbar.setTickPositons(null);
            return;
        }
        float[] ticks = new float[points.size()];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = pointFraction(points.get(i));
        }
        seekbar.setTickPositons(ticks);
    }

    private float pointFraction(VideoPointEntity.PointBean point) {
        // Points past the end clamp to the end: a point at 90 s in a 60000 ms video gives 1.5,
        // drawn at 1.
        return Math.min(1f, point.getTimePoint() * 1000f / pointsDuration);
    }

    /** The point's text and time above its place on the seek bar, for 3 s. */
    private void showPointTips(VideoPointEntity.PointBean point) {
        // Only one tips popup is kept; a new point replaces the previous one.
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
        setControlsVisible(true);
        final TKVideoTipsPopupView tips = new TKVideoTipsPopupView(scanForActivity());
        tips.setContent(point.getContent(), stringForTime(point.getTimePoint() * 1000), point.getUrl());
        tips.show(seekbar, pointFraction(point));
        tipsPopup = tips;
        // Each timer dismisses its own popup, so an older timer never closes a newer tip.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tips.dismiss();
            }
        }, 3000);
    }

    public void setVideoQuestionInfo(List<VideoQuestionEntity.VideoQuestion> questions) {
        this.questions = questions;
        // A new list starts with nothing answered.
        doneQuestions.clear();
    }

    public void clearVideoQuestionInfo() {
        questions = null;
        doneQuestions.clear();
    }

    /** Pauses and shows the question; right or skip resumes, wrong plays again from the question before (or the start). */
    private void showQuestion(VideoQuestionEntity.VideoQuestion question) {
        // Pauses the video while the question is open.
        clickStart();
        pop1 = new TKExamPopupView(scanForActivity(), question, new TKExamPopupView.ExamClickListener() {
            @Override
            public void clickSkip(VideoQuestionEntity.VideoQuestion videoExam) {
                // Skipped and right answers are remembered, so the question does not fire again in
                // this viewing.
                doneQuestions.add(videoExam);
                clickStart();
            }

            @Override
            public void answerRigth(VideoQuestionEntity.VideoQuestion videoExam) {
                doneQuestions.add(videoExam);
                clickStart();
            }

            @Override
            public void answerWrong(VideoQuestionEntity.VideoQuestion videoExam) {
                // A wrong answer is not remembered, so the question fires again when replay passes
                // it. Example: questions at 60, 120 and 200 s, wrong at 120 gives from 60 and a
                // seek to 60000 ms.
                long from = 0;
                for (VideoQuestionEntity.VideoQuestion other : questions) {
                    if (other.getTimePoint() < videoExam.getTimePoint()) {
                        from = Math.max(from, other.getTimePoint());
                    }
                }
                seekTo(from * 1000);
                clickStart();
            }
        }, screen == SCREEN_FULLSCREEN, this);
        // Kept in pop1 so clickBack can show this question again in the normal-screen look.
        pop1.show(this);
    }

    /**
     * Callbacks the player needs from its host for list, danmaku, screenshot, picture-in-picture
     * and casting actions.
     */
    public interface VideoListener extends PlayListener {
        void videoListClick(boolean isClick);

        void NextVideoClick();

        void VideoDanmuSwtichClick(VideoInfoEntity.VideoData videoData);

        void VideoDanmuSettingClick(VideoInfoEntity.VideoData videoData, boolean isClick);

        void VideoDanmuSendClick(VideoInfoEntity.VideoData videoData);

        void closeView();

        void saveScreenShots();

        void pipClick();

        void dlnaClick();

        // position in ms; -1 toggles play / pause of the cast
        void dlnaPlay(int position);

        void dlnaStop();

        /**
         * Position in ms: showDlnaDialog passes the renderer position in seconds times 1000.
         */
        void changeDlnaPaly(int position);

        void dlnaSeekCast(SeekBar seekBar);
    }
}
