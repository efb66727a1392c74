// Stand-in for the DanmakuFlameMaster library (not served by any registry here): one comment.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    public float textSize;
    public int textColor;
    // != 0: drawn with a border of this colour
    public int borderColor;
    public boolean isLive;
    private long time;

    public void setTime(long timeMs) {
        time = timeMs;
    }

    public long getTime() {
        return time;
    }
}
