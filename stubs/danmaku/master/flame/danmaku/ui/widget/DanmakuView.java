// Stand-in for the DanmakuFlameMaster library (not served by any registry here): a view that scrolls
// comments right to left on its own clock (SystemClock.uptimeMillis while running).
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    // time a comment takes to cross the view
    private static final long DURATION = 5000;

    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DanmakuContext config;
    private boolean prepared;
    private boolean running;
    // clock: pos at baseUptime while running, pos while paused
    private long pos;
    private long baseUptime;
    // filled by layout(): comments on screen now, their line and text width
    private final List<BaseDanmaku> shown = new ArrayList<>();
    private final List<float[]> shownPlace = new ArrayList<>();
    private float lineHeight;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            schedule();
        }
    };

    public DanmakuView(Context c, AttributeSet a) {
        super(c, a);
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        prepared = true;
        schedule();
    }

    public void start(long positionMs) {
        pos = positionMs;
        baseUptime = SystemClock.uptimeMillis();
        running = true;
        schedule();
    }

    public void pause() {
        pos = getCurrentTime();
        running = false;
        removeCallbacks(tick);
    }

    public boolean isPaused() {
        return !running;
    }

    public void seekTo(Long ms) {
        pos = ms;
        baseUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        schedule();
    }

    public void hide() {
        setVisibility(INVISIBLE);
        removeCallbacks(tick);
    }

    public void clear() {
        items.removeAll(getCurrentVisibleDanmakus());
        invalidate();
    }

    /**
     * The flag is ignored in this stub: every comment is dropped, including those on screen. In
     * the library, the flag decides whether comments already on screen are cleared as well.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        items.clear();
        invalidate();
    }

    public void release() {
        pause();
        prepared = false;
        items.clear();
        invalidate();
    }

    public void addDanmaku(BaseDanmaku item) {
        // keep items sorted by time, later adds after equal times
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) {
            i--;
        }
        items.add(i, item);
        invalidate();
    }

    public long getCurrentTime() {
        return running ? pos + SystemClock.uptimeMillis() - baseUptime : pos;
    }

    public List<BaseDanmaku> getCurrentVisibleDanmakus() {
        layout(getCurrentTime());
        return new ArrayList<>(shown);
    }

    private void schedule() {
        removeCallbacks(tick);
        if (running && prepared && getVisibility() == VISIBLE) {
            postDelayed(tick, 16);
        }
    }

    private float scale() {
        return config == null ? 1f : config.scaleTextSize;
    }

    // Lays out every comment up to now on the first free line: one whose last comment has fully
    // entered the view and will leave before this one can catch it up.
    private void layout(long now) {
        shown.clear();
        shownPlace.clear();
        float size = 1;
        for (BaseDanmaku d : items) {
            size = Math.max(size, d.textSize * scale());
        }
        lineHeight = size * 1.2f;
        Integer max = config == null || config.maximumLines == null ? null
                : config.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int lines = max != null ? max : (int) (getHeight() / lineHeight);
        float w = getWidth();
        BaseDanmaku[] last = new BaseDanmaku[Math.max(lines, 0)];
        float[] lastWidth = new float[last.length];
        for (BaseDanmaku d : items) {
            long t = d.getTime();
            if (t > now) {
                break;
            }
            paint.setTextSize(d.textSize * scale());
            float dw = d.text == null ? 0 : paint.measureText(d.text, 0, d.text.length());
            for (int l = 0; l < last.length; l++) {
                BaseDanmaku p = last[l];
                if (p == null || ((t - p.getTime()) * (w + lastWidth[l]) >= DURATION * lastWidth[l]
                        && (p.getTime() + DURATION - t) * (w + dw) <= DURATION * w)) {
                    last[l] = d;
                    lastWidth[l] = dw;
                    if (now < t + DURATION) {
                        shown.add(d);
                        shownPlace.add(new float[] {l, dw});
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!prepared || getVisibility() != VISIBLE) {
            return;
        }
        long now = getCurrentTime();
        layout(now);
        int alpha = (int) ((config == null ? 1f : config.transparency) * 255);
        float w = getWidth();
        for (int i = 0; i < shown.size(); i++) {
            BaseDanmaku d = shown.get(i);
            float dw = shownPlace.get(i)[1];
            float top = shownPlace.get(i)[0] * lineHeight;
            float x = w - (w + dw) * (now - d.getTime()) / DURATION;
            float size = d.textSize * scale();
            if (d.borderColor != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(d.borderColor);
                paint.setAlpha(alpha);
                canvas.drawRect(x - 2, top, x + dw + 2, top + lineHeight, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setTextSize(size);
            paint.setColor(d.textColor);
            paint.setAlpha(alpha);
            if (d.text != null) {
                canvas.drawText(d.text, 0, d.text.length(), x, top + size, paint);
            }
        }
    }
}
