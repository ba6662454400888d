/*
 * Handles the notification's Stop broadcast. It cancels the FFmpeg session named in the intent and
 * removes that download's notification.
 */
package by.evrodor.movies.Services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals("STOP_DOWNLOADING")) {
            // The ids come from the extras put on the stop intent by
            // FFMPEGDownloadServive.startDownloading. A missing extra falls back to 0.
            long sessionId = intent.getLongExtra("SESSION_ID", 0);
            int id = intent.getIntExtra("NOTIES_ID", 0);
            // Cancelling makes the session's completion callback take its cancel path.
            FFmpegKit.cancel(sessionId);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d("DOWNLOADING stop", String.valueOf(sessionId) + ":" + String.valueOf(id));
            manager.cancel(id);
        }
    }
}
