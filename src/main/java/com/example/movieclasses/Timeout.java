/*
 * Counts down whole seconds on a Handler, reporting each remaining count through call.tic and
 * calling call.finish once the count reaches zero, both on the activity's UI thread. start posts
 * the first tick immediately, and each tick reposts itself one second later. stop removes the
 * pending tick without resetting the count.
 */
package com.example.movieclasses;

import android.app.Activity;
import android.os.Handler;

import com.example.movieclasses.Iterfaces.Call;

public class Timeout {
    private int seconds = 0;
    /**
     * Keeps the starting value so that each tic reports both the total and the remaining count.
     */
    private int realSeconds = 0;
    private boolean isCalled = false;
    private Runnable runnable;
    private Call call;
    private Handler handle;
    private Activity activity;
    public Timeout(Activity activity, Handler handler, int seconds, Call call)
    {
        this.seconds = seconds;
        this.realSeconds = seconds;
        this.call = call;
        this.handle = handler;
        this.activity = activity;
    }
    public void start()
    {
         runnable = new Runnable() {
             @Override
             public void run() {
                 // The count is decremented before the check. With seconds = 3, the ticks report 2
                 // at once and 1 after one second, and finish fires after two seconds; a starting
                 // value of 0 or less finishes on the first run.
                 seconds--;
                 if(seconds <= 0 && !isCalled) {
                     isCalled = true;
                     try {
                         activity.runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 call.finish();
                             }
                         });
                     }catch (Exception e){

                     }
                     // This branch does not repost, and any queued copy of this runnable is
                     // removed, so the countdown ends here.
                     handle.removeCallbacks(this);
                 }
                 else {
                     try {
                         activity.runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 call.tic(realSeconds,seconds);
                             }
                         });
                     }catch (Exception e){

                     }
                     handle.postDelayed(this, 1000);
                 }
             }
         };
         handle.postDelayed(runnable,0);
    }
    public void stop()
    {
        if(runnable != null)
            handle.removeCallbacks(runnable);
    }
}
