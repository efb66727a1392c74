/*
 * Runs TKCheckParamsActivity with launcher-style extras against the server that StandIns.server()
 * sets up, then checks what the activity starts. The check helper builds the intent, waits until
 * the activity finishes on its own and returns the next started activity, which is null when
 * nothing was started. Each test then inspects that intent and the latest toast.
 */
package com.obnovex.cloudplayer.corelibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obnovex.cloudplayer.StandIns;
import com.obnovex.cloudplayer.corelibrary.entity.PlayerConfigEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The id check between the launcher and the players. */
@RunWith(RobolectricTestRunner.class)
public class TKCheckParamsActivityTest {

    @Before
    public void setUp() {
        // Each test starts from the server StandIns.server() sets up. The failure test changes the
        // server property and calls this again in its finally block, so the call runs even when an
        // assertion fails.
        StandIns.server();
    }

    /** Starts the check with the launcher's extras (key, id) and returns what it opened once it closed. */
    private static Intent check(String key, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TKCheckParamsActivity.class)
                .putExtra("companyId", "YOUR_COMPANY_ID").putExtra("playerId", "YOUR_PLAYER_ID").putExtra(key, id)
                .putExtra("userId", "u-check-1").putExtra("nickName", "checker");
        TKCheckParamsActivity activity = Robolectric.buildActivity(TKCheckParamsActivity.class, intent).setup().get();
        // The check runs asynchronously, so the result is read only once the activity has finished
        // itself. getNextStartedActivity is null when it finished without starting anything.
        StandIns.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void knownIdsOpenTheirPlayerWithTheIdsAndTheSettings() {
        // Each row holds the extra key, the id and the expected player class. A package id opens
        // the playlist player; an asset id opens the courseware player.
        String[][] cases = {
                {"packageId", "28", TKCloudPlayerActivity.class.getName()},
                {"assetId", "387702294111491914", TKPlayerCoursewareActivity.class.getName()}};
        for (String[] c : cases) {
            Intent player = check(c[0], c[1]);
            assertEquals(c[2], player.getComponent().getClassName());
            assertEquals("YOUR_COMPANY_ID", player.getStringExtra("companyId"));
            assertEquals("YOUR_PLAYER_ID", player.getStringExtra("playerId"));
            assertEquals(c[1], player.getStringExtra(c[0]));
            assertEquals("u-check-1", player.getStringExtra("userId"));
            assertEquals("checker", player.getStringExtra("nickName"));

            // The settings the check fetched travel as a serializable extra. For both rows, the
            // language and subtitle type must match what the server returned.
            PlayerConfigEntity.PlayerConfig config = (PlayerConfigEntity.PlayerConfig) player.getSerializableExtra("playerConfig");
            assertEquals("zh-CN", config.getLang());
            assertEquals(2, config.getSubtitlesSet().getType());
        }
    }

    @Test
    public void unknownIdsShowTheServersMessageAndAFailureJustCloses() {
        // An id the server rejects opens nothing and shows the server's message as a toast.
        assertNull(check("packageId", "99999"));
        assertEquals("Invalid company, player or video id", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Pointing the server property at this address makes the request fail. A failure opens
        // nothing and, unlike a rejection, shows no toast; the toast shadow is reset first so the
        // earlier message can't satisfy the null check.
        System.setProperty("cloudplayer.server", "http://127.0.0.1:9");
        try {
            assertNull(check("packageId", "28"));
            assertNull(ShadowToast.getLatestToast());
        } finally {
            StandIns.server();
        }
    }
}
