/*
 * Drives casting from TKCloudPlayerActivity to a local MediaRenderer that the app's device search
 * finds. setUp starts the renderer on a free loopback port, opens the player as the id check would
 * and waits for local playback. Each test then works the cast dialog and the player's controls
 * while reading the renderer's transport state, position and received action names. Time moves by
 * advancing the looper clock through StandIns.advance, mostly inside until, which polls conditions
 * that depend on both the renderer and the UI. tearDown destroys the activity and stops the
 * renderer.
 */
package com.obnovex.cloudplayer.corelibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovex.cloudplayer.StandIns;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKVd;
import com.obnovex.cloudplayer.corelibrary.TKVdStd;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.AVTransportInfo;
import com.obnovex.cloudplayer.corelibrary.dlna.event.ControlEvent;
import com.obnovex.cloudplayer.corelibrary.dlna.manager.ControlManager;
import com.obnovex.cloudplayer.corelibrary.dlna.manager.DeviceManager;
import com.obnovex.cloudplayer.corelibrary.dlna.utils.VMDate;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import renderer.MediaRenderer;

/** Casting from the playlist player to the renderer stand-in, as the id check opens the player. */
@RunWith(RobolectricTestRunner.class)
public class TKCloudPlayerActivityCastTest {

    /**
     * Renderer controlled by the test. Its getActions list holds the action names it received, in
     * order, including Get polling calls, which the device-change check filters out.
     */
    private MediaRenderer renderer;
    private ActivityController<TKCloudPlayerActivity> controller;
    /**
     * The activity's video view; the cast button, cast views, time label and seek bar are all
     * reached through it.
     */
    private TKVdStd player;

    @Before
    public void setUp() throws Exception {
        StandIns.registerMedia();
        int port;
        // Binding port 0 lets the system pick a free UDP port, and the socket is closed at once so
        // the renderer can bind that port. The same number goes to the app through the
        // cloudplayer.ssdp.port property so its search and the renderer use one port.
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        System.setProperty("cloudplayer.ssdp.port", String.valueOf(port));
        renderer = new MediaRenderer("客厅电视", port);
        renderer.start();
        Intent intent = StandIns.checked(TKCloudPlayerActivity.class, "YOUR_PLAYER_ID", "packageId", "28", "u-dlna-" + System.nanoTime());
        controller = Robolectric.buildActivity(TKCloudPlayerActivity.class, intent).setup();
        player = controller.get().tkvdStd;
        // Tests begin only once local playback is under way, so every cast starts from a playing
        // video.
        until(() -> player.state == TKVd.STATE_PLAYING);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        renderer.stop();
    }

