/*
 * Runs TKPlayerCoursewareActivity, a video player paired with a three-row slide list, under
 * Robolectric with native graphics on a 360×800 dp screen, with one test run as a landscape pad.
 * setUp starts the StandIns server and registers media. start() builds the activity from an
 * id-check intent and waits until the list is filled and the player is preparing. The tests then
 * move the clock with advance or play and poll with waitFor. They check the selected list row, the
 * slide picture by its centre pixel, the player position, the reports the server received, and
 * where the video, slide and floating window views sit in the hierarchy.
 */
package com.obnovex.cloudplayer.corelibrary.activity;

import static com.obnovex.cloudplayer.StandIns.advance;
import static com.obnovex.cloudplayer.StandIns.server;
import static com.obnovex.cloudplayer.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.material.tabs.TabLayout;
import com.obnovex.cloudplayer.StandIns;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKVd;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The course player as the id check opens it, against the server stand-in (slides at 0, 10, 20 s). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class TKPlayerCoursewareActivityTest {

    private static final String COURSE = "387702294111491914";
    // centre colours of the slide pictures s1, s2, s3
    private static final int[] SLIDE = {0xFFF0F0F0, 0xFFC8DCF0, 0xFFF0DCC8};

    @Before
    public void setUp() {
        // The server is started before media is registered, and @Before repeats both steps for
        // every test.
        server();
        StandIns.registerMedia();
    }

    private static ActivityController<TKPlayerCoursewareActivity> start(String asset, String user) {
        // Both tests and helpers pass the course as the "assetId" value. Other asset ids, such as
        // a2002, select other server data.
        return start(StandIns.checked(TKPlayerCoursewareActivity.class, "YOUR_PLAYER_ID", "assetId", asset, user));
    }

    private static ActivityController<TKPlayerCoursewareActivity> start(Intent intent) {
        ActivityController<TKPlayerCoursewareActivity> c = Robolectric.buildActivity(TKPlayerCoursewareActivity.class, intent).setup();
        TKPlayerCoursewareActivity a = c.get();
        // Waiting for both conditions means every test begins with all three slide rows present
        // and the player preparing, before started() lets it reach playing.
        waitFor(() -> a.courseListFrg.courseListAdapter.getItemCount() == 3 && a.tkvdStd.state == TKVd.STATE_PREPARING);
        return c;
    }

    private static String endTimes(List<JsonObject> logs) {
        JsonArray times = new JsonArray();
        for (JsonObject e : logs) {
            // endTime values are collected into a JSON array, so its text reads like
            // ["12","17","22"], with quotes because the reports carry strings.
            times.add(e.get("endTime"));
        }
        return times.toString();
    }

    private static int selected(TKPlayerCoursewareActivity a) {
        List<CourseWareEntity> list = a.courseListFrg.courseListAdapter.getListInfo();
        for (int i = 0; i < list.size(); i++) {
            // The index of the first row flagged as selected is returned, or -1 if no row is
            // flagged.
            if (list.get(i).isSelect()) {
                return i;
            }
        }
        return -1;
    }

    private static int colour(ImageView view) {
        // A view without a bitmap yet yields 0, which matches no opaque SLIDE colour, so waits
        // keep polling until a picture loads.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The centre pixel is sampled, which is enough to tell the three slide pictures apart by
        // colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Waits until the list selects slide i and the slide view shows its picture. */
    private static void showsSlide(TKPlayerCoursewareActivity a, int i) {
        ImageView pic = a.findViewById(R.id.course_pic);
        // The list selection and the picture load can complete at different times, so both are
        // polled together.
        waitFor(() -> selected(a) == i && colour(pic) == SLIDE[i]);
    }

    private static void play(long ms) {
        // Time moves in 500 ms steps, rounded up to a whole step. play(500) is one step,
        // play(10000) is twenty, and play(1200) would run 1500 ms.
        for (long t = 0; t < ms; t += 500) {
            advance(500);
        }
    }

    private static void started(TKPlayerCoursewareActivity a) {
        // A short advance lets the prepared player start, and then the test polls until its state
        // is STATE_PLAYING.
        advance(200);
        waitFor(() -> a.tkvdStd.state == TKVd.STATE_PLAYING);
    }

    private static void tapRow(RecyclerView rows, int i) {
        // The row may not be laid out yet, so the test waits for its view holder. The advance(0)
        // after the click runs whatever the click posted.
        waitFor(() -> rows.findViewHolderForAdapterPosition(i) != null);
        rows.findViewHolderForAdapterPosition(i).itemView.performClick();
        advance(0);
    }

    private static RecyclerView rows(TKPlayerCoursewareActivity a) {
        return a.courseListFrg.getView().findViewById(R.id.rv_course_list);
    }

    private static void seekBar(TKPlayerCoursewareActivity a, int percent) {
        // This simulates the full touch sequence of start tracking, move and release, so the
        // player sees a drag exactly as it would from a finger.
        a.tkvdStd.onStartTrackingTouch(a.tkvdStd.seekbar);
        a.tkvdStd.seekbar.setProgress(percent);
        a.tkvdStd.onStopTrackingTouch(a.tkvdStd.seekbar);
        advance(0);
    }

    private static long position(TKPlayerCoursewareActivity a) {
        return a.tkvdStd.getCurrentPositionWhenPlaying();
    }

    /** Drags (dx, dy) from the view's centre through the window, in steps as a finger does. */
    private static void drag(TKPlayerCoursewareActivity a, View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The drag starts from the view's centre in window coordinates, because events go in
        // through the decor view and must hit the view there.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart in event time, each cover a tenth of the distance. With dx =
            // -300, x moves by -30, -60, and so on, down to -300.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        // The release lands at the full offset 120 ms after the press, and the advance afterwards
        // runs any work the gesture posted.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        advance(50);
    }

    private static int centreX(View v) {
        return (v.getLeft() + v.getRight()) / 2;
    }

    private static int centreY(View v) {
        return (v.getTop() + v.getBottom()) / 2;
    }

    @Test
    public void playsWithSlidesInStepResumesSavedProgressAndReports() {
        String user = "u-course-1";
        // Saved progress of 12 s is stored for this user and course before the activity loads it.
        StandIns.saveProgress(user, COURSE, "", 12);
        ActivityController<TKPlayerCoursewareActivity> c = start(COURSE, user);
        TKPlayerCoursewareActivity a = c.get();
        // Slide 0 is expected before playback starts, even with saved progress of 12 s.
        showsSlide(a, 0);
        started(a);
        // Once the position reaches the saved 12 s, the extra 500 ms passes the 10 s point that
        // slide 1 is expected from, and 10 s more passes the 20 s point of slide 2.
        waitFor(() -> position(a) >= 12000);
        play(500);
        showsSlide(a, 1);
        play(10000);
        showsSlide(a, 2);

        // Pausing sends one play log. It is a GET to reportPlayLog carrying 22 and 60 as strings.
        a.tkvdStd.startButton.performClick();
        waitFor(() -> StandIns.reports("playlogs", user).size() == 1);
        JsonObject log = StandIns.reports("playlogs", user).get(0);
        assertEquals("GET", log.get("method").getAsString());
        assertEquals("/vod/clientapi/reportPlayLog", log.get("path").getAsString());
        assertEquals("22", log.get("visitDuration").getAsString());
        assertEquals("60", log.get("totalDuration").getAsString());
        // progress goes up every 5 s of playback: 17 and 22 after the saved 12
        List<JsonObject> progress = StandIns.reports("progress", user);
        assertEquals("[\"12\",\"17\",\"22\"]", endTimes(progress));
        // The third progress report, the one sent with the pause, has type "2".
        assertEquals("2", progress.get(2).get("type").getAsString());

        // Tearing the activity down sends one more play log and a fourth progress report. Its
        // endTime stays at 22 because the video was paused.
        c.pause().stop().destroy();
        waitFor(() -> StandIns.reports("playlogs", user).size() == 2 && StandIns.reports("progress", user).size() == 4);
        assertEquals("22", StandIns.reports("progress", user).get(3).get("endTime").getAsString());
    }

    @Test
    public void slideTapSeeksAndResumesSeekBarSelectsTabsSwitchRows() {
        TKPlayerCoursewareActivity a = start(COURSE, "u-course-2").get();
        started(a);
        // Tapping the third row seeks near its 20 s point, landing within 50 ms of 20 400, and
        // selects that row.
        tapRow(rows(a), 2);
        assertEquals(20400, position(a), 50);
        showsSlide(a, 2);

        // a paused video resumes from the picked slide
        a.tkvdStd.startButton.performClick();
        // Tapping a row while paused also restarts playback, landing within 50 ms of 10 400.
        tapRow(rows(a), 1);
        assertEquals(TKVd.STATE_PLAYING, a.tkvdStd.state);
        assertEquals(10400, position(a), 50);
        showsSlide(a, 1);

        a.tkvdStd.startButton.performClick();
        // On the 60 s course, 50% seeks to 30 s (slide 2) and 5% to 3 s (slide 0), and the
        // selection follows each seek.
        seekBar(a, 50);
        assertEquals(30000, position(a), 50);
        showsSlide(a, 2);
        seekBar(a, 5);
        showsSlide(a, 0);

        // Tab 0 shows each row's text block and hides its picture block, and tab 1 does the
        // reverse.
        View text = rows(a).getChildAt(0).findViewById(R.id.text_ll), pic = rows(a).getChildAt(0).findViewById(R.id.pic_ll);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, pic.getVisibility());
        TabLayout tabs = a.findViewById(R.id.tp_tabLayout);
        tabs.getTabAt(1).select();
        advance(50);
        assertEquals(View.VISIBLE, rows(a).getChildAt(0).findViewById(R.id.pic_ll).getVisibility());
        assertEquals(View.GONE, rows(a).getChildAt(0).findViewById(R.id.text_ll).getVisibility());
        tabs.getTabAt(0).select();
        advance(50);
        assertEquals(View.VISIBLE, rows(a).getChildAt(0).findViewById(R.id.text_ll).getVisibility());
    }

    @Test
    public void phoneExchangeFloatingWindowAndFullScreenList() {
        TKPlayerCoursewareActivity a = start(COURSE, "u-course-3").get();
        started(a);
        View slide = a.findViewById(R.id.course_content), courseBack = a.findViewById(R.id.courseback);
        // The exchange button swaps the slide into the main area and the player into the course
        // area. The player's back button then hides in favour of courseback, and a second press
        // restores all of it.
        slide.findViewById(R.id.exchange).performClick();
        assertSame(slide, a.contentLl.getChildAt(0));
        assertSame(a.tkvdStd, a.courseLl.getChildAt(0));
        assertEquals(View.GONE, a.tkvdStd.backButton.getVisibility());
        assertEquals(View.VISIBLE, courseBack.getVisibility());
        slide.findViewById(R.id.exchange).performClick();
        assertSame(a.tkvdStd, a.contentLl.getChildAt(0));
        assertEquals(View.VISIBLE, a.tkvdStd.backButton.getVisibility());
        assertEquals(View.GONE, courseBack.getVisibility());

        // the floating window holds the slide while the video is in the main area
        assertEquals(View.GONE, a.freeView.getVisibility());
        assertEquals(View.VISIBLE, a.tkvdStd.windowButton.getVisibility());
        // The window button only shows while the video is in the main area. It opens the floating
        // window holding the slide image.
        a.tkvdStd.windowButton.performClick();
        advance(50);
        assertEquals(View.VISIBLE, a.freeView.getVisibility());
        assertSame(a.img, a.freeView.getChildAt(0));
        a.freeView.performClick();
        assertEquals(View.VISIBLE, a.tinyControl.getVisibility());
        // Cancelling the timer and then running its task at once hides the tiny control without
        // waiting out its delay.
        a.cancelDismissControlViewTimer();
        a.mDismissControlViewTimerTask.run();
        advance(20);
        assertEquals(View.GONE, a.tinyControl.getVisibility());
        // The exchange button inside the tiny control swaps the video surface into the window and
        // the slide image into the player.
        a.tinyControl.findViewById(R.id.exchange).performClick();
        assertSame(a.tkvdStd.textureView, a.freeView.getChildAt(0));
        assertSame(a.img, a.tkvdStd.textureViewContainer.getChildAt(0));

        // Hiding turns the window into a bubble at the same horizontal centre, give or take 1 px,
        // and tapping the bubble brings the window back.
        a.tinyControl.findViewById(R.id.hidden).performClick();
        advance(50);
        assertEquals(View.GONE, a.freeView.getVisibility());
        assertEquals(View.VISIBLE, a.hiddenFreeView.getVisibility());
        assertEquals(centreX(a.freeView), centreX(a.hiddenFreeView), 1);
        a.hiddenFreeView.performClick();
        advance(50);
        assertEquals(View.VISIBLE, a.freeView.getVisibility());
        assertEquals(View.GONE, a.hiddenFreeView.getVisibility());

        // full screen: the list button instead of the window button, and the list opens as a panel
        a.tkvdStd.fullscreenButton.performClick();
        assertEquals(View.GONE, a.tkvdStd.windowButton.getVisibility());
        a.tkvdStd.slideButton.performClick();
        advance(50);
        tapRow(a.frgDialog.getDialog().findViewById(R.id.rv_course_list), 2);
        assertEquals(20400, position(a), 50);
        assertEquals(2, selected(a));
    }

    @Test
    public void logoAndMovingMarqueeInBothScreensAndNoneForAPlayerWithoutThem() {
        TKPlayerCoursewareActivity a = start(StandIns.idCheck("YOUR_PLAYER_ID", "assetId", COURSE, "u-course-7")).get();
        ImageView logo = a.tkvdStd.findViewById(R.id.tkp_logo);
        TextView marquee = a.tkvdStd.findViewById(R.id.tkp_marquee);
        // The logo loads asynchronously, so the test waits for a drawable before checking
        // visibility.
        waitFor(() -> logo.getDrawable() != null);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.VISIBLE, marquee.getVisibility());
        assertEquals("示例公司 Tester", marquee.getText().toString());
        a.tkvdStd.fullscreenButton.performClick();
        // In full screen the marquee must shift its translation by more than 1 px within 1 s of
        // clock.
        float x = marquee.getTranslationX();
        advance(1000);
        assertNotEquals(x, marquee.getTranslationX(), 1f);
        assertEquals(View.VISIBLE, logo.getVisibility());

        // For player id 20002, both the logo and the marquee stay hidden.
        TKPlayerCoursewareActivity off = start(StandIns.idCheck("20002", "assetId", COURSE, "u-course-8")).get();
        assertEquals(View.GONE, off.tkvdStd.findViewById(R.id.tkp_logo).getVisibility());
        assertEquals(View.GONE, off.tkvdStd.findViewById(R.id.tkp_marquee).getVisibility());
    }

    /** Full screen takes the floating window along, whichever of the video and the slide it holds, and gives it back. */
    @Test
    public void fullScreenKeepsTheFloatingWindowWithTheVideoOrTheSlide() {
        TKPlayerCoursewareActivity a = start(StandIns.idCheck("YOUR_PLAYER_ID", "assetId", COURSE, "u-course-9")).get();
        started(a);
        // Window, tap and exchange leave the video surface in the floating window and the slide in
        // the player before going full screen.
        a.tkvdStd.windowButton.performClick();
        a.freeView.performClick();
        a.tinyControl.findViewById(R.id.exchange).performClick();
        assertSame(a.tkvdStd.textureView, a.freeView.getChildAt(0));
        a.tkvdStd.fullscreenButton.performClick();
        ViewGroup full = a.tkvdStd.vg;
        assertSame(a.findViewById(android.R.id.content), full.getParent());
        // In full screen the player's own container sits in the content view, with the player
        // first and the floating window over it, and the swapped contents stay where they were.
        assertEquals(Arrays.asList(a.tkvdStd, a.freeView), Arrays.asList(full.getChildAt(0), full.getChildAt(1)));
        assertSame(a.tkvdStd.textureView, a.freeView.getChildAt(0));
        assertSame(a.img, a.tkvdStd.textureViewContainer.getChildAt(0));
        // back: the window returns to the screen, and the phone puts the video back in the player
        a.tkvdStd.backButton.performClick();
        assertSame(a.root, a.freeView.getParent());
        assertEquals(View.VISIBLE, a.freeView.getVisibility());
        assertSame(a.img, a.freeView.getChildAt(0));
        assertSame(a.tkvdStd.textureView, a.tkvdStd.textureViewContainer.getChildAt(0));

        a.tkvdStd.fullscreenButton.performClick();
        assertSame(full, a.freeView.getParent());
        assertSame(a.img, a.freeView.getChildAt(0));
        // Leaving full screen through gotoNormalScreen, rather than the back button, also returns
        // the window to root.
        a.tkvdStd.gotoNormalScreen();
        assertSame(a.root, a.freeView.getParent());
    }

    @Test
    public void encryptedCourseShowsTipOnSlideTapAndIgnoresSavedProgress() {
        String user = "u-course-4";
        // Progress saved for a2002 must be ignored, so playback starts near 0 s.
        StandIns.saveProgress(user, "a2002", "", 12);
        TKPlayerCoursewareActivity a = start("a2002", user).get();
        started(a);
        long at = position(a);
        assertTrue(at < 1000);
        tapRow(rows(a), 1);
        // On this course a row tap only shows the codetiops toast. Both the position and the
        // selection stay unchanged.
        assertEquals(a.getString(R.string.codetiops), ShadowToast.getTextOfLatestToast());
        assertEquals(at, position(a));
        assertEquals(0, selected(a));
    }

    /** The screen is left and resumed twice; a change of the auto-rotate setting is still told once. */
    @Test
    public void aChangedRotationSettingIsToldOnceAfterResumes() {
        ActivityController<TKPlayerCoursewareActivity> c = start(COURSE, "u-course-8");
        // Two full leave-and-return cycles run first, so a rotation observer registered on every
        // resume would show as more than one toast.
        c.pause().stop().restart().start().resume();
        c.pause().stop().restart().start().resume();
        int toasts = ShadowToast.shownToastCount();
        // Notifying the auto-rotate setting's URI is how the settings change is simulated. The
        // advance(0) then delivers it.
        c.get().getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        advance(0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("旋转屏幕设置有变化", ShadowToast.getTextOfLatestToast());
    }

    /** Slide i spans from its time point up to the next one's; the last has no end. */
    @Test
    public void slideOfATimeWhilePlayingAndFromTheSeekBar() {
        TKPlayerCoursewareActivity a = start(COURSE, "u-course-5").get();
        started(a);
        // the marquee's redraws would move the clock on by a frame
        a.tkvdStd.hideMarqee();
        // Each pair is a time and the row expected there. 9999 and 10000 test that a slide starts
        // inclusively at its time point, and 59000 tests that the last slide runs to the end.
        long[][] ticks = {{10000, 1}, {9999, 0}, {20000, 2}, {19999, 1}, {59000, 2}, {0, 0}};
        for (long[] tick : ticks) {
            // The player is paused around seekTo and then restarted, so the 1 ms advance lets the
            // playing loop pick the slide for the new time.
            a.tkvdStd.startButton.performClick();
            a.tkvdStd.seekTo(tick[0]);
            a.tkvdStd.startButton.performClick();
            advance(1);
            assertEquals("at " + tick[0], tick[1], selected(a));
        }
        a.tkvdStd.startButton.performClick();
        // As percentages of 60 s: 25% is 15 s (slide 1), 5% is 3 s (slide 0), 50% is 30 s and 99%
        // is 59.4 s (both slide 2).
        int[][] seeks = {{25, 1}, {5, 0}, {50, 2}, {99, 2}, {0, 0}};
        for (int[] seek : seeks) {
            seekBar(a, seek[0]);
            assertEquals("at " + seek[0] + "%", seek[1], selected(a));
        }
    }

    /** On a pad the list sits beside the player and the window shows the slide from the start; a drag moves it or the bubble without toggling. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void padListAndWindowDragMovesWithoutToggling() {
        TKPlayerCoursewareActivity a = start(COURSE, "u-course-6").get();
        started(a);
        // On a pad the floating window shows the slide as soon as playback starts, with no window
        // button press.
        assertEquals(View.VISIBLE, a.freeView.getVisibility());
        assertSame(a.img, a.freeView.getChildAt(0));
        tapRow(rows(a), 2);
        assertEquals(20400, position(a), 50);
        waitFor(() -> colour(a.img) == SLIDE[2]);
        int x = a.freeView.getLeft(), y = a.freeView.getTop();
        // A drag moves the window by exactly its offset and must not open the tiny control the way
        // a tap does.
        drag(a, a.freeView, -300, 200);
        assertEquals(x - 300, a.freeView.getLeft());
        assertEquals(y + 200, a.freeView.getTop());
        assertEquals(View.GONE, a.tinyControl.getVisibility());

        a.freeView.performClick();
        a.tinyControl.findViewById(R.id.hidden).performClick();
        advance(50);
        // Dragging the bubble by (100, 100) moves it but keeps it a bubble.
        drag(a, a.hiddenFreeView, 100, 100);
        assertEquals(View.VISIBLE, a.hiddenFreeView.getVisibility());
        assertEquals(View.GONE, a.freeView.getVisibility());
        // A drag of zero length counts as a tap, which reopens the window centred on the bubble to
        // within 1 px.
        drag(a, a.hiddenFreeView, 0, 0);
        assertEquals(View.VISIBLE, a.freeView.getVisibility());
        assertEquals(centreX(a.hiddenFreeView), centreX(a.freeView), 1);
        assertEquals(centreY(a.hiddenFreeView), centreY(a.freeView), 1);
    }
}
