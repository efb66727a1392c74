/*
 * Checks that the settings screen and the launcher open AgreementWebviewActivity with the right
 * page and title, against the local VodServer that StandIns.server() starts and publishes as a
 * system property. The open helper takes the intent the source activity queued, asserts its
 * target, and builds the page from it; title reads the page's header text. The first test walks
 * both settings links and then the close button. The second shows that the launcher's link leaves
 * the header empty until the page reports its own title.
 */
package com.obnovex.cloudplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnovex.cloudplayer.corelibrary.activity.AgreementWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

/** The settings screen and the agreement pages opened from it and from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsActivityTest {

    @Before
    public void setUp() {
        // Called before any activity is built, so the app builds its page URLs from this server's
        // base URL.
        StandIns.server();
    }

    private static AgreementWebviewActivity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AgreementWebviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AgreementWebviewActivity.class, intent).setup().get();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.webview_title)).getText().toString();
    }

    @Test
    public void settingsOpenTheAgreementPagesWithTitlesAndClose() throws Exception {
        PersonalSettingsActivity settings = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        // Each row holds the clickable row, the string whose URL path is expected, and the title
        // string the page should show.
        int[][] links = {
                {R.id.cl_useragreement, R.string.protocol_useragreement_url, R.string.useragreement},
                {R.id.cl_userprivacypolicy, R.string.privacy_policy_url, R.string.userprivacypolicy}};
        for (int[] link : links) {
            settings.findViewById(link[0]).performClick();
            AgreementWebviewActivity page = open(settings);
            assertEquals(settings.getString(link[2]), title(page));
            // the stand-in's page is loaded, and the stand-in serves it
            String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            // Only the path of the configured URL is kept; the expected value is the server's base
            // URL followed by that path.
            assertEquals(StandIns.server().baseUrl() + new URL(settings.getString(link[1])).getPath(), loaded);
            // Opening and closing a stream checks that the server really answers at the loaded
            // URL; an IOException would fail the test.
            new URL(loaded).openStream().close();
            page.findViewById(R.id.webview_back).performClick();
            // Back finishes only the page; after the loop the settings screen is still checked as
            // open.
            assertTrue(page.isFinishing());
        }
        assertFalse(settings.isFinishing());
        settings.findViewById(R.id.iv_close).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theLaunchersLinkPassesNoTitleSoThePagesOwnShows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.protcal).performClick();
        AgreementWebviewActivity page = open(main);
        WebView webView = page.findViewById(R.id.webview);
        assertEquals(StandIns.server().baseUrl() + "/agreement/useragreement.html", shadowOf(webView).getLastLoadedUrl());
        // Without a title extra the header starts empty.
        assertEquals("", title(page));
        // Calls the page's WebChromeClient directly, the way a loaded page would report its title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "用户协议");
        assertEquals("用户协议", title(page));
    }
}
