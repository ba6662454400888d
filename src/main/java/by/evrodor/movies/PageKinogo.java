/*
 * Activity that loads a native library, stores a key from it in Constants.CRYPT_KEY, sets up the
 * global image loader and then handles deep links. A link to the start path only opens the app;
 * any other link is treated as a video link, and its id opens the detail screen. It also completes
 * the storage permission request started by KinogoFragment.openUpdateFragment. decrypt wraps the
 * native call and falls back to the input text.
 */
package by.evrodor.movies;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import by.evrodor.movies.Details.DetailViewKinogoActivity;

import com.example.movieclasses.Classes.Recommend;
import com.example.movieclasses.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PageKinogo extends Activity {

    // Used to load the 'native-lib' library on application startup.
    static {
        // The static block loads the library when the class loads, before either native method is
        // called.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        byte[] keyBytes = bytesFromJNI();
        // Stored in Constants for other code to read.
        Constants.CRYPT_KEY = keyBytes;

        setContentView(R.layout.page_kinogo);

        // Images show a loading gif, use the error image for empty or failed URIs and are cached
        // on disk only.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.preloader_gif_blue) // resource or drawable
                .showImageForEmptyUri(R.drawable.error_image) // resource or drawable
                .showImageOnFail(R.drawable.error_image) // resource or drawable
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // ImageLoader is a singleton and must be initialised before any image is displayed through
        // it.
        ImageLoader.getInstance().init(config);

        // Check deeplink key
        checkUri(getIntent());
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    private native byte[] bytesFromJNI();
    private static native String decryptData(byte[] key, String text);

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Matches the request code used by KinogoFragment.openUpdateFragment.
        if (requestCode == KinogoFragment.REQUEST_PERMISSION_INSTALL_PACKAGES) {
            // True only if there are results and none is denied. An interrupted request gives none.
            boolean permissionGranted = grantResults.length > 0;

            for(int i = 0; i < grantResults.length; i++)
            {
                if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                {
                    permissionGranted = false;
                    break;
                }
            }

            // Calls openUpdateFragment again, which now passes its permission check and opens the
            // update screen.
            if (permissionGranted) {
                KinogoFragment.openUpdateFragment(this);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static String decrypt(byte[] keyBytes, String encodeData) {

        String result = "";
        try {
            // If the native call throws, the input is returned unchanged.
            result = decryptData(keyBytes, encodeData);
        }
        catch (Exception ex){
            result = encodeData;
        }
        return result;
    }

    //region DeepLinks
    public void checkUri(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String uriString = uri.toString();
            if (uriString.equals(SampleTVProvider.SCHEME + "://" + SampleTVProvider.APPS_LAUNCH_HOST + "/" + SampleTVProvider.START_APP_ACTION_PATH))
                return;

            String videoId = SampleTVProvider.decodeVideoId(uri);
            Recommend recommend = new Recommend("", videoId, "");

            Intent detailIntent = new Intent(getBaseContext(), DetailViewKinogoActivity.class);

            Bundle args = new Bundle();
            args.putSerializable("movie", recommend);

            detailIntent.putExtras(args);

            startActivity(detailIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles links that arrive while the activity is already running, the same way onCreate
        // handles the first one.
        checkUri(intent);
    }
    //endregion
}
