/*
 * Exercises the overlays TKVdStd draws over the playlist player: subtitles, picture and text ads,
 * seek-bar points with tips, in-video questions, and the logo and marquee. It also covers how
 * picture-in-picture, full screen and screen size affect them. Each test opens the player through
 * StandIns.playlist with its own user id, and moves playback only by advancing the main looper's
 * clock. The helpers work through the player's fields: playTo advances by the gap to a target
 * position, next waits for the following asset, and choose and commitAndClose drive the question
 * popup pop1 and its result popup pop1.pop.
 */
package com.obnovex.cloudplayer.corelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovex.cloudplayer.StandIns;
import com.obnovex.cloudplayer.corelibrary.activity.ADWebviewActivity;
import com.obnovex.cloudplayer.corelibrary.activity.PicShowActivity;
import com.obnovex.cloudplayer.corelibrary.activity.TKCloudPlayerActivity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoQuestionEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Overlays of the playlist player on video v1001 (a1001, package 28) and the next ones, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TKVdStdOverlaysTest {

    private ActivityController<TKCloudPlayerActivity> controller;
    private TKCloudPlayerActivity activity;
    private TKVdStd player;

    @Before
    public void setUp() {
        StandIns.server();
        // Registered before any player opens, so every source prepares after 100 ms and lasts
        // VIDEO_MS, 60 s.
        StandIns.registerMedia();
    }

    /** The id check answers; its extras start the playlist screen, which plays a1001 from 0. */
    private void open(String playerId, String userId) {
        // Returns once the first video is preparing.
        controller = StandIns.playlist(playerId, userId);
        activity = controller.get();
        player = activity.tkvdStd;
        // 100 ms is the prepare delay registerMedia gives each source, after which the player is
        // expected to be playing.
        StandIns.advance(100);
        assertEquals(TKVd.STATE_PLAYING, player.state);
    }

    private void playTo(long ms) {
        // Advances by the gap from the current position: at 2000 ms, playTo(3250) advances 1250
        // ms.
        StandIns.advance(ms - player.getCurrentPositionWhenPlaying());
    }

    /** The text of a shown line, null when hidden. */
    private String shown(int id) {
        TextView view = player.findViewById(id);
        // GONE and INVISIBLE both count as hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private void pip(boolean on) {
        // Calls the activity's callback directly, with its current configuration, as the system
        // would on entering or leaving picture-in-picture.
        activity.onPictureInPictureModeChanged(on, activity.getResources().getConfiguration());
    }

    private void next(String assetId) {
        player.nextButton.performClick();
        // The next video's data arrives over HTTP, so the test waits until videoData names the
        // expected asset.
        StandIns.waitFor(() -> assetId.equals(player.videoData.getAssetId()));
    }

    private void tapSeekBar(float fraction) {
        View bar = player.seekbar;
        // Maps a fraction of the track to an x inside the view past the left padding: a width of
        // 1000 with 20 px padding on each side and 0.08 gives 20 + 960 × 0.08 = 96.8.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private String tips() {
        View view = player.tipsPopup.getContentView();
        // Joins the tip's time and its content with one space, the form the asserts compare
        // against.
        return ((TextView) view.findViewById(R.id.time)).getText() + " " + ((TextView) view.findViewById(R.id.tips_content)).getText();
    }

    private View exam() {
        return player.pop1.getContentView();
    }

    private void choose(int index) {
        // Advancing by zero runs pending main-looper work, so the answer list has its rows before
        // one is clicked.
        StandIns.advance(0);
        ((RecyclerView) exam().findViewById(R.id.anwser_list)).getChildAt(index).performClick();
    }

    /** Commits the answer and closes the result with its button; returns the result's texts. */
    private String commitAndClose() {
        exam().findViewById(R.id.answer_commit).performClick();
        // Commit opens a second popup held in pop1.pop, whose button reuses the answer_commit id.
        View result = player.pop1.pop.getContentView();
        TextView button = result.findViewById(R.id.answer_commit);
        String texts = ((TextView) result.findViewById(R.id.answer_result_text)).getText() + "/" + button.getText();
        // The texts are read before the click that closes the result.
        button.performClick();
        return texts;
    }

    @Test
    public void subtitlesOfBothLanguagesFollowTheCuesAndClearForTheNextVideo() {
        open("YOUR_PLAYER_ID", "u-overlays-1");
        playTo(2000);
        StandIns.waitFor(() -> "欢迎观看本课程".equals(shown(R.id.tkp_subtitle_top))
                && "Welcome to this course".equals(shown(R.id.tkp_subtitle_down)));
        // between the cues (a pause updates at once)
        playTo(3250);
        // Pause then resume; the pause makes the subtitle lines refresh at 3250 ms, between two
        // cues.
        player.clickStart();
        assertNull(shown(R.id.tkp_subtitle_top));
        assertNull(shown(R.id.tkp_subtitle_down));
        player.clickStart();
        // 3900 ms falls inside the next cue, so both lines show again.
        playTo(3900);
        assertEquals("我们先看第一部分", shown(R.id.tkp_subtitle_top));
        assertEquals("Let us start with part one", shown(R.id.tkp_subtitle_down));
        // Entering picture-in-picture hides both lines, and leaving it restores the same cue
        // without playback moving.
        pip(true);
        assertNull(shown(R.id.tkp_subtitle_top));
        assertNull(shown(R.id.tkp_subtitle_down));
        pip(false);
        assertEquals("我们先看第一部分", shown(R.id.tkp_subtitle_top));
        // Switching videos clears the lines left from the previous video's cues.
        next("a1002");
        assertNull(shown(R.id.tkp_subtitle_top));
        assertNull(shown(R.id.tkp_subtitle_down));
    }

    @Test
    public void typeOneSubtitlesGiveTheDefaultTrackBelowAndAConfigWithoutLogoOrMarqueeShowsNone() {
        open("20002", "u-overlays-2");
        playTo(2000);
        // With this player id only the lower line carries the cue, and the top line stays hidden.
        StandIns.waitFor(() -> "欢迎观看本课程".equals(shown(R.id.tkp_subtitle_down)));
        assertNull(shown(R.id.tkp_subtitle_top));
        assertEquals(View.GONE, player.findViewById(R.id.tkp_logo).getVisibility());
        assertNull(shown(R.id.tkp_marquee));
    }

    @Test
    public void pictureAdOpensItsPageAndTheWayBackResumesThePlayingVideo() {
        open("YOUR_PLAYER_ID", "u-overlays-3");
        ImageView pic = player.findViewById(R.id.tkp_ad_pic);
        // The ad image is fetched over HTTP, so the wait covers both visibility and a loaded
        // drawable.
        StandIns.waitFor(() -> pic.getVisibility() == View.VISIBLE && pic.getDrawable() != null);
        assertNull(shown(R.id.tkp_ad_text));
        pic.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 0 is the code later passed back through receiveResult.
        assertEquals(0, started.requestCode);
        assertEquals(ADWebviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getStringExtra("url").endsWith("/files/ad.html"));
        // Pausing the controller stands for the player screen leaving the foreground while the ad
        // page is open, and it pauses the video.
        controller.pause();
        assertEquals(TKVd.STATE_PAUSE, player.state);
        ADWebviewActivity page = Robolectric.buildActivity(ADWebviewActivity.class, started.intent).setup().get();
        page.findViewById(R.id.webview_back).performClick();
        assertTrue(page.isFinishing());
        // Robolectric does not carry a result between separately built activities, so the page's
        // result is handed back by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        controller.resume();
        // Resuming after the result restarts the video that was playing when the ad was tapped.
        assertEquals(TKVd.STATE_PLAYING, player.state);
    }

    @Test
    public void eachVideoGetsItsOwnAdOrNoneAndAPausedVideoStaysPausedAfterThePage() {
        open("YOUR_PLAYER_ID", "u-overlays-4");
        ImageView pic = player.findViewById(R.id.tkp_ad_pic);
        StandIns.waitFor(() -> pic.getVisibility() == View.VISIBLE);
        // The video is paused before the ad is tapped, so the return must leave it paused.
        player.clickStart();
        pic.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ADWebviewActivity page = Robolectric.buildActivity(ADWebviewActivity.class, started.intent).setup().get();
        page.finish();
        // RESULT_OK is sent directly instead of the page's own result code.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(TKVd.STATE_PAUSE, player.state);

        next("a1002");
        // a1002 has a text ad and no picture; a1003, further on, has neither.
        StandIns.waitFor(() -> shown(R.id.tkp_ad_text) != null);
        assertEquals("文字推广：欢迎报名进阶课程", shown(R.id.tkp_ad_text));
        assertEquals(View.GONE, pic.getVisibility());
        pip(true);
        assertNull(shown(R.id.tkp_ad_text));
        pip(false);
        assertNotNull(shown(R.id.tkp_ad_text));
        next("a1003");
        StandIns.waitFor(() -> shown(R.id.tkp_ad_text) == null);
        assertEquals(View.GONE, pic.getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pointsShowTheirTipsWhenReachedOrTappedAndALinkOpensItsPage() {
        open("YOUR_PLAYER_ID", "u-overlays-5");
        // The points list arrives over HTTP after playback starts, so the test waits until it is
        // set.
        StandIns.waitFor(() -> player.points != null);
        // 2600 ms passes the point at 0:02, which opens its tip.
        playTo(2600);
        assertTrue(player.tipsPopup.isShowing());
        assertEquals("00:02 开场", tips());
        // After three more seconds the tip has hidden itself.
        StandIns.advance(3000);
        assertFalse(player.tipsPopup.isShowing());

        Object before = player.tipsPopup;
        // near 0:06, and within the slop of 0:02 too
        tapSeekBar(0.08f);
        // A tap makes a new popup object, which the identity check relies on.
        assertNotSame(before, player.tipsPopup);
        // 0.08 of the 60 000 ms video is 4800 ms, 1.2 s from 0:06 and 2.8 s from 0:02; the tip
        // shown is the 0:06 one.
        assertEquals("00:06 要点", tips());
        // Tapping the tip's content opens its linked page.
        player.tipsPopup.getContentView().performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/files/ad.html"));
    }

    @Test
    public void questionPausesTheVideoAndARightAnswerResumesWithoutAskingAgain() {
        open("YOUR_PLAYER_ID", "u-overlays-6");
        // The questions arrive over HTTP after playback starts.
        StandIns.waitFor(() -> player.questions != null);
        // 4600 ms passes the first question's time, which pauses the video and shows pop1.
        playTo(4600);
        assertTrue(player.pop1.isShowing());
        assertEquals(TKVd.STATE_PAUSE, player.state);
        assertEquals("【单选题】视频里出现的颜色是？", ((TextView) exam().findViewById(R.id.title)).getText().toString());
        // The thumbnail opens the full image in PicShowActivity; its first content child must fill
        // the width once the image loads.
        exam().findViewById(R.id.anwser_thum).performClick();
        Intent pic = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicShowActivity.class.getName(), pic.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(PicShowActivity.class, pic).setup().get().findViewById(android.R.id.content);
        ImageView full = (ImageView) content.getChildAt(0);
        StandIns.waitFor(() -> full.getDrawable() != null);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().width);
        choose(0);
        // A right answer shows the right-answer text with a continue-play button, and closing it
        // resumes.
        assertEquals("回答正确/" + activity.getString(R.string.video_continue_play), commitAndClose());
        assertEquals(TKVd.STATE_PLAYING, player.state);
        // After seeking back to 3000 ms and playing past the question's time again, the answered
        // question must not reopen.
        player.seekTo(3000);
        // advance(0) lets the seek settle, so playTo measures from the new position.
        StandIns.advance(0);
        playTo(4700);
        assertFalse(player.pop1.isShowing());
        assertEquals(TKVd.STATE_PLAYING, player.state);
    }

    @Test
    public void singleAndMultipleChoiceSkipAndAWrongAnswerThatPlaysTheSectionAgain() {
        open("YOUR_PLAYER_ID", "u-overlays-7");
        StandIns.waitFor(() -> player.questions != null);
        playTo(4600);
        List<VideoQuestionEntity.VideoAnswerInfo> single = player.questions.get(0).getAnswerList();
        // Choosing 1 and then 0 leaves only 0 selected in this first question.
        choose(1);
        choose(0);
        assertTrue(single.get(0).isSelect());
        assertFalse(single.get(1).isSelect());
        // The first question can be skipped; the one reached at 8600 ms hides its skip button.
        exam().findViewById(R.id.answer_skip).performClick();
        assertEquals(TKVd.STATE_PLAYING, player.state);

        playTo(8600);
        assertTrue(player.pop1.isShowing());
        assertEquals(View.GONE, exam().findViewById(R.id.answer_skip).getVisibility());
        choose(0);
        choose(2);
        // The chosen pair 0 and 2 is wrong, and the result's button replays part of the video.
        assertEquals("回答错误/重新观看", commitAndClose());
        assertEquals(TKVd.STATE_PLAYING, player.state);
        StandIns.advance(0);
        // The replay starts at about 4000 ms, give or take 100 ms, before the question's time, so
        // the question comes up again.
        assertEquals(4000, player.getCurrentPositionWhenPlaying(), 100);
        playTo(8600);
        assertTrue(player.pop1.isShowing());
        choose(0);
        choose(1);
        // The pair 0 and 1 is accepted, and closing the result resumes playback.
        assertTrue(commitAndClose().startsWith("回答正确"));
        assertEquals(TKVd.STATE_PLAYING, player.state);
    }

    @Test
    public void backFromFullScreenLaysTheShowingQuestionOutForTheNormalScreen() {
        open("YOUR_PLAYER_ID", "u-overlays-8");
        StandIns.waitFor(() -> player.questions != null);
        // The question opens in full screen, whose layout contains answer_content_ll.
        player.fullscreenButton.performClick();
        playTo(4600);
        assertNotNull(exam().findViewById(R.id.answer_content_ll));
        player.backButton.performClick();
        // advance(0) runs the screen change that the back button posts.
        StandIns.advance(0);
        assertEquals(TKVd.SCREEN_NORMAL, player.screen);
        assertTrue(player.pop1.isShowing());
        // The question stays open but is laid out again for the normal screen, which has no
        // answer_content_ll.
        assertNull(exam().findViewById(R.id.answer_content_ll));
    }

    /** On a pad the embedded player lies right of the list; the question and its result lie over it. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void onAPadTheQuestionAndItsResultLieOverTheEmbeddedPlayer() {
        open("YOUR_PLAYER_ID", "u-overlays-11");
        StandIns.waitFor(() -> player.questions != null);
        int[] at = new int[2];
        player.getLocationOnScreen(at);
        // A positive left edge shows that the list sits left of the player.
        assertTrue(at[0] > 0);
        playTo(4600);
        // The question popup's window x matches the player's left edge, and the result below does
        // the same.
        assertEquals(at[0], ((WindowManager.LayoutParams) exam().getRootView().getLayoutParams()).x);
        choose(0);
        exam().findViewById(R.id.answer_commit).performClick();
        assertEquals(at[0], ((WindowManager.LayoutParams) player.pop1.pop.getContentView().getRootView().getLayoutParams()).x);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi") // a phone turned to landscape: 1280 x 720 px
    public void onALandscapePhoneTheFullScreenQuestionAndResultFillTheScreenAndPanelsTakeTheLongSide() {
        open("YOUR_PLAYER_ID", "u-overlays-10");
        StandIns.waitFor(() -> player.questions != null);
        player.fullscreenButton.performClick();
        playTo(4600);
        // 1280 x 720 px is the whole screen in this configuration, so the popup spans it.
        assertEquals(1280, player.pop1.getWidth());
        assertEquals(720, player.pop1.getHeight());
        // The first question is skipped so that the second can be answered.
        exam().findViewById(R.id.answer_skip).performClick();
        playTo(8600);
        choose(0);
        assertEquals(1280, player.pop1.getWidth());
        exam().findViewById(R.id.answer_commit).performClick();
        assertEquals(1280, player.pop1.pop.getWidth());
        assertEquals(720, player.pop1.pop.getHeight());
        player.pop1.pop.getContentView().findViewById(R.id.answer_commit).performClick();
        assertEquals(TKVd.STATE_PLAYING, player.state);
        player.danmuSetting.performClick();
        StandIns.advance(0);
        DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // The settings panel takes two fifths of the long side: 1280 × 2 / 5 = 512 px.
        assertEquals(1280 * 2 / 5, settings.getDialog().getWindow().getAttributes().width);
    }

    @Test
    public void logoAndAMovingMarqueeWithTheNicknameFollowPictureInPicture() {
        open("YOUR_PLAYER_ID", "u-overlays-9");
        ImageView logo = player.findViewById(R.id.tkp_logo);
        // The logo is fetched over HTTP, so the test waits for its drawable.
        StandIns.waitFor(() -> logo.getDrawable() != null);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The marquee ends with the nickname Tester that StandIns puts in the launch extras.
        assertEquals("示例公司 Tester", shown(R.id.tkp_marquee));
        View marquee = player.findViewById(R.id.tkp_marquee);
        float x = marquee.getTranslationX();
        StandIns.advance(1000);
        // After one second of looper time the translation must differ by more than 1 px, which
        // shows the marquee moves.
        assertNotEquals(x, marquee.getTranslationX(), 1f);
        pip(true);
        // Picture-in-picture hides both the logo and the marquee, and leaving it brings both back.
        assertEquals(View.GONE, logo.getVisibility());
        assertNull(shown(R.id.tkp_marquee));
        pip(false);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(shown(R.id.tkp_marquee));
    }
}
