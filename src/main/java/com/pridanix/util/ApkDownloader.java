/*
 * Downloads an update APK on a background thread while a horizontal progress dialog shows the
 * percentage, then starts the system installer on the saved file. downNewApk builds the dialog on
 * the calling thread and starts a worker that runs download, which streams the body to disk and
 * posts progress through the handler. On success or failure the worker posts back to dismiss the
 * dialog and then either calls install or shows a toast. The handler must run on the UI thread,
 * because every dialog and toast call goes through it. The progressDialog field is shared between
 * downNewApk and the posted runnables.
 */
package com.pridanix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK with a progress dialog, then hands it to the package installer.
 */
public class ApkDownloader {
    /**
     * Used as both the connect timeout and the read timeout. A server that stops sending fails a
     * read after 15 seconds instead of hanging the worker.
     */
    private static final int TIMEOUT_MS = 15000;
    private final Activity activity;
    private final Handler handler;
    /**
     * Created by downNewApk and read later by runnables posted from the worker thread.
     */
    private ProgressDialog progressDialog;

    public ApkDownloader(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Must be called on the UI thread, because it builds and shows the dialog directly.
     */
    public void downNewApk(final String url) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新...");
        progressDialog.setCancelable(false);
        // A maximum of 100 matches the percent values that download computes.
        progressDialog.setMax(100);
        progressDialog.show();

        // App-specific external storage needs no storage permission on API 19 and above. When it
        // is unavailable (null), internal storage is used instead. The file is always named
        // update.apk, so each download overwrites the previous one.
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        final File apkFile = new File(dir, "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, apkFile);
                    // The install runnable is posted only after download has returned, by which
                    // point the file is fully written and closed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            install(apkFile);
                        }
                    });
                } catch (Exception e) {
                    // Every failure ends here: a non-200 status, a timeout, a bad URL or a write
                    // error. The partial update.apk stays on disk until the next download
                    // overwrites it.
                    Logger.e("ApkDownloader", "download failed: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showToast(activity, "下载失败，请稍后重试");
                        }
                    });
                }
            }
        }).start();
    }

    private void download(String url, File apkFile) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status other than 200, including 206 or a redirect that was not followed, throws
            // an IOException carrying the code, so the caller's catch reports failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no Content-Length. In that case no progress is
            // posted and the bar stays at 0 until the install starts.
            final long total = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // Multiplying before dividing, in long arithmetic, keeps the integer
                        // result exact. For example, 5,000,000 of 20,000,000 bytes gives
                        // 500,000,000 / 20,000,000 = 25. A runnable is posted for every chunk
                        // read, even when the percentage has not changed.
                        final int percent = (int) (done * 100 / total);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(percent);
                            }
                        });
                    }
                }
            }
        } finally {
            // Runs after try-with-resources has closed both streams, and also when the status
            // check throws.
            conn.disconnect();
        }
    }

    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // GRANT_READ_URI_PERMISSION lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // Shown when no app handles the install intent.
            ToastUtil.showToast(activity, "无法打开安装程序");
        }
    }
}
