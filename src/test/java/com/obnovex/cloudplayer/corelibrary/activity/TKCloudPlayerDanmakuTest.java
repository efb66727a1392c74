/*
 * Drives TKCloudPlayerActivity under Robolectric to check danmaku behaviour: when comments show
 * against the playback position and seeks, the on/off switches on the bar and in full screen,
 * sending a comment through the input dialog, and how the settings dialog changes what is drawn.
 * Each test starts from playing() or loaded(), which build the activity from an id-check intent
 * and pump the StandIns clock until playback reaches the wanted point. shown() reads the texts the
 * danmaku view reports as visible, and drawn() captures the paint and row of each text the view
 * draws. Assertions are made only after an explicit advance, waitFor or seek, because the player
 * and danmaku view act on posted work.
 */
package com.obnovex.cloudplayer.corelibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnovex.cloudplayer.StandIns;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.fragment.VideoDanmuSettingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/** Danmaku in the playlist player: shown with the video, switched, sent, and set from the settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class TKCloudPlayerDanmakuTest {

    /** Starts the activity as the id check does and waits until the first video plays. */
    private static TKCloudPlayerActivity playing(String playerId, String userId) {
        // Media is registered before the activity is built, because setup() runs it through
        // create, start, resume and visible in one call.
        StandIns.registerMedia();
        // The intent is built by StandIns.checked from the player id, the "packageId" key with
        // "28", and the user id, so each test's user keeps its own saved progress and reports.
        Intent intent = StandIns.checked(TKCloudPlayerActivity.class, playerId, "packageId", "28", userId);
        TKCloudPlayerActivity a = Robolectric.buildActivity(TKCloudPlayerActivity.class, intent).setup().get();
        waitPlaying(a);
        return a;
    }

    private static void waitPlaying(TKCloudPlayerActivity a) {
        // Each poll moves the clock 20 ms and then reads the player state, so playback can advance
        // between checks until the state reads 5.
        StandIns.waitFor(() -> {
            StandIns.advance(20);
            return a.tkvdStd.state == 5;
        });
    }

    /** Playing v1001 at 1.2 s with its comments in. */
    private static TKCloudPlayerActivity loaded(String userId) {
        TKCloudPlayerActivity a = playing("YOUR_PLAYER_ID", userId);
        // Moving the clock 1200 ms past the start of play brings v1001 to the time of its first
        // comment, which the next line then waits to see drawn.
        StandIns.advance(1200);
        StandIns.waitFor(() -> shown(a).contains("第一条弹幕"));
        return a;
    }

    private static List<String> shown(TKCloudPlayerActivity a) {
        List<String> texts = new ArrayList<>();
        // The danmaku library reports only the comments on screen at its current time, and each
        // text is copied to a String so that contains and equals compare by value.
        for (BaseDanmaku d : a.tkvdStd.danmakuView.getCurrentVisibleDanmakus()) {
            texts.add(d.text.toString());
        }
        return texts;
    }

    /**
     * The seek happens only when onStopTrackingTouch runs, so the progress must be set first. With
     * v1001 being 60 s long, as the test's "(to 3 s)" note implies, 5 maps to 3 s and 50 maps to
     * 30 s.
     */
    private static void seek(TKCloudPlayerActivity a, int percent) {
        a.tkvdStd.seekbar.setProgress(percent);
        a.tkvdStd.onStopTrackingTouch(a.tkvdStd.seekbar);
    }

    @Test
    public void commentsRunWithTheVideoFromItsResumeAndClearOnSwitch() {
        TKCloudPlayerActivity a = loaded("u-danmaku-1");
        // At 1.2 s the comment "讲得好" is not yet due.
        assertFalse(shown(a).contains("讲得好"));
        // paused with the video, then moved with a seek (to 3 s)
        a.tkvdStd.startButton.performClick();
        // While paused, 3 s of clock must not move the danmaku time on to the comment's time.
        StandIns.advance(3000);
        assertFalse(shown(a).contains("讲得好"));
        seek(a, 5);
        assertTrue(shown(a).contains("讲得好"));
        // At 30 s the comment is well past its five-second span, so it must be gone again.
        seek(a, 50);
        assertFalse(shown(a).contains("讲得好"));
        // the next video (not autoplayed) starts with its own comments only
        a.tkvdStd.nextButton.performClick();
        // The next button loads v1002 without starting it, so the test waits for the id to change
        // and then presses start itself.
        StandIns.waitFor(() -> "v1002".equals(a.tkvdStd.videoData.getId()));
        a.tkvdStd.startButton.performClick();
        waitPlaying(a);
        StandIns.advance(2500);
        StandIns.waitFor(() -> shown(a).contains("来了"));
        // The switch must clear v1001's comments, so its first comment must not appear beside
        // v1002's own.
        assertFalse(shown(a).contains("第一条弹幕"));

        // a resume from history (20 s of v1003) shows the comment due at 21 s
        StandIns.saveProgress("u-danmaku-2", "a1003", "28", 20);
        TKCloudPlayerActivity b = playing("YOUR_PLAYER_ID", "u-danmaku-2");
        // Waiting first for the view to be hidden means the VISIBLE check after 3 s shows the view
        // coming back by itself once playback resumes at 20 s.
        StandIns.waitFor(() -> b.tkvdStd.danmakuView.getVisibility() != View.VISIBLE);
        StandIns.advance(3000);
        assertEquals(View.VISIBLE, b.tkvdStd.danmakuView.getVisibility());
        assertTrue(shown(b).contains("接着看"));
    }

    @Test
    public void switchesOnTheBarAndThePlayerAndOffByConfig() {
        TKCloudPlayerActivity a = playing("YOUR_PLAYER_ID", "u-danmaku-3");
        ImageView bar = a.findViewById(R.id.danmu_swtich2);
        View send = a.findViewById(R.id.danmu_send2);
        // The bar switch starts on, so one click turns danmaku off.
        bar.performClick();
        assertFalse(a.tkvdStd.isDanmuOpen);
        assertNotEquals(View.VISIBLE, a.tkvdStd.danmakuView.getVisibility());
        // The shadow records which drawable resource the bar's image was inflated from, which is
        // how the icon swap is checked.
        assertEquals(R.drawable.icon_barrage_close_gray, shadowOf(bar.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, send.getVisibility());
        // full screen: the player's own switch, and the bar follows
        a.tkvdStd.gotoFullscreen();
        // The player's own switch, pressed in full screen, must update the bar's icon and send
        // button as well, so both controls stay in step.
        a.tkvdStd.danmuSwitch.performClick();
        assertTrue(a.tkvdStd.isDanmuOpen);
        assertEquals(View.VISIBLE, a.tkvdStd.danmakuView.getVisibility());
        assertEquals(View.VISIBLE, a.tkvdStd.danmuSend.getVisibility());
        assertEquals(R.drawable.icon_barrage_open, shadowOf(bar.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, send.getVisibility());

        // For player id 20002 the whole danmu_Ll row is gone and the full-screen switch is hidden.
        TKCloudPlayerActivity off = playing("20002", "u-danmaku-4");
        assertEquals(View.GONE, off.findViewById(R.id.danmu_Ll).getVisibility());
        off.tkvdStd.gotoFullscreen();
        assertEquals(View.GONE, off.tkvdStd.danmuSwitch.getVisibility());
        StandIns.advance(1200);
        int[] polls = {0};
        // The predicate becomes true only on its 21st call, so this simply lets waitFor run 21
        // rounds of posted work before asserting that no comment appeared.
        StandIns.waitFor(() -> ++polls[0] > 20);
        assertTrue(shown(off).isEmpty());
    }

    @Test
    public void sentCommentShowsAsOwnAndReachesTheServer() {
        TKCloudPlayerActivity a = loaded("u-danmaku-5");
        TextView send = a.findViewById(R.id.danmu_send2);
        // Tapping the bar's send text opens the input dialog, which ShadowDialog reports as the
        // latest dialog.
        send.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        TextView box = input.findViewById(R.id.danmu_input);
        // an empty text sends nothing and leaves the box open
        int before = shown(a).size();
        // Text made only of spaces counts as empty. It must not close the dialog or add a comment.
        box.setText("  ");
        input.findViewById(R.id.danmu_input_send).performClick();
        assertTrue(input.isShowing());
        assertEquals(before, shown(a).size());
        box.setText("u5 说两句");
        // While the box holds text, the bar's send label reads barragetying, and it goes back to
        // barrageclicksend once the comment is sent.
        assertEquals(a.getString(R.string.barragetying), send.getText().toString());
        input.findViewById(R.id.danmu_input_send).performClick();
        // advance(0) runs the tasks posted by the send click, including the dialog's dismissal.
        StandIns.advance(0);
        assertFalse(input.isShowing());
        assertEquals(a.getString(R.string.barrageclicksend), send.getText().toString());
        // get() throws if no visible comment has the sent text, so a comment that was never shown
        // fails the test here as well.
        BaseDanmaku own = a.tkvdStd.danmakuView.getCurrentVisibleDanmakus().stream()
                .filter(d -> "u5 说两句".contentEquals(d.text)).findFirst().get();
        // A non-zero border colour is what marks the sender's own comment apart from those loaded
        // from the server.
        assertNotEquals(0, own.borderColor);
        // rows=10000 on page 1 asks the server for the whole barrage list of v1001 at once. The
        // test polls it until the sent text is stored.
        StandIns.waitFor(() -> StandIns.http("/vod/clientapi/video/v1001/barrage?rows=10000&page=1", null).contains("u5 说两句"));
    }

    @Test
    public void settingsChangeTheDrawnCommentsAndShowAgainAsSet() {
        TKCloudPlayerActivity a = loaded("u-danmaku-6");
        a.tkvdStd.gotoFullscreen();
        StandIns.advance(100);
        a.tkvdStd.danmuSetting.performClick();
        StandIns.advance(0);
        VideoDanmuSettingDialog settings = (VideoDanmuSettingDialog) a.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(settings.getDialog().isShowing());
        // Transparency 40, text size step 3 and area step 0 are set one after another, each
        // applied on the simulated release.
        slide(settings, R.id.color_trans_seekbar, 40);
        slide(settings, R.id.text_size_seekbar, 3);
        slide(settings, R.id.show_area_seekbar, 0);
        // Twelve comments at the current danmaku time are more than the smallest area can hold in
        // rows, so the row limit becomes visible in the drawing.
        for (int i = 0; i < 12; i++) {
            a.tkvdStd.addDanmaku("c" + i, false, a.tkvdStd.danmakuView.getCurrentTime());
        }
        List<float[]> drawn = drawn(a);
        DanmakuContext context = a.tkvdStd.danmakuContext;
        int lines = context.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        // Every drawn row has its own y, so the count of distinct y values must equal the limit
        // the context holds for right-to-left scrolling comments.
        assertEquals(lines, rows(drawn));
        assertTrue(lines < 12);
        // Transparency 40 gives an alpha of 102, which is 40% of 255, and size step 3 draws text
        // at 20.
        assertEquals(102f, drawn.get(0)[0], 0f);
        assertEquals(20f, drawn.get(0)[1], 0.01f);
        slide(settings, R.id.show_area_seekbar, 2);
        // Area step 2 must allow more rows than step 0 did.
        assertTrue(rows(drawn(a)) > lines);

        // closed and opened again, it shows the values in force
        a.VideoDanmuSettingClick(a.tkvdStd.videoData, false);
        StandIns.advance(0);
        assertNull(settings.getDialog());
        a.tkvdStd.danmuSetting.performClick();
        StandIns.advance(0);
        // When the dialog is reopened, its seek bars and size label must show the values in force,
        // not defaults.
        assertEquals(40, ((SeekBar) settings.getView().findViewById(R.id.color_trans_seekbar)).getProgress());
        assertEquals(3, ((SeekBar) settings.getView().findViewById(R.id.text_size_seekbar)).getProgress());
        assertEquals(a.getString(R.string.textsizessuperlarge),
                ((TextView) settings.getView().findViewById(R.id.size_value)).getText().toString());
    }

    private static void slide(VideoDanmuSettingDialog settings, int id, int progress) {
        SeekBar bar = settings.getView().findViewById(id);
        bar.setProgress(progress);
        // The shadow hands back the listener the dialog registered, and calling its
        // onStopTrackingTouch acts as a finger release would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static long rows(List<float[]> drawn) {
        // Rows are counted by distinct y (index 2). For example, y values 20, 40 and 20 count as 2
        // rows.
        return drawn.stream().map(d -> d[2]).distinct().count();
    }

    /** Alpha, text size and y of each comment the danmaku view draws now. */
    private static List<float[]> drawn(TKCloudPlayerActivity a) {
        List<float[]> paints = new ArrayList<>();
        // The canvas has no bitmap. Only the CharSequence drawText overload is overridden, so just
        // the text drawn through that call is recorded, one entry per call.
        a.tkvdStd.danmakuView.draw(new Canvas() {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                // Each entry holds the paint's alpha as a float, then the text size, then the
                // baseline y.
                paints.add(new float[] {paint.getAlpha(), paint.getTextSize(), y});
            }
        });
        return paints;
    }

    @Test
    public void areaIsAQuarterHalfOrAllOfTheLinesAtTheTextSize() {
        TKCloudPlayerActivity a = playing("YOUR_PLAYER_ID", "u-danmaku-7");
        // normal screen: 180 px high, 16 sp lines of 19.2 px
        assertEquals(180, a.tkvdStd.getHeight());
        // The area step sets the line limit to floor(height × fraction / line height): a quarter
        // gives 180 / 4 = 45, and 45 / 19.2 = 2.3, so 2 lines.
        a.tkvdStd.setDanmuAreaSize(0);
        assertEquals(2, (int) a.tkvdStd.danmakuContext.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL));
        // Half gives 90 / 19.2 = 4.7, so 4 lines.
        a.tkvdStd.setDanmuAreaSize(1);
        assertEquals(4, (int) a.tkvdStd.danmakuContext.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL));
        // A 20 sp text has lines of 24 px (20 × 1.2), so half the height gives 90 / 24 = 3.75,
        // which is 3 lines.
        a.tkvdStd.setDanmuTxtSize(20);
        assertEquals(3, (int) a.tkvdStd.danmakuContext.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL));
        // The full area removes the limit map altogether, leaving it null rather than holding a
        // count.
        a.tkvdStd.setDanmuAreaSize(2);
        assertNull(a.tkvdStd.danmakuContext.maximumLines);
    }

    @Test
    public void commentsAreDueFromTheirTimeForFiveSeconds() {
        TKCloudPlayerActivity a = loaded("u-danmaku-8");
        // paused, so seeks pass no question
        a.tkvdStd.startButton.performClick();
        seek(a, 50);
        // After the seek to 50%, the danmaku clock stands at about 30 s, and the three comments
        // are placed relative to that time.
        long now = a.tkvdStd.danmakuView.getCurrentTime();
        a.tkvdStd.addDanmaku("later", false, now + 2000);
        a.tkvdStd.addDanmaku("now", false, now);
        a.tkvdStd.addDanmaku("ended", false, now - 5000);
        // "ended" began exactly 5 s ago and is already out, so the five-second span excludes its
        // end. "later" is not due yet.
        assertEquals(List.of("now"), shown(a));
        seek(a, 54);
        // A seek to 54% is 2.4 s later, about 32.4 s. "now" is 2.4 s into its span and "later" 0.4
        // s into its own, so both show, in that order.
        assertEquals(List.of("now", "later"), shown(a));
        seek(a, 59);
        // A seek to 59% is 5.4 s on, about 35.4 s, so "now" has expired while "later" is 3.4 s in.
        assertEquals(List.of("later"), shown(a));
    }
}
