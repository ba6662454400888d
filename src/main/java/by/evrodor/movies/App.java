/*
 * Application subclass that keeps a static reference to itself and tracks the current activity
 * through lifecycle callbacks. It owns one Volley request queue, which other classes reach through
 * getInstance. Requests are tagged so they can be cancelled as a group. Static helpers read colors
 * and strings from resources.
 */
package by.evrodor.movies;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.movieclasses.APIService;

public class App extends Application
{
    public static final String TAG = App.class.getSimpleName();
    public static Boolean isInitAdb = false;

    private RequestQueue mRequestQueue;

    /**
     * Set in onCreate, so getInstance returns null only before the Application has been created.
     */
    private static App mInstance;

    public APIService.CallbackError getCallbackErrorLoading() {
        return callbackErrorLoading;
    }

    public void setCallbackErrorLoading(APIService.CallbackError callbackErrorLoading) {
        this.callbackErrorLoading = callbackErrorLoading;
    }

    /**
     * Error handler that FilmsPage calls after handling its own loading error; it stays null until
     * setCallbackErrorLoading is called.
     */
    private APIService.CallbackError callbackErrorLoading = null;

    private Context currentAppContext;

    private static boolean isForegraund;

    /**
     * Holds the activity from the latest create, start or resume callback. A pause clears it, and
     * it stays null until another activity is created, started or resumed.
     */
    private static Activity currentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        currentAppContext = getApplicationContext();

        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                isForegraund = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                currentActivity = null;
                isForegraund = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }
        });

    }

    public static synchronized App getInstance()
    {
        return mInstance;
    }

    public static synchronized Activity getCurrentActivity()
    {
        return currentActivity;
    }

    public RequestQueue getRequestQueue()
    {
        // The queue is created on first use and then reused. Its cache is cleared on every call,
        // so each request added through here starts without cached responses.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mRequestQueue.getCache().clear();
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag)
    {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels all such
        // requests together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public String getDeviceId_2() {
        // ANDROID_ID from secure settings; API.Builder sends it as the device ID.
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public <T> void addToRequestQueue(Request<T> req)
    {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag)
    {
        // Until the first request creates the queue there is nothing to cancel, and the call does
        // nothing.
        if (mRequestQueue != null) mRequestQueue.cancelAll(tag);
    }

    public static int getColorFromSources(int color_id) {
        // Resolves the color with the current activity's theme, so it needs a current activity;
        // getCurrentActivity returns null after a pause.
        return App.getInstance().getResources().getColor(color_id, App.getCurrentActivity().getTheme());
    }

    public static String getStringFromSources(int string_id) {
        return App.getInstance().getApplicationContext().getString(string_id);
    }
}