    /** Runs the looper clock 50 ms a step, with the real pauses of waitFor, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Each poll first advances the clock 50 ms so the app's posted and delayed work runs
        // between checks. Without this, a plain waitFor would leave those callbacks pending.
        StandIns.waitFor(() -> {
            StandIns.advance(50);
            return condition.getAsBoolean();
        });
    }

    private View dialog(int id) {
        // Cast dialog views are looked up in the dialog fragment's own view, not in the
        // activity's.
        return player.dlnaFrg.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) dialog(id)).getText().toString();
    }

    private RecyclerView devices() {
        return (RecyclerView) dialog(R.id.rv_device_list);
    }

    private void openDialogAndFindRenderer() {
        // The list fills once the search finds the renderer. Exactly one row is expected, showing
        // the name the renderer was started with.
        player.castButton.performClick();
        StandIns.waitFor(() -> devices().getChildCount() == 1);
        assertEquals("客厅电视", ((TextView) devices().getChildAt(0).findViewById(R.id.tv_devicename)).getText());
    }

    @Test
    public void castDialogListsTheRendererAndRefreshSearchesAgain() {
        openDialogAndFindRenderer();
        // Ten seconds on lets the search finish. The status then reports devices found and the
        // retry hint stays hidden.
        StandIns.advance(10000);
        assertEquals(player.getContext().getString(R.string.founddevices), text(R.id.search_status_text));
        assertEquals(View.GONE, dialog(R.id.search_dest).getVisibility());

        // A refresh clears the list at once and shows searching until the renderer is found again.
        dialog(R.id.img_refresh).performClick();
        assertEquals(player.getContext().getString(R.string.searching), text(R.id.search_status_text));
        assertEquals(0, devices().getAdapter().getItemCount());
        StandIns.waitFor(() -> devices().getAdapter().getItemCount() == 1);
        StandIns.advance(10000);
        assertEquals(player.getContext().getString(R.string.founddevices), text(R.id.search_status_text));

        // with the renderer gone, the next search finds none
        renderer.stop();
        dialog(R.id.img_refresh).performClick();
        // The device manager's list empties first. Only after the search time runs out does the
        // status switch to no devices, with the retry hint shown.
        StandIns.waitFor(() -> DeviceManager.getInstance().getClingDeviceList().isEmpty());
        StandIns.advance(10000);
        assertEquals(player.getContext().getString(R.string.nodeviceavailable), text(R.id.search_status_text));
        assertEquals(player.getContext().getString(R.string.dlnaretry), text(R.id.search_dest));
        assertTrue(dialog(R.id.search_dest).isShown());
    }

    private void pickRenderer() {
        // Tapping a row casts. The pick counts as done when the renderer reports PLAYING, the cast
        // view shows and the start button carries the pause icon.
        devices().getChildAt(0).performClick();
        until(() -> "PLAYING".equals(renderer.getTransportState()) && player.castView.isShown()
                && icon() == R.drawable.tk_icon_pause);
    }

    private int icon() {
        // Icons are compared by the resource id the drawable was created from, read through the
        // shadow.
        return shadowOf(player.start.getDrawable()).getCreatedFromResId();
    }

    private long shownSeconds() {
        // The time label shows minutes and seconds, e.g. "00:15". Prefixing "00:" gives
        // "00:00:15", which VMDate reads as 15 seconds.
        return VMDate.fromTimeString("00:" + player.curTime.getText());
    }

    @Test
    public void pickingTheRendererCastsTheVideoFromItsPositionAndShowsTheRenderersPosition() {
        // Three seconds of local play come first, so the cast must start from about 3 s rather
        // than from zero.
        StandIns.advance(3000);
        openDialogAndFindRenderer();
        pickRenderer();
        // The renderer gets the same URL the local player uses, and local playback stays paused
        // while casting.
        assertEquals(player.jzDataSource.getCurrentUrl(), renderer.getUri());
        assertEquals(TKVd.STATE_PAUSE, player.state);
        assertEquals(player.getContext().getString(R.string.tkp_casting), ((TextView) player.findViewById(R.id.tkp_cast_state)).getText());
        // The start position reaches the renderer as a Seek. Afterwards the shown time follows the
        // renderer and must lie between 3 s and 8 s.
        until(() -> renderer.getActions().contains("Seek"));
        assertTrue(renderer.getPositionMs() >= 3000);
        until(() -> shownSeconds() >= 3);
        assertTrue(shownSeconds() < 8);
        // The bar shows the renderer's position as a share of 100 of the 60 s video; for example,
        // at 3 s the progress is 3 * 100 / 60 = 5.
        assertEquals(shownSeconds() * 100 / 60, player.seekbar.getProgress());
    }

    @Test
    public void castControlsPauseSeekChangeDeviceAndStop() {
        openDialogAndFindRenderer();
        pickRenderer();
        // The same start button pauses and resumes the renderer, switching between the play and
        // pause icons.
        player.start.performClick();
        until(() -> "PAUSED_PLAYBACK".equals(renderer.getTransportState()) && icon() == R.drawable.tk_icon_play);
        player.start.performClick();
        until(() -> "PLAYING".equals(renderer.getTransportState()) && icon() == R.drawable.tk_icon_pause);

        // a drag to the middle of the bar seeks the renderer to half of the 60 s video
        player.onStartTrackingTouch(player.seekbar);
        player.seekbar.setProgress(50);
        player.onStopTrackingTouch(player.seekbar);
        // Progress 50 of 100 on the 60 s video is 30 s, so the renderer must land between 30 s and
        // 35 s.
        until(() -> renderer.getPositionMs() >= 30000 && shownSeconds() >= 30);
        assertTrue(renderer.getPositionMs() < 35000);

        // changing the device casts again from the renderer's position
        int before = renderer.getActions().size();
        player.findViewById(R.id.tkp_cast_change).performClick();
        StandIns.waitFor(() -> devices().getChildCount() == 1);
        devices().getChildAt(0).performClick();
        until(() -> renderer.getActions().lastIndexOf("Seek") >= before && renderer.getPositionMs() >= 30000);
        // Only actions after the count taken before the device change are kept, which leaves out
        // the renderer's history from the first cast.
        List<String> sent = new ArrayList<>(renderer.getActions().subList(before, renderer.getActions().size()));
        // Get actions are the app's state polling and can fall anywhere, so they are dropped
        // before the order is compared. The expected order is: Stop the old playback, set the URI,
        // Play, then Seek to the old position.
        sent.removeIf(a -> a.startsWith("Get"));
        assertEquals(Arrays.asList("Stop", "SetAVTransportURI", "Play", "Seek"), sent);

        // the renderer reaching the end shows the end view; stop leaves the cast
        renderer.setDurationMs(renderer.getPositionMs() + 200);
        // A duration 200 ms past the current position makes the renderer end shortly. The player
        // then shows the end text and the play icon, and the manager's state becomes STOPED.
        until(() -> player.getContext().getString(R.string.tkp_cast_end).equals(
                ((TextView) player.findViewById(R.id.tkp_cast_state)).getText().toString()));
        assertEquals(R.drawable.tk_icon_play, icon());
        assertEquals(ControlManager.CastState.STOPED, ControlManager.getInstance().getState());
        player.findViewById(R.id.tkp_cast_stop).performClick();
        // Stop is the last action the renderer receives, and the cast view is hidden after it.
        until(() -> renderer.getActions().get(renderer.getActions().size() - 1).equals("Stop"));
        assertEquals(View.GONE, player.castView.getVisibility());
    }

    private void report(String state, String time) {
        // Posting a ControlEvent on the default EventBus feeds the player a renderer report
        // directly, without going through the renderer.
        EventBus.getDefault().post(new ControlEvent(new AVTransportInfo(state, time), null));
    }

    @Test
    public void rendererReportsMapToCastStateAndSeekBarAndProgressToSeekTarget() {
        ControlManager manager = ControlManager.getInstance();
        // A position of 15 s gives progress 15 * 100 / 60 = 25 and the label 00:15. The next
        // report, at 45 s, gives 75.
        report("TRANSITIONING", "00:00:15");
        assertEquals(ControlManager.CastState.TRANSITIONING, manager.getState());
        assertEquals(25, player.seekbar.getProgress());
        assertEquals("00:15", player.curTime.getText().toString());
        report("PAUSED_PLAYBACK", "00:00:45");
        assertEquals(ControlManager.CastState.PAUSED, manager.getState());
        assertEquals(R.drawable.tk_icon_play, icon());
        assertEquals(75, player.seekbar.getProgress());
        // An hour-long time is shown in full as 01:00:00.
        report("PLAYING", "01:00:00");
        assertEquals(ControlManager.CastState.PLAYING, manager.getState());
        assertEquals(R.drawable.tk_icon_pause, icon());
        assertEquals("01:00:00", player.curTime.getText().toString());
        // an unknown state counts as stopped; no time leaves the bar as it is
        report("NO_MEDIA_PRESENT", "");
        assertEquals(ControlManager.CastState.STOPED, manager.getState());
        assertEquals(R.drawable.tk_icon_play, icon());
        assertEquals("01:00:00", player.curTime.getText().toString());

        // the seek target is the bar's share (of 100) of the 60 s video
        player.seekbar.setProgress(25);
        // dlnaSeekCast turns the bar back into a time: 25 of 100 of 60 s is 15 s, shown as
        // 00:00:15.
        controller.get().dlnaSeekCast(player.seekbar);
        assertEquals("00:00:15", player.curTime.getText().toString());
    }
}
