/*
 * Downloads an offered update APK and hands it to the system installer. initUtils must run first,
 * because readyDownloadApk reads the stored context and version entity. The download runs on a new
 * thread, while every dialog change, the install and the failure toast are posted to the main
 * looper through mainHandler.
 */
package com.obnovex.cloudplayer.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obnovex.cloudplayer.R;
import com.obnovex.cloudplayer.corelibrary.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the offered APK into the app's external files folder with a progress dialog, then
 * offers it to the package installer.
 */
public class UpdateAppUtils {

    private static UpdateAppUtils instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private SysVersionEntity entity;

    public static synchronized UpdateAppUtils getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtils();
        }
        return instance;
    }

    public void initUtils(Context context, SysVersionEntity entity) {
        this.mContext = context;
        this.entity = entity;
    }

    /**
     * progressText is the first text shown, a prefix followed by "0%"; later texts are the prefix
     * plus the current percentage.
     */
    public void readyDownloadApk(String appName, String progressText) {
        final Context context = mContext;
        // Drops the last two characters, the "0%": "Loading 0%" gives the prefix "Loading ", and
        // later texts read "Loading 37%".
        final String prefix = progressText.substring(0, progressText.length() - 2);
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(progressText);
        // Not cancelable, so the dialog stays until the download ends or fails.
        dialog.setCancelable(false);
        dialog.show();
        // The file is named after appName and is overwritten by each download.
        final File apk = new File(context.getExternalFilesDir(null), appName + ".apk");
        final String downloadUrl = HttpUtils.serverUrl(entity.getData().getDownloadUrl());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                // This is -1 when the server sends no length; the percentage then stays 0 and the
                // text never changes.
                long total = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int shown = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        // Long arithmetic keeps done * 100 from overflowing on large files:
                        // 5,000,000 of 20,000,000 bytes gives 25.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posts only when the whole percentage changes, so at most about a hundred
                        // updates reach the main thread.
                        if (percent != shown) {
                            shown = percent;
                            mainHandler.post(() -> dialog.setMessage(prefix + percent + "%"));
                        }
                    }
                } finally {
                    conn.disconnect();
                }
                mainHandler.post(() -> {
                    dialog.dismiss();
                    // Reached only when the whole body was read without an IOException.
                    installApk(context, apk);
                });
            } catch (IOException e) {
                mainHandler.post(() -> {
                    dialog.dismiss();
                    Toast.makeText(context, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void installApk(Context context, File apk) {
        // The authority is the package name plus .fileprovider; it must match a provider declared
        // for this app that covers the external files folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer gets read access to the content URI, and NEW_TASK lets a non-activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
