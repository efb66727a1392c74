/*
 * Drives PermissionsActivity under Robolectric from a MainActivity host and plays the system
 * permission screen by answering its ACTION_REQUEST_PERMISSIONS intent with chosen results. The
 * test class is itself the PermissionsListener, so each callback lands in reports, and the list is
 * compared after every step. One test walks a partial denial through the help dialog's texts, a
 * pause and resume that must not ask again, and the quit button. It then makes a fresh request
 * that is fully granted.
 */
package com.obnovex.cloudplayer.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obnovex.cloudplayer.MainActivity;
import com.obnovex.cloudplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest implements PermissionsActivity.PermissionsListener {

    /**
     * answer() reports its results against these names, so results must be passed in this order:
     * write, then read.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int OK = PackageManager.PERMISSION_GRANTED;
    private final List<String> reports = new ArrayList<>();

    @Override
    public void allPermissionsGranted(int requestCode) {
        reports.add("granted " + requestCode);
    }

    @Override
    public void permissionsDenied(int requestCode) {
        reports.add("denied " + requestCode);
    }

    private ActivityController<PermissionsActivity> ask() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 7 and four string ids; the denial case finds them as the negative button,
        // positive button, title and message of the help dialog.
        PermissionsActivity.startActivityForResult(host, 7, new int[]{R.string.quit, R.string.settings, R.string.help, R.string.string_help_text}, STORAGE, this, 0);
        // startActivityForResult only records the intent on the host; building an activity from
        // that recorded intent is what creates PermissionsActivity with its extras.
        return Robolectric.buildActivity(PermissionsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** The system's permission screen answers the pending request. */
    private static void answer(Activity activity, int... results) {
        // The permission request shows up as a started intent with this action; receiveResult
        // hands the answer back as that intent's result, with the names and results in the extras.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDenialShowsTheGivenTextsAndQuitReportsItWhileAGrantReportsOk() {
        ActivityController<PermissionsActivity> controller = ask();
        PermissionsActivity activity = controller.get();
        // Kept for an identity check: a new request would replace this object.
        Object request = shadowOf(activity).getLastRequestedPermission();
        // Write granted, read denied: one denied permission is enough to bring up the help dialog.
        answer(activity, OK, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.help), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(activity.getString(R.string.string_help_text), text(dialog, android.R.id.message));
        assertEquals(activity.getString(R.string.quit), text(dialog, android.R.id.button2));
        assertEquals(activity.getString(R.string.settings), text(dialog, android.R.id.button1));

        // the resume that follows the denial does not ask again
        controller.pause().resume();
        // The same object still comes back, so resuming made no new request.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // Nothing is reported while the dialog is open; the answer waits for a button.
        assertEquals(List.of(), reports);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("denied 7"), reports);
        // Quit both reports the denial and finishes the activity with RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A new host and activity, while reports keeps the earlier denial, so the grant is
        // expected after it.
        activity = ask().get();
        // With both granted there is no dialog: the grant is reported and the activity finishes
        // with RESULT_OK at once.
        answer(activity, OK, OK);
        assertEquals(List.of("denied 7", "granted 7"), reports);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
