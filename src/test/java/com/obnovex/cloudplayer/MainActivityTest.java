/*
 * Drives MainActivity under Robolectric. Each test builds a fresh, fully set-up activity, changes
 * the form through its views, taps the enter button, and then reads either the next started intent
 * or the latest toast. Each call to nextStarted removes the intent it returns, so an assertNull
 * right after a tap means that tap started nothing. The tests cover the prefilled sample values
 * and the extras sent to TKCheckParamsActivity, the switch between the two tabs, the agreement
 * tick that gates launch, the one-second guard against a repeat tap, and the order in which empty
 * fields are reported.
 */
package com.obnovex.cloudplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obnovex.cloudplayer.corelibrary.activity.TKCheckParamsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher form: sample values, tabs, agreement tick, field checks in order, launch extras, double tap. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the form's views are inflated and prefilled
        // before any test reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void enter() {
        activity.findViewById(R.id.enter).performClick();
    }

    /**
     * Returns the oldest intent the activity started and removes it from the queue, or returns
     * null when nothing is queued.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void validFormOpensTheIdCheckWithTheActiveTabsIdOnce() throws InterruptedException {
        // The form opens with sample values, so a tap with no edits passes every check.
        assertEquals("YOUR_COMPANY_ID", field(R.id.companyId).getText().toString());
        enter();
        Intent intent = nextStarted();
        assertEquals(TKCheckParamsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("YOUR_COMPANY_ID", intent.getStringExtra("companyId"));
        assertEquals("YOUR_PLAYER_ID", intent.getStringExtra("playerId"));
        // The playlist tab is active at first, so packageId is sent and assetId stays absent.
        assertEquals("28", intent.getStringExtra("packageId"));
        assertNull(intent.getStringExtra("assetId"));
        assertEquals("123456", intent.getStringExtra("userId"));
        assertEquals("hello\uff0cyundianbo", intent.getStringExtra("nickName"));

        // a second tap within a second opens nothing
        enter();
        assertNull(nextStarted());

        // the course tab sends the course id instead, once the second has passed
        Thread.sleep(1100);
        activity.findViewById(R.id.video_course).performClick();
        // Both visibilities are pinned: the tap hides the playlist panel and shows the course
        // panel.
        assertEquals(View.GONE, activity.findViewById(R.id.videolist_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videocourse_ll).getVisibility());
        enter();
        intent = nextStarted();
        assertEquals("387702294111491914", intent.getStringExtra("assetId"));
        // packageId is null on this tab, so the launch carries one tab's id and not both.
        assertNull(intent.getStringExtra("packageId"));
    }

    @Test
    public void untickedAgreementBlocksAndTogglesBack() {
        ImageView tick = activity.findViewById(R.id.protcal_img);
        activity.findViewById(R.id.protcal_ll).performClick();
        // The drawable's source resource tells which tick image is showing; one tap on the row
        // clears the tick the form starts with.
        assertEquals(R.drawable.ic_unselected, shadowOf(tick.getDrawable()).getCreatedFromResId());
        enter();
        assertEquals(activity.getString(R.string.protcaltips), ShadowToast.getTextOfLatestToast());
        // The tap only shows the toast: no intent is queued while the agreement is unticked.
        assertNull(nextStarted());
        activity.findViewById(R.id.protcal_ll).performClick();
        assertEquals(R.drawable.ic_selected, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachEmptyFieldShowsItsOwnToastInOrder() {
        // Each pair is a field and the toast it gives when empty, in the order the activity checks
        // them. The loop depends on that order, because a tap reports only the first empty field.
        int[][] checks = {
                {R.id.companyId, R.string.companyid_not_empty},
                {R.id.playerId, R.string.playerid_not_empty},
                {R.id.palylistId, R.string.videolistid_not_empty},
                {R.id.userid, R.string.userid_not_empty},
                {R.id.usernickname, R.string.username_not_empty}};
        for (int[] check : checks) {
            field(check[0]).setText("");
        }
        // the hidden course id may be empty on the playlist tab
        field(R.id.videocourseid).setText("");
        for (int[] check : checks) {
            enter();
            assertEquals(activity.getString(check[1]), ShadowToast.getTextOfLatestToast());
            // Filling the field just reported lets the next tap reach the following check; after
            // the fifth pass all listed fields are filled.
            field(check[0]).setText("x");
        }
        enter();
        // The launch goes through even though the course id is still empty, because that id is not
        // checked on the playlist tab.
        assertEquals(TKCheckParamsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // on the course tab its own id is checked, not the playlist id
        activity.findViewById(R.id.video_course).performClick();
        // Clearing the playlist id shows it no longer matters here; the empty course id set
        // earlier is what makes this tap fail.
        field(R.id.palylistId).setText("");
        enter();
        assertEquals(activity.getString(R.string.videoid_not_empty), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
