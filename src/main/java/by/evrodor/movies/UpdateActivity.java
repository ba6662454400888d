/*
 * Downloads the app's mobile APK into the public Downloads folder and hands it to the system
 * installer. A press on the update button puts the button into its loading state, resets and shows
 * the progress bar, and starts a download to the fixed path from getDownloadDirectory. Percent
 * updates move the progress bar. On success the saved file is wrapped in a FileProvider content
 * Uri and opened with an install intent. On failure the button and progress bar are reset so the
 * download can be tried again.
 */
package by.evrodor.movies;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import by.evrodor.movies.CustomElements.LoadButton;

import com.example.movieclasses.APIService;

import java.io.File;

public class UpdateActivity extends AppCompatActivity {

    ImageView back;
    private ProgressBar progress;
    /**
     * Assigned in onCreate before any listener can run, so the success callback can use it for the
     * FileProvider lookup.
     */
    private Context context;
    private LoadButton button_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        button_update=findViewById(R.id.button_update);
        progress=findViewById(R.id.progress);
        progress.setVisibility(View.GONE);

        context=this;

        button_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_update.load();
                progress.setProgress(0);
                progress.setVisibility(View.VISIBLE);

                // The path is read once and captured, so the download and the file opened
                // afterwards are the same file.
                final String path = getDownloadDirectory();

                API.Builder builder = new API.Builder("https://api.catalog.example/api/apk/download");
                builder.addParam("type", "mobile");
                builder.setCallback(new APIService.Callback() {
                    @Override
                    public void exec(String result) {
                        button_update.stopLoad();

                        File toInstall = new File(path);
                        // A content Uri is used in place of a file path; the authority is the
                        // package name followed by ".myfileprovider" and has to match a
                        // FileProvider declared for that name, or getUriForFile throws.
                        Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".myfileprovider", toInstall);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK lets the installer run as its own task. The read-grant flag
                        // lets the installer open the content Uri.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

                        // The intent is started from the activity App reports as current rather
                        // than from this one.
                        App.getCurrentActivity().startActivity(intent);
                    }
                });
                builder.setPercentListener(new APIService.PercentListener() {
                    @Override
                    public void OnChange(int percent) {
                        // Moves the bar with each percent change reported by the download.
                        progress.setProgress(percent);
                    }
                });
                builder.setCallbackError(error -> {
                    // A failed download gives the button back for another try.
                    button_update.stopLoad();
                    progress.setVisibility(View.GONE);
                });
                // Turns off the builder's error display for this request.
                builder.setShowError(false);
                builder.download(path);

            }
        });
    }

    public String getDownloadDirectory() {
        // Путь к хранилищу
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "kinogom.apk";
    }

    /* Проверяем является ли внешнее хранилище доступным для записи и чтения */
    public boolean isExternalStorageWritable() {
        // True only for MEDIA_MOUNTED; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals(state) ) {
            return true;
        }
        return false;
    }
    /* Проверяем является ли внешнее хранилище доступным для чтения */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Accepts either a normal or a read-only mount.
        if ( Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
            return true;
        }
        return false;
    }


}
