/*
 * Runs MainActivity under Robolectric, with StandIns.server() called and the privacy agreement
 * saved as accepted before each test. The first test follows an offered update. A confirm without
 * storage permission opens PermissionsActivity and keeps the offer open; a confirm after granting
 * downloads the APK behind a progress dialog and starts an install intent through the file
 * provider. The second test points the app first at a server whose version is the app's own, then
 * at an address where the request fails, and expects no dialog either way.
 */
package com.obnovex.cloudplayer.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.obnovex.cloudplayer.MainActivity;
import com.obnovex.cloudplayer.R;
import com.obnovex.cloudplayer.StandIns;
import com.obnovex.cloudplayer.agreement.MySPUtilsUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import vodserver.VodServer;

/** The update check on launch, the offer dialog and the APK download. */
@RunWith(RobolectricTestRunner.class)
public class SysVersionUpdateDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        StandIns.server();
        MySPUtilsUser.getInstance().saveUserPrivacyAgreementStatus(true);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void offerAsksForStorageThenDownloadsAndOffersTheApk() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The offer can appear after setup() returns, so the test waits for it rather than reading
        // the latest dialog at once.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SysVersionUpdateDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_version_name, "2.1.0"), text(offer, R.id.update_version_name));
        assertEquals("1. 新增字幕设置\n2. 修复已知问题", text(offer, R.id.update_content));

        // without storage permissions the permission screen is asked for and the offer stays
        offer.findViewById(R.id.update_confirm).performClick();
        // Request code 1000 is the one the offer uses when it asks for storage permission.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(1000, ask.requestCode);
        assertTrue(offer.isShowing());
        // Cleared so the later wait for a started activity sees only the install intent, not this
        // PermissionsActivity one.
        shadowOf(activity).clearNextStartedActivities();

        // the user grants them there
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // confirm again: the download starts with 0% and the offer closes
        offer.findViewById(R.id.update_confirm).performClick();
        assertFalse(offer.isShowing());
        // Right after the confirm, the newest dialog is the download progress; its message is the
        // download_progress string followed by a percentage.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        String prefix = activity.getString(R.string.download_progress);
        assertEquals(prefix + "0%", shadowOf(progress).getMessage().toString());

        // The install intent is started only once the download is done, so its arrival marks the
        // end; by then the progress reads 100% and is dismissed.
        StandIns.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(prefix + "100%", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is named app_name plus .apk in the external files folder and must equal
        // stubs/vodserver/data/files/app.apk byte for byte.
        File apk = new File(activity.getExternalFilesDir(null), activity.getString(R.string.app_name) + ".apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/vodserver/data/files/app.apk")), Files.readAllBytes(apk.toPath()));
        // The install data is a content URI under the fileprovider authority and its apk path,
        // with the file name URI-encoded, not a file path.
        assertEquals("content://com.obnovex.cloudplayer.fileprovider/apk/" + Uri.encode(apk.getName()), install.getData().toString());
    }

    @Test
    public void noNewerVersionOrAFailedRequestShowsNothing() throws Exception {
        // a server whose latest version is the app's own answers result 1
        Path data = tmp.getRoot().toPath();
        // These four files are copied unchanged from the stub data; only update.json is written
        // anew, with an empty data object.
        for (String name : new String[]{"companies.json", "packages.json", "media.json", "videos.json"}) {
            Files.copy(Paths.get("stubs/vodserver/data", name), data.resolve(name));
        }
        Files.writeString(data.resolve("update.json"), "{\"versionCode\": 2022011000, \"data\": {}}");
        VodServer current = new VodServer(data.toFile());
        current.start(0);
        try {
            // The second address, port 9 on loopback, normally refuses connections, which covers a
            // failed request.
            for (String server : new String[]{current.baseUrl(), "http://127.0.0.1:9"}) {
                // Set before each activity is built, so that launch's update check goes to this
                // server.
                System.setProperty("cloudplayer.server", server);
                Robolectric.buildActivity(MainActivity.class).setup();
                // Nothing marks that no dialog is coming, so the test waits a fixed 500 ms for a
                // late one before asserting there is none.
                long until = System.currentTimeMillis() + 500;
                StandIns.waitFor(() -> System.currentTimeMillis() > until);
                // A dialog from the first round would still be the latest in the second, so each
                // round must show none.
                assertNull(ShadowDialog.getLatestDialog());
            }
        } finally {
            current.stop();
            // Runs even when an assertion fails, after the server property was pointed elsewhere
            // in the loop.
            StandIns.server();
        }
    }
}
