/*
 * Exercises TKCloudPlayerActivity opened as the id check opens it, against the server
 * StandIns.server() sets up. It checks layout, video switching, playback controls, clarity,
 * picture-in-picture, screenshots and the reports the player uploads. open builds the activity
 * through StandIns.playlist and gives the first video 200 ms of clock to start, and progress saved
 * beforehand with StandIns.saveProgress decides which video and position it resumes from. Reports
 * are read back per kind and user id with StandIns.reports, and because uploads can arrive late,
 * tests wait for a count before asserting. Each test uses its own user id so its reports and
 * history stay separate from other tests'.
 */
package com.obnovex.cloudplayer.corelibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obnovex.cloudplayer.StandIns;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKVd;
import com.obnovex.cloudplayer.corelibrary.TKVdStd;
import com.obnovex.cloudplayer.corelibrary.adapter.CommonFragmentPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The playlist screen started as the id check starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TKCloudPlayerActivityTest {

    /**
     * Null until a test opens the screen, which is why tearDown checks it before destroying.
     */
    private ActivityController<TKCloudPlayerActivity> controller;
    private TKCloudPlayerActivity activity;
    /**
     * The activity's video view, where state, position and most controls are read.
     */
    private TKVdStd player;

    @Before
    public void setUp() {
        StandIns.server();
        StandIns.registerMedia();
        // each frame moves the clock 1 ms, not 15 (the danmaku's 16 ms redraws would run it on while waiting)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    @After
    public void tearDown() {
        // no screen stays registered (EventBus, renderer search) for later tests
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the id check with the launcher's extras, starts what it starts and lets the first pick begin playing. */
    private void open(String playerId, String userId) {
        controller = StandIns.playlist(playerId, userId);
        activity = controller.get();
        player = activity.tkvdStd;
        StandIns.advance(200);
    }

    /**
     * Waits until at least count reports of that kind exist for the user; tests only index into
     * reports up to that count.
     */
    private static void waitReports(String kind, String userId, int count) {
        StandIns.waitFor(() -> StandIns.reports(kind, userId).size() >= count);
    }

    /**
     * Progress end times for the user in ascending order. Sorting makes the list independent of
     * the order in which uploads arrive.
     */
    private static List<Long> endTimes(String userId) {
        List<Long> out = new ArrayList<>();
        for (JsonObject o : StandIns.reports("progress", userId)) {
            out.add(o.get("endTime").getAsLong());
        }
        Collections.sort(out);
        return out;
    }

    private static String field(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_video_list);
    }

    private void waitFor(String assetId) {
        // videoData stays null until the first video is loaded, so it is checked before the asset
        // id.
        StandIns.waitFor(() -> player.videoData != null && assetId.equals(player.videoData.getAssetId()));
    }

    private long position() {
        return player.getCurrentPositionWhenPlaying();
    }

    @Test
    public void phoneScreenResumesTheHistoryVideoUnderTabs() {
        // Saved history of 20 s in a1002 of package 28 makes the second video resume, at 20 s plus
        // the 200 ms that open runs.
        StandIns.saveProgress("u-player-1", "a1002", "28", 20);
        open("YOUR_PLAYER_ID", "u-player-1");
        assertEquals("a1002", player.videoData.getAssetId());
        assertEquals(TKVd.STATE_PLAYING, player.state);
        // The message shows the real position when the range check fails.
        assertTrue("" + position(), position() >= 20000 && position() < 21000);
        // the config's zh-CN applies (Robolectric itself runs in en-US)
        TabLayout tabs = activity.findViewById(R.id.tp_tabLayout);
        assertEquals("简介", tabs.getTabAt(0).getText());
        assertEquals("目录", tabs.getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.content_viewPager);
        assertTrue(pager.getAdapter() instanceof CommonFragmentPagerAdapter);
        assertEquals("入门课程合集", ((TextView) activity.findViewById(R.id.intro_title)).getText().toString());
        assertEquals("三节短视频组成的示例播放列表。", ((TextView) activity.findViewById(R.id.intro_describe)).getText().toString());
        // All three rows fit on screen, and only the second row, the resumed a1002, carries the
        // playing mark.
        assertEquals(3, list().getChildCount());
        assertEquals("第三节 总结", ((TextView) list().getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, list().getChildAt(1).findViewById(R.id.video_playing).getVisibility());
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.video_playing).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void padScreenShowsIntroAndListSideBySideAndIgnoresForeignHistory() {
        // history of an asset the package does not hold: the first video plays from the start
        StandIns.saveProgress("u-player-2", "a9999", "28", 15);
        open("20002", "u-player-2");
        assertEquals("a1001", player.videoData.getAssetId());
        assertTrue("" + position(), position() < 1000);
        // the config's "es" gives English
        assertEquals("Shot", ((TextView) player.screenshotButton).getText().toString());
        // On this layout the intro has its own container and the list sits in the left one, with
        // no tab layout at all.
        ViewGroup left = activity.findViewById(R.id.left_container);
        ViewGroup intro = activity.findViewById(R.id.introduce_container);
        assertNull(activity.findViewById(R.id.tp_tabLayout));
        assertEquals("入门课程合集", ((TextView) intro.findViewById(R.id.intro_title)).getText().toString());
        RecyclerView rv = left.findViewById(R.id.rv_video_list);
        assertEquals(3, rv.getChildCount());
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.video_playing).getVisibility());
    }

    @Test
    public void switchingReportsTheOldVideoAndLoadsTheNew() {
        open("YOUR_PLAYER_ID", "u-player-3");
        // Three seconds of play make the old video's visitDuration "3" in the play log sent on the
        // switch.
        StandIns.advance(3000);
        list().getChildAt(2).performClick();
        waitFor("a1003");
        waitReports("playlogs", "u-player-3", 1);
        // The first play log belongs to the video left behind, a1001, not to the one switched to.
        JsonObject log = StandIns.reports("playlogs", "u-player-3").get(0);
        assertEquals("a1001", field(log, "assestId"));
        assertEquals("3", field(log, "visitDuration"));
        // next on the last video only says so
        player.nextButton.performClick();
        assertEquals(activity.getString(R.string.video_lasted), ShadowToast.getTextOfLatestToast());
        assertEquals("a1003", player.videoData.getAssetId());

        // full screen: the list opens at the side, a pick there switches the same way
        player.fullscreenButton.performClick();
        // In full screen the list opens in frgDialog, and 100 ms lets the dialog lay out its rows.
        player.listButton.performClick();
        StandIns.advance(100);
        RecyclerView side = activity.frgDialog.getDialog().findViewById(R.id.rv_video_list);
        side.getChildAt(0).performClick();
        waitFor("a1001");
        waitReports("playlogs", "u-player-3", 2);
        // The second log belongs to a1003, the video left behind this time. The side pick also
        // marks row 0 as selected in the activity's list data.
        assertEquals("a1003", field(StandIns.reports("playlogs", "u-player-3").get(1), "assestId"));
        assertTrue(activity.videoListInfo.get(0).isSelect());

        // next plays the following one
        player.nextButton.performClick();
        waitFor("a1002");

        // without a network a pick only says so
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The player returns to the normal screen first so that the pick goes through the inline
        // list; with no active network, the pick shows a toast and loads nothing.
        player.gotoNormalScreen();
        StandIns.advance(100);
        list().getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.video_no_network), ShadowToast.getTextOfLatestToast());
        // Half a second later the video is still a1002, so the pick was not merely delayed.
        StandIns.advance(500);
        assertEquals("a1002", player.videoData.getAssetId());
    }

    /** Two rows show and the history video is the third, out of sight: a tap on the first switches to it. */
    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void aShownRowSwitchesFromAHistoryVideoOutOfSight() {
        // The 400 dp height leaves room for two rows, so the resumed third video has no child view
        // in the list.
        StandIns.saveProgress("u-player-11", "a1003", "28", 5);
        open("YOUR_PLAYER_ID", "u-player-11");
        assertEquals("a1003", player.videoData.getAssetId());
        assertEquals(2, list().getChildCount());
        list().getChildAt(0).performClick();
        waitFor("a1001");
    }

    /** Started without the player's settings: the first video still loads and plays, with no danmaku. */
    @Test
    public void withoutPlayerSettingsTheFirstVideoPlays() {
        Intent intent = StandIns.idCheck("YOUR_PLAYER_ID", "packageId", "28", "u-player-12");
        // Removing playerConfig from the id check's intent starts the screen as if the check had
        // sent no settings.
        intent.removeExtra("playerConfig");
        controller = Robolectric.buildActivity(TKCloudPlayerActivity.class, intent).setup();
        activity = controller.get();
        player = activity.tkvdStd;
        // Without open's fixed 200 ms, the test waits for a1001 itself and then gives it 200 ms to
        // start playing.
        waitFor("a1001");
        StandIns.advance(200);
        assertEquals(TKVd.STATE_PLAYING, player.state);
    }

    @Test
    public void pauseProgressAndLeavingAreReported() {
        // a1003 has no questions to pause it; it resumes at 1 s
        StandIns.saveProgress("u-player-4", "a1003", "28", 1);
        open("YOUR_PLAYER_ID", "u-player-4");
        StandIns.advance(12000);
        waitReports("progress", "u-player-4", 3);
        controller.pause();
        assertEquals(TKVd.STATE_PAUSE, player.state);
        waitReports("playlogs", "u-player-4", 1);
        // Destroying the activity sends a second play log and the final progress report at 13 s.
        controller.stop().destroy();
        waitReports("playlogs", "u-player-4", 2);
        waitReports("progress", "u-player-4", 4);

        // the seed, every 5 s of position change, then on leaving (the uploads may arrive in any order)
        assertEquals(Arrays.asList(1L, 6L, 11L, 13L), endTimes("u-player-4"));
        for (JsonObject end : StandIns.reports("progress", "u-player-4")) {
            assertEquals("a1003", field(end, "assestId"));
            assertEquals("28", field(end, "packageId"));
        }
        // The fourth report to arrive is checked for its type and company header.
        JsonObject end = StandIns.reports("progress", "u-player-4").get(3);
        assertEquals("1", field(end, "type"));
        assertEquals("YOUR_COMPANY_ID", field(end, "companyIdHeader"));

        for (JsonObject log : StandIns.reports("playlogs", "u-player-4")) {
            assertEquals("POST", field(log, "method"));
            assertEquals("/vod/clientapi/PlayLog/report", field(log, "path"));
            // realPlayTime must equal endTime minus startTime, and each log carries 13 s visited
            // of the 60 s video.
            long start = Long.parseLong(field(log, "startTime"));
            long stop = Long.parseLong(field(log, "endTime"));
            assertTrue(start > 1600000000L && stop >= start);
            assertEquals("" + (stop - start), field(log, "realPlayTime"));
            assertEquals("13", field(log, "visitDuration"));
            assertEquals("60", field(log, "totalDuration"));
            assertEquals("YOUR_COMPANY_ID", field(log, "companyId"));
            assertEquals("a1003", field(log, "assestId"));
            assertEquals("4", field(log, "deviceType"));
            assertEquals(Build.VERSION.RELEASE, field(log, "osType"));
            assertEquals("android", field(log, "browser"));
            assertEquals("第三节 总结", field(log, "videoTitle"));
            assertEquals("Tester", field(log, "userName"));
        }
    }

    @Test
    public void controlsRotationFullScreenAndBackKey() {
        // Turning on the system auto-rotate setting makes the screen request sensor orientation.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        StandIns.saveProgress("u-player-5", "a1003", "28", 1);
        open("YOUR_PLAYER_ID", "u-player-5");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // the system's part: the manifest lets the activity take rotations itself
        activity.onConfigurationChanged(config);
        // Landscape enters full screen and portrait leaves it, and the sensor orientation is kept
        // throughout.
        assertEquals(TKVd.SCREEN_FULLSCREEN, player.screen);
        config = new Configuration(config);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(config);
        assertEquals(TKVd.SCREEN_NORMAL, player.screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // The start button toggles between pause and play.
        player.startButton.performClick();
        assertEquals(TKVd.STATE_PAUSE, player.state);
        player.startButton.performClick();
        assertEquals(TKVd.STATE_PLAYING, player.state);
        // Progress 50 on the 60 s video seeks to 30 s, so after 100 ms the position lies between
        // 30 s and 31 s.
        player.seekbar.setProgress(50);
        player.onStopTrackingTouch(player.seekbar);
        StandIns.advance(100);
        assertTrue("" + position(), position() >= 30000 && position() < 31000);

        player.fullscreenButton.performClick();
        assertEquals(TKVd.SCREEN_FULLSCREEN, player.screen);
        // Full screen moves the player into vg, which sits in the window's content view, and
        // requests landscape by sensor.
        assertSame(player.vg, player.getParent());
        assertSame(activity.findViewById(android.R.id.content), player.vg.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // clarity from the side popup: the other URL, from the same position
        player.clarityButton.performClick();
        ViewGroup rows = player.clarityPopup.getContentView().findViewById(R.id.clarity_container_ll);
        // Rows are found by tag. Tag 1 is the clarity whose URL ends in d=1080, and the switch
        // resumes near 30 s.
        rows.findViewWithTag(1).performClick();
        assertTrue(player.jzDataSource.getCurrentUrl().endsWith("d=1080"));
        StandIns.advance(200);
        assertEquals(TKVd.STATE_PLAYING, player.state);
        assertTrue("" + position(), position() >= 30000 && position() < 31000);
        player.speedButton.performClick();
        player.speedPopup.getContentView().findViewById(R.id.speed_1_5_tv).performClick();
        // The 1.5 row sets the media speed and relabels the button 1.5X.
        assertEquals(1.5f, player.mediaInterface.getSpeed(), 0f);
        assertEquals("1.5X", player.speedButton.getText().toString());
        // a return to the screen keeps the one watcher of the setting
        controller.pause().resume();
        // Exactly one observer of the auto-rotate setting after pause and resume shows that
        // resuming does not register a second one.
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).size());

        // the back key leaves full screen first, then the screen
        activity.onBackPressed();
        assertEquals(TKVd.SCREEN_NORMAL, player.screen);
        // Leaving full screen puts the player back under llroot, and only the second back press
        // finishes the activity.
        assertSame(activity.findViewById(R.id.llroot), player.getParent());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clarityFromTheSheetKeepsPositionAndPause() {
        StandIns.saveProgress("u-player-7", "a1003", "28", 12);
        open("YOUR_PLAYER_ID", "u-player-7");
        // The video is paused at the resumed 12 s, so the clarity change must keep both the
        // position and the pause.
        player.startButton.performClick();
        long at = position();
        player.moreButton.performClick();
        // The clarity list here comes from the more sheet's clarituDialog, not from the side popup
        // used in full screen.
        player.moreDialog.getView().findViewById(R.id.clarity_Ll).performClick();
        StandIns.advance(100);
        ViewGroup rows = player.clarituDialog.getView().findViewById(R.id.clarity_container_ll);
        rows.findViewWithTag(1).performClick();
        // the picked row is the highlighted one, the other stays black
        assertEquals(Color.parseColor("#FF3997F8"), ((TextView) rows.findViewWithTag(1)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) rows.findViewWithTag(0)).getCurrentTextColor());
        // The new source prepares first, then after 200 ms it stays paused at the same position.
        assertEquals(TKVd.STATE_PREPARING, player.state);
        StandIns.advance(200);
        assertEquals(TKVd.STATE_PAUSE, player.state);
        assertEquals(at, position());
        assertTrue(player.jzDataSource.getCurrentUrl().endsWith("d=1080"));
        // the current clarity again changes nothing
        player.changeClarity(1);
        // The state stays PAUSE rather than PREPARING, as it would after a real change.
        assertEquals(TKVd.STATE_PAUSE, player.state);
    }

    @Test
    public void completionUploadsTheEndWithoutAPlayLogAndReplaysFromTheStart() {
        // Resuming at 50 s and running 11 s passes the 60 s end. This gives AUTO_COMPLETE and a
        // progress upload with endTime 60, but no play log.
        StandIns.saveProgress("u-player-8", "a1003", "28", 50);
        open("YOUR_PLAYER_ID", "u-player-8");
        StandIns.advance(11000);
        assertEquals(TKVd.STATE_AUTO_COMPLETE, player.state);
        StandIns.waitFor(() -> endTimes("u-player-8").contains(60L));
        assertTrue(StandIns.reports("playlogs", "u-player-8").isEmpty());
        // a click after the end plays again from 0
        player.startButton.performClick();
        StandIns.advance(1200);
        assertEquals(TKVd.STATE_PLAYING, player.state);
        // 1.2 s after the replay the position is under 2 s, so playback restarted from 0.
        assertTrue("" + position(), position() < 2000);
        // a pause does report the play log
        player.startButton.performClick();
        waitReports("playlogs", "u-player-8", 1);
    }

    @Test
    public void closingThePictureInPictureWindowReportsThePositionTheUserHad() {
        // This uses the same start as the leaving test, a 1 s resume and 12 s of play, so the
        // window closes at about 13 s.
        StandIns.saveProgress("u-player-9", "a1003", "28", 1);
        open("YOUR_PLAYER_ID", "u-player-9");
        StandIns.advance(12000);
        waitReports("progress", "u-player-9", 3);
        player.pipButton.performClick();
        // The mode change is delivered by hand, as the system would deliver it after the button
        // enters the mode.
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        // closing the window stops the activity, which finishes
        controller.pause().stop();
        assertTrue(activity.isFinishing());
        controller.destroy();
        waitReports("playlogs", "u-player-9", 2);
        waitReports("progress", "u-player-9", 4);
        // The reports match those from leaving the screen normally: end times 1, 6, 11 and 13, and
        // visitDuration 13 of 60.
        assertEquals(Arrays.asList(1L, 6L, 11L, 13L), endTimes("u-player-9"));
        for (JsonObject log : StandIns.reports("playlogs", "u-player-9")) {
            assertEquals("13", field(log, "visitDuration"));
            assertEquals("60", field(log, "totalDuration"));
        }
    }

    @Test
    public void screenshotAfterPermissionAndPictureInPicture() throws PendingIntent.CanceledException {
        open("YOUR_PLAYER_ID", "u-player-6");
        // Without storage permission, the button requests it with request code 102 and saves
        // nothing.
        player.screenshotButton.performClick();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        ShadowContentResolver gallery = shadowOf(activity.getContentResolver());
        assertTrue(gallery.getInsertStatements().isEmpty());
        // Granting both permissions and delivering the result with code 102 takes the screenshot:
        // a PNG is inserted into external images and a toast confirms it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.tkp_screenshot_saved), ShadowToast.getTextOfLatestToast());
        ContentValues picture = gallery.getInsertStatements().get(0).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());
        assertEquals("image/png", picture.getAsString(MediaStore.Images.Media.MIME_TYPE));

        player.pipButton.performClick();
        assertTrue(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        // the system pauses the activity in the window; it plays on after a second, without its bars
        controller.pause();
        StandIns.advance(1000);
        assertEquals(TKVd.STATE_PLAYING, player.state);
        assertEquals(View.GONE, player.bottomContainer.getVisibility());
        // the window's one action toggles playback
        PendingIntent action = PendingIntent.getBroadcast(activity, 2, new Intent("media_control"), PendingIntent.FLAG_NO_CREATE);
        action.send();
        StandIns.advance(100);
        // Pausing from the window keeps both bars hidden.
        assertEquals(TKVd.STATE_PAUSE, player.state);
        assertEquals(View.GONE, player.topContainer.getVisibility());
        assertEquals(View.GONE, player.bottomContainer.getVisibility());
        action.send();
        StandIns.advance(100);
        assertEquals(TKVd.STATE_PLAYING, player.state);
        // Leaving the mode restores the bottom bar and the normal screen.
        activity.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());
        assertEquals(View.VISIBLE, player.bottomContainer.getVisibility());
        assertEquals(TKVd.SCREEN_NORMAL, player.screen);
        // the action is gone with the window
        activity.sendBroadcast(new Intent("media_control").putExtra("control_type", 2));
        StandIns.advance(100);
        assertEquals(TKVd.STATE_PLAYING, player.state);
    }
}
