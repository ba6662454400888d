/*
 * Activity that downloads the TV build of the app's APK into the public Downloads folder, shows
 * the download percentage on a progress bar, and then hands the file to the package installer. The
 * download path is computed once and shared by the download call and the success callback. On
 * success the file is exposed through a FileProvider content URI and opened with the installer
 * intent, and then the activity finishes; on failure it only finishes.
 */
package by.evrodor.movies.Update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import by.evrodor.movies.API;
import by.evrodor.movies.App;
import by.evrodor.movies.R;

import com.example.movieclasses.APIService;

import java.io.File;

public class UpdateAppFragment extends Activity {
    ProgressBar progress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app);
        progress = findViewById(R.id.progress);
        final String apkPath = getDownloadDirectory();
        new API.Builder("https://api.movies.example/api/apk/download").addParam("type", "tv")
                .setCallback(new APIService.Callback() {
                    @Override
                    public void exec(String result) {
                        File file = new File(apkPath);
                        // The authority is the package name plus ".myfileprovider" and has to
                        // match a provider declared for the app; together with the read grant
                        // below, this content URI lets the installer read the file.
                        Uri apkUri = FileProvider.getUriForFile(App.getCurrentActivity(), getApplicationContext().getPackageName() + ".myfileprovider", file);

                        // Open the downloaded APK with the package installer
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        App.getCurrentActivity().startActivity(intent);
                        finish();
                    }
                }).setPercentListener(new APIService.PercentListener() {
            @Override
            public void OnChange(int persent) {
                progress.setProgress(persent);
            }
        }).setCallbackError(error -> finish()).setShowError(false).download(apkPath);

    }

    public String getDownloadDirectory() {

        // The file name is fixed, so every download targets the same path.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "kinogom.apk";
    }
}
