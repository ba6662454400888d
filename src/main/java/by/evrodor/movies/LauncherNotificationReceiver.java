/*
 * Broadcast receiver that logs when the boot-completed action arrives and ignores every other
 * action.
 */
package by.evrodor.movies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LauncherNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "LauncherNotifcation";

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                Log.d(TAG, "ACTION_BOOT_COMPLETED received");
                break;
            default:
                break;
        }
    }
}
