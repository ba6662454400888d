/*
 * Builds the settings screen, where each control writes straight to the app's default
 * SharedPreferences or calls the API. Image caches are cleared locally, while clearing history is
 * a POST whose success sets result_code to RESULT_FIRST_USER. Both the back arrow and the system
 * back button return result_code to the caller, so it reports RESULT_CANCELED unless history was
 * cleared. Two spinners show stored values: a buffer size kept as an int in megabytes and a video
 * quality kept as a string of the vertical resolution. Each spinner's position is converted to the
 * stored value on selection, and the reverse mapping picks its starting position.
 */
package by.evrodor.movies;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingsActivity extends AppCompatActivity {

    Spinner spin;
    LinearLayout cash_image;
    LinearLayout clearHistory;
    ImageView back;
    Spinner qualitySpin;
    /**
     * Starts cancelled and changes only after a history clear succeeds, so the caller can tell
     * whether that happened.
     */
    int result_code=RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(result_code);
                finish();
            }
        });


        String deviceId = App.getInstance ().getDeviceId_2();
        String title_deviceid = App.getStringFromSources(R.string.my_id);
        TextView device_id=findViewById(R.id.my_id);
        device_id.setText(title_deviceid+" "+deviceId);

        cash_image = findViewById(R.id.cash_image);
        clearHistory = findViewById(R.id.clearHistory);
        cash_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                showToast(R.string.settings_cleared);
            }
        });
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                API.Builder builder = new API.Builder("https://api.catalog.example/api/v16/history/clear");
                builder.setCallbackError(new APIService.CallbackError() {
                    @Override
                    public void exec(VolleyError volleyError) {
                        App.getInstance().getCallbackErrorLoading().exec(volleyError);
                    }
                });
                builder.setCallback(new APIService.Callback() {
                    @Override
                    public void exec(String result) {
                        // Set only in the success callback, so a failed request leaves the result
                        // cancelled.
                        result_code = RESULT_FIRST_USER;
                        showToast(R.string.settings_cleared);
                    }
                });
                builder.post();
            }

        });

        spin = findViewById(R.id.countrySpinner);
        String[] bufferSizes = {"10MB", "15MB", "20MB"};



        // A single editor is shared by both spinner listeners; each of them calls commit, which
        // writes synchronously.
        final SharedPreferences
                sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        final SharedPreferences.Editor editor = sharedPref.edit();
        // Defaults to 10 when nothing has been saved yet, which matches the first spinner item.
        int bufferSize = sharedPref.getInt("video_buffer_size", 10);
        String flag = "";
        // The stored size is mapped to a label and the label to a position, so 10, 15 and 20
        // become positions 0, 1 and 2. For example 15 gives "GB" and then position 1, which is
        // "15MB". Any other value leaves pos at -1.
        switch (bufferSize) {
            case 10:
                flag = "US";
                break;
            case 15:
                flag = "GB";
                break;
            case 20:
                flag = "JA";
                break;

            default:
                break;
        }
        int pos = -1;
        switch (flag) {
            case "US":
                pos = 0;
                break;
            case "GB":
                pos = 1;
                break;
            case "JA":
                pos = 2;
                break;


            default:
                break;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bufferSizes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        // With pos at -1 no selection is made, and the spinner keeps its default first item.
        switch (pos) {
            case 0:
                spin.setSelection(0);
                break;
            case 1:
                spin.setSelection(1);
                break;
            case 2:
                spin.setSelection(2);
                break;
            default:
                break;
        }

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {

                // Positions line up with bufferSizes, so position 2 saves 20; any other position
                // saves 10.
                int ret = 10;
                switch (position) {
                    case 0:
                        ret = 10;
                        break;
                    case 1:
                        ret = 15;
                        break;
                    case 2:
                        ret = 20;
                        break;
                    default:
                        break;
                }
                editor.putInt ("video_buffer_size", ret);
                editor.commit();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        qualitySpin = findViewById(R.id.qualitySpinner);
        String[] qualities = {  "1080p", "720p", "480p", "360p", "240p" };
        // Defaults to "1080", the first item in qualities.
        String savedQuality = sharedPref.getString("settings_quality", "1080");
        int posHq = -1;
        // posHq is one less than the spinner position: "480" gives posHq 1, and the switch below
        // then selects index 2, "480p". "1080", and any value not listed, leaves posHq at -1.
        switch (savedQuality) {
            case "720":
                posHq = 0;
                break;
            case "480":
                posHq = 1;
                break;
            case "360":
                posHq = 2;
                break;
            case "240":
                posHq = 3;
                break;
            default:
                break;
        }

        ArrayAdapter<String> adapterHq = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, qualities);
        adapterHq.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpin.setAdapter(adapterHq);
        switch (posHq) {
            case 0:
                qualitySpin.setSelection(1);
                break;
            case 1:
                qualitySpin.setSelection(2);
                break;
            case 2:
                qualitySpin.setSelection(3);
                break;
            case 3:
                qualitySpin.setSelection(4);
                break;
            default:
                // -1, meaning "1080" or an unknown saved value, selects index 0, "1080p".
                qualitySpin.setSelection(0);
                break;
        }

        qualitySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
                // The position is turned back into the string form that the switch above reads, so
                // position 3 saves "360"; an unexpected position saves "1080".
                String ret = "1080";
                switch (position) {
                    case 0:
                        ret = "1080";
                        break;
                    case 1:
                        ret = "720";
                        break;
                    case 2:
                        ret = "480";
                        break;
                    case 3:
                        ret = "360";
                        break;
                    case 4:
                        ret = "240";
                        break;
                    default:
                        break;
                }
                editor.putString ("settings_quality", ret);
                editor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void showToast(int msg) {


        // The message id is resolved through App.getStringFromSources and shown 100 pixels above
        // the bottom edge, centred horizontally.
        Toast toast = Toast.makeText(getApplicationContext(), App.getStringFromSources(msg) , Toast.LENGTH_SHORT);
        int offsetY = 100;
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, offsetY);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Behaves the same as the back arrow, so both ways of leaving report the same result.
        setResult(result_code);
        finish();
    }
}
