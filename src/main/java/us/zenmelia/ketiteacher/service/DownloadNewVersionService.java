/*
 * On each start it builds an ongoing notification with a progress bar, then downloads on a new
 * thread, while download reports progress through showProgress using the shared manager, builder
 * and views fields. Those fields must be set in onStartCommand before the thread starts. Both
 * success and an IOException cancel the notification and stop the service.
 */
package us.zenmelia.ketiteacher.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import us.zenmelia.ketiteacher.R;
import us.zenmelia.ketiteacher.constant.FinalConstant;

/**
 * Downloads the APK named by the extra "downloadUrl" into FinalConstant.DIR_APK with its progress
 * in a notification, then opens the installer on it and stops.
 */
public class DownloadNewVersionService extends Service {

    /**
     * Every update and the cancel use this one id, so each post replaces the same notification.
     */
    private static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "download";

    private NotificationManager manager;
    private Notification.Builder builder;
    private RemoteViews views;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("downloadUrl");
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android 8.0 on, notifications need a channel, so the channel is created first;
        // creating an existing channel again does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载新版本",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        views = new RemoteViews(getPackageName(), R.layout.notification_item);
        builder.setSmallIcon(R.drawable.ic_launcher).setContent(views).setOngoing(true);
        // Shows the bar at 0% right away, before any bytes arrive.
        showProgress(0);
        new Thread() {
            @Override
            public void run() {
                // With a fixed file name, each download overwrites the previous APK.
                File apk = new File(FinalConstant.DIR_APK, "KeTiTeacher.apk");
                try {
                    download(url, apk);
                    manager.cancel(NOTIFY_ID);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // Needed because the activity is started from a Service rather than from an
                    // Activity.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    e.printStackTrace();
                    // After an IOException no installer is opened, but the notification is still
                    // removed.
                    manager.cancel(NOTIFY_ID);
                }
                // Reached after both success and failure, so the service ends once the thread is
                // done.
                stopSelf();
            }
        }.start();
        // If the process is killed, the system does not restart the service to resume the
        // download.
        return START_NOT_STICKY;
    }

    private void download(String url, File apk) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int total = conn.getContentLength();
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(apk);
        byte[] buf = new byte[8192];
        long done = 0;
        int shown = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            // Only whole-percent changes are posted; an unknown length leaves the bar at 0.
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            // done is a long, so done * 100 cannot overflow; with total 2,000,000 and done 500,000
            // the bar shows 25, and later reads that still give 25 post nothing.
            if (percent != shown) {
                shown = percent;
                showProgress(percent);
            }
        }
        out.close();
        in.close();
        conn.disconnect();
    }

    private void showProgress(int percent) {
        // The max is 100 and the bar is not indeterminate, so percent maps straight onto the bar.
        views.setProgressBar(R.id.notificationProgress, 100, percent, false);
        views.setTextViewText(R.id.notificationPercent, percent + "%");
        // Builds again from the shared builder so that each post carries the RemoteViews just
        // updated.
        manager.notify(NOTIFY_ID, builder.build());
    }
}
