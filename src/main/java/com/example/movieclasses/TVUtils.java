/*
 * Keeps per-install values in a private preferences file named key_settings: a device id, a
 * running total of watch time and a launch counter, each read from the preferences on every call.
 * It also reports the package's first install time, and it supplies a fixed user agent and a Gson
 * parser for channel lists fetched with an APIService builder.
 */
package com.example.movieclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.example.movieclasses.Classes.Channel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

public class TVUtils {
    public static final String KEY_SETTINGS = "key_settings";
    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_WATCH_TIME = "key_watch_time";
    public static final String KEY_LAUNCH_COUNTER = "key_launch_counter";
    public static SharedPreferences getPref(Context context){
        return context.getSharedPreferences(KEY_SETTINGS, android.content.Context.MODE_PRIVATE);
    }
    public static SharedPreferences.Editor edit(Context context){
        return getPref(context).edit();
    }
    /**
     * Returns 0 if the package manager cannot find this app's own package name.
     */
    public static long getFirstInstallTime(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return 0;
    }
    /**
     * Returns an empty string until createDeviceID has stored a value.
     */
    public static String getDeviceId(Context context){
        return getPref(context).getString(KEY_DEVICE_ID,"");
    }

    public static long getWatchTime(Context context){
        return getPref(context).getLong(KEY_WATCH_TIME,0);
    }
    /**
     * Adds to the stored total rather than replacing it: 120 stored plus 30 gives 150.
     */
    public static void writeWatchTime(Context context,long watchTime){
        edit(context).putLong(KEY_WATCH_TIME, getWatchTime(context) + watchTime).apply();
    }

    public static int getLaunchCounter(Context context){
        return getPref(context).getInt(KEY_LAUNCH_COUNTER,0);
    }
    /**
     * Returns the incremented count, for example 4 after three earlier calls.
     */
    public static int addLaunchCounter(Context context){
        int newCounter = getLaunchCounter(context) + 1;
        edit(context).putInt(KEY_LAUNCH_COUNTER,newCounter).apply();
        return newCounter;
    }

    /**
     * Runs only when no id is stored yet, so an existing id is kept across calls. ANDROID_ID is
     * stored unless it is empty or equals the one value listed below; in those cases, and on any
     * exception, a random UUID is stored instead.
     */
    public static void createDeviceID(Context context){
        SharedPreferences pref = getPref(context);
        String deviceId = pref.getString(KEY_DEVICE_ID,null);
        if (deviceId == null){
            try {
                String android_id = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(android_id) || "9774d56d682e549c".equals(android_id)) {
                    pref.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString()).apply();
                } else {
                    pref.edit().putString(KEY_DEVICE_ID, android_id).apply();
                }
            } catch (Exception e) {
                pref.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString()).apply();
            }
        }
    }

    public static void formatChannelsBuilder(APIService.Builder builder, Context context){
        builder.setUserAgent(getUserAgent());
    }
    public static String getUserAgent(){
        return "appName/2.2 (Linux;Android 8.1.0) ExoPlayerLib/2.9.1";
    }
    /**
     * Parses the JSON into Channel.Response and returns its channels list; Gson throws on
     * malformed JSON.
     */
    public static ArrayList<Channel> parseChannels(String json){
        return new Gson().fromJson(json,Channel.Response.class).channels;
    }
}
