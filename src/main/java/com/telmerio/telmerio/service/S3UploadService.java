/*
 * Runs uploads on the IntentService worker thread, one start intent at a time. The file at
 * ARG_FILE_PATH is sent by HTTP PUT to the storage base URL, plus the bucket chosen by ARG_MODE,
 * plus ARG_FILE_S3_KEY. A progress broadcast goes out after each chunk. A receiver registered for
 * the service's whole life sets a shared cancelled flag, which the copy loop checks before each
 * read.
 */
package com.telmerio.telmerio.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.StringHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one media file per start to the storage bucket for its mode, under the given key, and
 * reports progress with UPLOAD_STATE_CHANGED_ACTION broadcasts. UPLOAD_STATE is 2 once the file is
 * stored; an UPLOAD_CANCELLED_ACTION broadcast stops the upload before that.
 */
public class S3UploadService extends IntentService {

    public static final int MODE_VIDEO = 1;
    public static final int MODE_IMAGE = 2;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_DONE = 2;

    /**
     * The receiver writes this on the main thread and the worker thread reads it, hence volatile.
     */
    private volatile boolean cancelled;

    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelled = true;
        }
    };

    public S3UploadService() {
        super("S3UploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(cancelReceiver, new IntentFilter("UPLOAD_CANCELLED_ACTION"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flag is cleared for each intent, so a cancel received before this upload began does
        // not stop it.
        cancelled = false;
        File file = new File(intent.getStringExtra("ARG_FILE_PATH"));
        // Any mode other than MODE_VIDEO, including a missing extra, uses the images bucket.
        String bucket = getString(intent.getIntExtra("ARG_MODE", MODE_IMAGE) == MODE_VIDEO
                ? R.string.TELMERIO_AWS_VIDEO_BUCKET : R.string.TELMERIO_AWS_IMAGES_BUCKET);
        String url = getString(R.string.TELMERIO_STORAGE_BASE_URL) + bucket + "/" + intent.getStringExtra("ARG_FILE_S3_KEY");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // Content-Length is fixed to the file size, so the body streams without buffering and
            // exactly that many bytes must be written.
            connection.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[16 * 1024];
            long sent = 0;
            int read;
            while (!cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                // Percent of bytes sent: a 40960-byte file after its first 16384-byte chunk gives
                // 16384 * 100 / 40960 = 40. The product is computed as a long, so large files do
                // not overflow.
                broadcast(STATE_UPLOADING, (int) (sent * 100 / Math.max(1, file.length())), "Uploading");
            }
            in.close();
            // A cancelled upload returns with no final broadcast, so listeners keep the last
            // progress value.
            if (cancelled) {
                connection.disconnect();
                return;
            }
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            // Any 2xx code counts as stored: for 204, 204 / 100 == 2.
            if (status / 100 == 2) {
                broadcast(STATE_DONE, 100, "Upload complete");
            } else {
                // Failures keep STATE_UPLOADING with 0 percent. Only STATE_DONE means the file was
                // stored, and the message tells the failure cases apart.
                broadcast(STATE_UPLOADING, 0, "Upload failed with status " + status);
            }
        } catch (Exception e) {
            Log.d(StringHelpers.getLogTag(this), "Upload failed: " + e);
            broadcast(STATE_UPLOADING, 0, "Upload failed");
        }
    }

    private void broadcast(int state, int percent, String msg) {
        Intent intent = new Intent("UPLOAD_STATE_CHANGED_ACTION");
        intent.putExtra("UPLOAD_STATE", state);
        intent.putExtra("percent", percent);
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
    }
}
