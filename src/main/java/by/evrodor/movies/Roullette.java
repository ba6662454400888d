/*
 * Prize wheel screen. loadData fetches the wheel image as Base64 along with its list of items,
 * draws the image into the wheel view and shows the item at angle 2. The start button spins the
 * wheel by a random angle and plays a sound; when the wheel view reports its final angle,
 * getResult maps it to one of 80 sectors and shows that item. The card opens the details screen
 * for the current item. isRun keeps a second spin from starting until the first has ended.
 */
package by.evrodor.movies;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import by.evrodor.movies.Roullete.RoulleteImage;

import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.RoulleteItem;
import com.example.movieclasses.Classes.RoulleteMessage;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

public class Roullette extends AppCompatActivity {
    ImageView back;
    Button buttonStart;
    RelativeLayout spinContainer;
    RelativeLayout contentContainer;
    RoulleteImage rul;
    RoulleteMessage roullette;
    Random random = new Random();
    boolean isRun = false;
    /**
     * 4.5 degrees per sector, so 360 / 4.5 gives 80 sectors, and the item list needs at least 80
     * entries.
     */
    private static float FACTOR = 4.5f;
    ImageView main_image;
    TextView title;
    TextView description;
    RoulleteItem selectedItem;
    CardView watch;
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roullette);
        mp=MediaPlayer.create(this, R.raw.roulette);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinContainer = findViewById(R.id.spinContainer);
        contentContainer = findViewById(R.id.contentContainer);

        rul = findViewById(R.id.rul);

        buttonStart = findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared only in the wheel's end callback, so taps during a spin are ignored.
                if(isRun) return;
                isRun = true;
                // Rewinds the sound so each spin plays it from the start.
                stopPlay();
                mp.start();
                // The spin covers 720 to 4319 degrees, so always at least two full turns.
                rul.rotate(random.nextInt(3600)+(360*2));
            }
        });

        rul.setOnEnd(new RoulleteImage.OnEnd() {
            @Override
            public void onEnd(int degree) {
                isRun = false;
                getResult(degree);
            }
        });

        contentContainer.setVisibility(View.GONE);
        spinContainer.setVisibility(View.VISIBLE);

        main_image = findViewById(R.id.main_image);
        title = findViewById(R.id.primary_text);
        description = findViewById(R.id.extra_text);

        watch = findViewById(R.id.card_view);
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(App.getInstance().getBaseContext(), DetailsActivity.class);
                Bundle bundle = new Bundle();
                // Passes the currently shown item under the key "movie".
                bundle.putSerializable("movie", selectedItem);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        loadData();
    }

    private void loadData(){
        new API.Builder("https://api.movies.example/api/v16/top")
                .setCallbackError(App.getInstance().getCallbackErrorLoading())
                .setCallback(new APIService.Callback() {
                    @Override
                    public void exec(String data) {
                        Gson gson = new Gson();
                        RoulleteMessage.Response res = gson.fromJson(data, RoulleteMessage.Response.class);
                        roullette = res.message;
                        // The wheel image arrives as Base64 text inside the response and is
                        // decoded to a bitmap here.
                        byte[] decodedBytes = Base64.decode(res.message.getRoulette(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                        rul.setImageBitmap(bitmap);

                        // Angle 2 gives 360 - 2 = 358, and 358 / 4.5 = 79.56, which rounds to 80
                        // and wraps, so item 0 is shown before any spin.
                        getResult(2);

                        spinContainer.setVisibility(View.GONE);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                })
                .get();
    }

    // Maps the wheel's final angle to a sector; sector 80 wraps around to 0
    private void getResult(int degree){
        // The angle is reduced to one turn and reversed; for example 90 becomes 270, and 270 / 4.5
        // gives sector 60.
        degree = 360-(degree % 360);
        // Float division, then rounding; a multiple of 360 gives 360 / 4.5 = 80, which the next
        // line maps to 0.
        int selected = Math.round(degree / FACTOR);
        if(selected == 80) selected = 0;
        selectedItem = roullette.getList().get(selected);
        title.setText(selectedItem.getTitle());
        ImageLoader.getInstance().displayImage(selectedItem.getImage(), main_image);
        description.setText(selectedItem.getDescription());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlay();
        // Released after stopping, when the screen is destroyed; the player is not used again.
        mp.release();
    }

    /**
     * After stop() a MediaPlayer must be prepared again before it can start, so prepare and
     * seekTo(0) leave it ready at the beginning. Failures are swallowed.
     */
    private void stopPlay() {
        mp.stop();
        try {
            mp.prepare();
            mp.seekTo(0);
        } catch (Throwable t) {
        }
    }
}
