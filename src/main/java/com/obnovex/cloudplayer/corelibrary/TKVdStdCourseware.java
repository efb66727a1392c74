package com.obnovex.cloudplayer.corelibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obnovex.cloudplayer.corelibrary.entity.ADEntity;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;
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
    public View screenshotButton, slideButton, windowButton;
    private List<CourseWareEntity> courseWareList;
    // index of the slide last sent to ShowCourseWare; -1 sends the current one at the next tick
    private int curIndex = -1;
    // where the activity's floating window was before full screen
    private ViewGroup windowParent;
    private int windowIndex;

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
        playListener = listener;
    }

    /**
     * The activity always passes showSlides true: the slide list and floating window buttons show.
     */
    public void setUp(VideoInfoEntity.VideoData data, boolean autoPlay, boolean showSlides) {
        curIndex = -1;
        super.setUp(data, autoPlay);
    }

    /**
     * Resumes at the saved position, in seconds.
     */
    public void setVideoProcess(long seconds) {
        lastUploadPosition = seconds * 1000;
        seekTo(seconds * 1000);
    }

    /**
     * The activity moves textureView itself; full screen takes its floating window along whichever
     * of the two it holds (gotoFullscreen), so the player needs nothing from this.
     */
    public void setIsVidoUp(boolean isVidoUp) {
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
    protected void onProgress(long position, long duration) {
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
        if (screen == SCREEN_FULLSCREEN) {
            super.clickBack();
        } else {
            scanForActivity().onBackPressed();
        }
    }

    /**
     * Full screen takes the activity's floating window along, above the player, where exChangeView
     * puts it in full screen: the video or the slide in it stays on screen.
     */
    @Override
    public void gotoFullscreen() {
        if (screen == SCREEN_FULLSCREEN) {
            return;
        }
        super.gotoFullscreen();
        View window = scanForActivity().findViewById(R.id.freeview);
        if (window != null) {
            windowParent = (ViewGroup) window.getParent();
            windowIndex = windowParent.indexOfChild(window);
            windowParent.removeView(window);
            vg.addView(window);
        }
    }

    /** Puts the floating window back where it was before full screen. */
    @Override
    public void gotoNormalScreen() {
        View window = scanForActivity().findViewById(R.id.freeview);
        if (screen == SCREEN_FULLSCREEN && window != null && window.getParent() == vg) {
            vg.removeView(window);
            windowParent.addView(window, windowIndex);
        }
        super.gotoNormalScreen();
    }

    @Override
    protected void onScreenChanged() {
        super.onScreenChanged();
        if (slideButton == null) {
            return;
        }
        boolean full = screen == SCREEN_FULLSCREEN;
        slideButton.setVisibility(full ? VISIBLE : GONE);
        windowButton.setVisibility(full ? GONE : VISIBLE);
    }

    public interface VideoListener extends PlayListener {
        void NextVideoClick();

        void SlideClick();

        void videoListClick(boolean isClick);

        void HiddenClick();

        // progress 0-100 of the duration
        void SeekbarChanged(SeekBar seekBar);

        // playback entered slide index
        void ShowCourseWare(int index, CourseWareEntity courseWareEntity);

        void saveScreenShots();
    }
}
