/*
 * Runs each requested download as an FFmpeg stream copy inside a foreground service, with one
 * notification per download. onStartCommand reads a DownloadData from the intent, makes sure the
 * channel exists, posts the notification with startForeground and hands the shared builder to
 * startDownloading. startDownloading starts an asynchronous FFmpegKit session. Its statistics
 * callback keeps updating the same builder and notification id with progress, and its completion
 * callback leaves the foreground and either keeps or removes the notification. A Stop action on
 * the notification broadcasts the session id to NotificationBroadcastReceiver, which cancels the
 * session.
 */
package by.evrodor.movies.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import by.evrodor.movies.App;
import by.evrodor.movies.R;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

public class FFMPEGDownloadServive extends Service {
    /**
     * Shared by the notification builder and the channel created in createNotificationChannel, so
     * both must use this id.
     */
    public static final String CHANNEL_ID = "KinogomForegroundServiceChannel";

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with this action starts no download and returns before any extras are read.
        if (intent != null && "STOP_DOWNLOADING".equals(intent.getAction())) {
            // Здесь мы получим уведомление на остановку загрузки
            return START_NOT_STICKY;
        }
        // Every other start must carry a DownloadData serialized under the extra key "data".
        DownloadData data = (DownloadData) intent.getExtras().getSerializable("data");

        createNotificationChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Download")
                .setContentText(data.name)
                .setPriority(NotificationCompat.PRIORITY_MAX).setOngoing(false)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setProgress(100, 0, false);

        Notification notification = builder.build();
        // The start id names this download's notification, so each progress update replaces it and
        // two downloads keep one each.
        startForeground(startId, notification);
        startDownloading(data, builder, startId);
        Log.d("DOWNLOADING start", String.valueOf(startId));
        return START_NOT_STICKY;
    }

    private void startDownloading(DownloadData data, NotificationCompat.Builder builder, int id) {
        // FFmpeg reads the URL and copies its streams without re-encoding into the destination
        // file. The aac_adtstoasc filter rewrites ADTS-framed AAC audio so it can be stored in
        // MP4-style containers.
        String[] arguments = new String[]{"-i", data.url, "-c", "copy", "-bsf:a", "aac_adtstoasc", data.destination};
        // Returns at once with the session. The callbacks below run later on FFmpegKit threads,
        // and they keep modifying the builder created in onStartCommand.
        FFmpegSession session = FFmpegKit.executeWithArgumentsAsync(arguments, new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(FFmpegSession session) {
                session.getState();
                ReturnCode returnCode = session.getReturnCode();
                NotificationManager manager = getSystemService(NotificationManager.class);
                // Error and cancel share this path, so both end with the service stopped for this
                // start id.
                if (returnCode.isValueError() || returnCode.isValueCancel()) {
                    builder.setSubText(App.getStringFromSources(R.string.cant_start_downloading));
                    // Out of the foreground, a failure shows its sub-text and a Stop removes the
                    // notification, which the Stop action can't do while it is the foreground one.
                    stopForeground(false);
                    // An error leaves the notification in place showing the failure sub-text,
                    // while a cancel, for example from Stop, removes it.
                    if (returnCode.isValueError())
                        manager.notify(id, builder.build());
                    else
                        manager.cancel(id);
                    stopSelf(id);
                }
                if (returnCode.isValueSuccess()) {
                    // On success the service leaves the foreground state first, as a foreground
                    // notification can't be cancelled, then removes it and stops.
                    stopForeground(false);
                    manager.cancel(id);
                    stopSelf(id);
                }
            }
        }, new LogCallback() {
            @Override
            public void apply(com.arthenica.ffmpegkit.Log log) {

            }
        }, new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                // Progress is the statistics time divided by the duration, so both values must use
                // the same unit and the duration must be non-zero. For example, a time of 30000
                // with a duration of 120000 gives 0.25 × 100 = 25%.
                int percent = (int) ((Float.parseFloat(String.valueOf(statistics.getTime())) / data.duration) * 100);
                builder.setProgress(100, percent, false);
                builder.setSubText(String.valueOf(percent) + "%");
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.notify(id, builder.build());
            }
        });
        // The Stop action carries both the FFmpeg session id and the notification id, so the
        // receiver can cancel the right session and notification. Using id as the request code
        // keeps each download's PendingIntent separate, and FLAG_UPDATE_CURRENT refreshes the
        // extras when an intent is reused.
        Intent stopIntent = new Intent(this, NotificationBroadcastReceiver.class);
        stopIntent.setAction("STOP_DOWNLOADING");
        stopIntent.putExtra("SESSION_ID", session.getSessionId());
        stopIntent.putExtra("NOTIES_ID", id);
        builder.addAction(R.drawable.ic_stat_stop, "Stop", PendingIntent.getBroadcast(this, id, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Re-posts right away so the Stop button appears before the first statistics update.
        // Because the builder is shared, later progress posts keep the action too.
        manager.notify(id, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // keeps it, so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "KinogoM Download Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }
}
