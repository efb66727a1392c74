/*
 * Runs a runtime-permission request in its own activity and reports the outcome both to a listener
 * held in a static field and through the activity result. startActivityForResult stores the
 * listener and passes the request code, dialog texts and permissions in the intent. Each onResume
 * checks the permissions and either requests the missing ones or finishes at once. A denial shows
 * a dialog; returning from the settings page resumes the activity, which then checks again.
 */
package com.obnovex.cloudplayer.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the given permissions. All granted: reports allPermissionsGranted and finishes with
 * RESULT_OK. Any denied: a dialog offers quit (reports permissionsDenied) or the app's settings page.
 */
public class PermissionsActivity extends AppCompatActivity {

    private static final String EXTRA_REQUEST_CODE = "requestCode";
    private static final String EXTRA_TEXTS = "texts";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Shared by every instance, so only the latest caller's listener is reported to; it is cleared
     * when the activity finishes.
     */
    private static PermissionsListener listener;

    // False right after a denial, so the onResume that follows does not ask again.
    private boolean isRequireCheck = true;

    /**
     * stringResIds: [0] quit button, [1] settings button, [2] dialog title, [3] dialog text. flag is
     * not used.
     */
    public static void startActivityForResult(Activity activity, int requestCode, int[] stringResIds, String[] permissions, PermissionsListener permissionsListener, int flag) {
        // Stored before the start so the new activity already finds it in its first onResume.
        listener = permissionsListener;
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_TEXTS, stringResIds);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // The caller's requestCode is used for the activity result and handed back to the
        // listener; it is separate from PERMISSION_REQUEST_CODE, which is used for the system
        // request.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isRequireCheck) {
            // Reset at once, so the next resume, such as coming back from the settings page,
            // checks again.
            isRequireCheck = true;
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // When all permissions are already granted, for example after the user allowed them in
        // settings, the activity finishes without asking.
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            allPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied result is enough to show the dialog; the remaining results are not
        // checked.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isRequireCheck = false;
                showMissingPermissionDialog();
                return;
            }
        }
        allPermissionsGranted();
    }

    /**
     * Falls back to 0 when the intent carries no code.
     */
    private int getRequestCode() {
        return getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
    }

    private void allPermissionsGranted() {
        if (listener != null) {
            listener.allPermissionsGranted(getRequestCode());
        }
        setResult(RESULT_OK);
        finish();
    }

    private void showMissingPermissionDialog() {
        int[] texts = getIntent().getIntArrayExtra(EXTRA_TEXTS);
        new AlertDialog.Builder(this)
                .setTitle(texts[2])
                .setMessage(texts[3])
                .setCancelable(false)
                .setNegativeButton(texts[0], (dialog, which) -> {
                    // Quit reports the denial and finishes without calling setResult, so the
                    // caller receives RESULT_CANCELED.
                    if (listener != null) {
                        listener.permissionsDenied(getRequestCode());
                    }
                    finish();
                })
                .setPositiveButton(texts[1], (dialog, which) -> {
                    // Opens this app's details page and leaves the activity open, so onResume
                    // checks again when the user returns.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreation for a configuration change is not finishing, so it keeps the listener for
        // the new instance.
        if (isFinishing()) {
            listener = null;
        }
    }

    public interface PermissionsListener {
        void allPermissionsGranted(int requestCode);

        void permissionsDenied(int requestCode);
    }
}
