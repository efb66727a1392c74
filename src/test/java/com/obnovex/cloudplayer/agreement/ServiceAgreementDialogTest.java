/*
 * Tests the consent dialog that MainActivity shows on first launch: its width, its two agreement
 * links, and what agreeing or disagreeing leaves behind. Agreeing hides the dialog, stores consent
 * in MySPUtilsUser, and starts the update check; the local server answers that check with a newer
 * version, so a SysVersionUpdateDialog appears. A second launch then skips consent. Disagreeing
 * finishes the activity and stores nothing. ShadowDialog.getLatestDialog returns whichever dialog
 * was shown last, so the tests tell the dialogs apart by type and by identity.
 */
package com.obnovex.cloudplayer.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.obnovex.cloudplayer.MainActivity;
import com.obnovex.cloudplayer.R;
import com.obnovex.cloudplayer.StandIns;
import com.obnovex.cloudplayer.corelibrary.activity.AgreementWebviewActivity;
import com.obnovex.cloudplayer.update.SysVersionUpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** First-run privacy consent over MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAgreementDialogTest {

    @Before
    public void setUp() {
        // The server starts before MainActivity, so the update check has somewhere to connect.
        StandIns.server();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeingSavesConsentRunsTheUpdateCheckAndIsNotAskedAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = latest();
        assertTrue(dialog instanceof ServiceAgreementDialog);
        assertTrue(dialog.isShowing());
        // The dialog window's width is set from the dimen_340x resource, in pixels.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dimen_340x),
                dialog.getWindow().getAttributes().width);

        // each link opens its page with a title
        int[][] links = {
                {R.id.agreement_user_link, R.string.protocol_useragreement_url, R.string.useragreement},
                {R.id.agreement_privacy_link, R.string.privacy_policy_url, R.string.userprivacypolicy}};
        for (int[] link : links) {
            dialog.findViewById(link[0]).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(AgreementWebviewActivity.class.getName(), page.getComponent().getClassName());
            // The links pass url and title extras to the page activity, so only the intent is
            // checked here.
            assertEquals(activity.getString(link[1]), page.getStringExtra("url"));
            assertEquals(activity.getString(link[2]), page.getStringExtra("title"));
        }

        dialog.findViewById(R.id.agreement_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(MySPUtilsUser.getInstance().getUserPrivacyAgreementStatus());
        // the update check runs: the stand-in offers a newer version
        StandIns.waitFor(() -> latest() instanceof SysVersionUpdateDialog);
        // This dialog is kept so the second launch's update dialog can be told apart from it.
        Dialog update = latest();

        // the next launch skips the consent and goes straight to the update check
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(latest() instanceof ServiceAgreementDialog);
        // Requiring a different instance proves the second activity ran its own check, rather than
        // the first dialog still counting.
        StandIns.waitFor(() -> latest() != update && latest() instanceof SysVersionUpdateDialog);
    }

    @Test
    public void disagreeingClosesTheAppAndSavesNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = latest();
        // The disagree button ends the flow without the update check.
        dialog.findViewById(R.id.agreement_disagree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(MySPUtilsUser.getInstance().getUserPrivacyAgreementStatus());
    }
}
