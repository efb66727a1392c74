package com.obnovex.cloudplayer.corelibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.obnovex.cloudplayer.corelibrary.entity.ADEntity;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;
import com.obnovex.cloudplayer.corelibrary.entity.PlayerConfigEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoInfoEntity;

import java.util.List;

/**
 * The course player: TKVd plus screenshot, the slide list button (full screen), the floating window
 * button (normal screen) and the slides' time points. While playing it tells the listener whenever
 * playback enters another slide's span. The activity moves textureView between textureViewContainer
 * and its floating window.
 */
public class TKVdStdCourseware extends TKVd {

    private VideoListener listener;
    private PlayerConfigEntity.PlayerConfig playerConfig;
    public View screenshotButton, slideButton, windowButton;
    private List<CourseWareEntity> courseWareList;
    // index of the slide last sent to ShowCourseWare; -1 sends the current one at the next tick
    private int curIndex = -1;
    private boolean showSlides = true;
    // true while the video sits in the activity's floating window
    public boolean isVidoUp;
    private String preparingUrl;
    private long lastUploadPosition;

    public TKVdStdCourseware(Context context) {
        super(context);
    }

    public TKVdStdCourseware(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tk_layout_player_course;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        screenshotButton = findViewById(R.id.tkp_screenshot);
        slideButton = findViewById(R.id.tkp_slide);
        windowButton = findViewById(R.id.tkp_window);
        screenshotButton.setOnClickListener(this);
        slideButton.setOnClickListener(this);
        windowButton.setOnClickListener(this);
        onScreenChanged();
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setPlayerConfig(PlayerConfigEntity.PlayerConfig config) {
        playerConfig = config;
    }

    /**
     * showSlides false hides the slide list and floating window buttons.
     */
    public void setUp(VideoInfoEntity.VideoData data, boolean autoPlay, boolean showSlides) {
        if (listener != null && videoData != null) {
            listener.VideoReSet(videoData);
        }
        this.showSlides = showSlides;
        lastUploadPosition = data.getHistoryPosition() * 1000;
        curIndex = -1;
        super.setUp(data, autoPlay);
        onScreenChanged();
    }

    /**
     * A second call while the same URL is still preparing (setUp with autoPlay, then startVideo)
     * does not start over.
     */
    @Override
    public void startVideo() {
        String url = jzDataSource.getCurrentUrl();
        if (state == STATE_PREPARING && url != null && url.equals(preparingUrl)) {
            return;
        }
        preparingUrl = url;
        super.startVideo();
    }

    /**
     * Resumes at the saved position, in seconds.
     */
    public void setVideoProcess(long seconds) {
        lastUploadPosition = seconds * 1000;
        seekTo(seconds * 1000);
    }

    public void setIsVidoUp(boolean isVidoUp) {
        this.isVidoUp = isVidoUp;
    }

    /**
     * The slides, with time points in seconds rising with the index.
     */
    public void setCourseWareInfo(List<CourseWareEntity> list) {
        courseWareList = list;
        curIndex = -1;
    }

    /**
     * Called only from the activity's unused ad request; the course player shows no ads.
     */
    public void showAd(ADEntity entity) {
    }

    @Override
    protected void setState(int newState) {
        super.setState(newState);
        if (listener == null) {
            return;
        }
        if (newState == STATE_PAUSE) {
            listener.VideoPause(videoData);
        } else if (newState == STATE_AUTO_COMPLETE) {
            listener.VideoProcessUpload(videoData, getDuration() / 1000);
        }
    }

    @Override
    protected void onProgress(long position, long duration) {
        if (listener == null) {
            return;
        }
        if (Math.abs(position - lastUploadPosition) >= 5000) {
            lastUploadPosition = position;
            listener.VideoProcessUpload(videoData, position / 1000);
        }
        if (courseWareList != null && courseWareList.size() > 0) {
            // slide i spans from its time point up to the next slide's
            int index = 0;
            for (int i = 1; i < courseWareList.size(); i++) {
                if (courseWareList.get(i).getTimePoint() * 1000 <= position) {
                    index = i;
                }
            }
            if (index != curIndex) {
                curIndex = index;
                listener.ShowCourseWare(index, courseWareList.get(index));
            }
        }
    }

    @Override
    protected void onSeekBarChanged(SeekBar seekBar) {
        super.onSeekBarChanged(seekBar);
        // the next tick sends the slide of the new position again, whatever the listener picked
        curIndex = -1;
        if (listener != null) {
            listener.SeekbarChanged(seekBar);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v == screenshotButton) {
            listener.saveScreenShots();
        } else if (listener != null && v == slideButton) {
            listener.SlideClick();
        } else if (listener != null && v == windowButton) {
            listener.HiddenClick();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Full screen: back to normal, then VideoBackClick. Normal screen: the activity's back.
     */
    @Override
    public void clickBack() {
        if (screen != SCREEN_FULLSCREEN) {
            scanForActivity().onBackPressed();
            return;
        }
        super.clickBack();
        if (listener != null) {
            listener.VideoBackClick();
        }
    }

    @Override
    protected void onScreenChanged() {
        super.onScreenChanged();
        if (slideButton == null) {
            return;
        }
        boolean full = screen == SCREEN_FULLSCREEN;
        slideButton.setVisibility(full && showSlides ? VISIBLE : GONE);
        windowButton.setVisibility(!full && showSlides ? VISIBLE : GONE);
    }

    public interface VideoListener {
        void VideoPause(VideoInfoEntity.VideoData videoData);

        void VideoReSet(VideoInfoEntity.VideoData videoData);

        void VideoBackClick();

        void NextVideoClick();

        void SlideClick();

        void videoListClick(boolean isClick);

        void HiddenClick();

        // progress 0-100 of the duration
        void SeekbarChanged(SeekBar seekBar);

        // playback entered slide index
        void ShowCourseWare(int index, CourseWareEntity courseWareEntity);

        // position in seconds
        void VideoProcessUpload(VideoInfoEntity.VideoData videoData, long currentPosition);

        void saveScreenShots();
    }
}
