/*
 * Main screen of the app. At creation it loads a key from the native library into
 * Constants.CRYPT_KEY, sets up the shared image loader and the navigation drawer, then requests
 * the index page. When the response arrives it fills the recommendations row, the drawer's
 * category submenu and the tab pager, all from one category list with a Home entry at its front,
 * and swaps the loader for the content. The settings screen is opened for a result so a returning
 * code can clear one page's data. The version sheet leads to the update screen once both storage
 * permissions are granted, and static decrypt wraps the native decryption.
 */
package by.evrodor.movies;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.Adapters.FilmsFragmentPageAdapter;
import by.evrodor.movies.Adapters.RecommendAdapter;
import by.evrodor.movies.CustomElements.SwipableViewPager;
import by.evrodor.movies.Fragments.PageItemFragment;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Category;
import com.example.movieclasses.Classes.IndexPage;
import com.example.movieclasses.Constants;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Looked up in initApp but not read anywhere in this class.
     */
    private FrameLayout adContainerView;
    Context context;
    DrawerLayout drawer;
    SubMenu menu;
    RecommendAdapter recommendAdapter;
    LinearLayout technicalMessage;
    TextView txtFromSite;
    RecyclerView recyclerRecommend;
    /**
     * Static, so the last loaded index page is shared by every instance of this activity.
     */
    private static IndexPage indexPage;
    SwipableViewPager viewPager;
    TabLayout tabLayout;
    FilmsFragmentPageAdapter filmsFragmentPageAdapter;

    /**
     * Serves both as the request code for the settings screen and as the category id of the page
     * that onActivityResult clears.
     */
    final int DELETE_HISTORY_REQUEST = 9999;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches on it to
     * retry the update.
     */
    private final int REQUEST_PERMISSION_INSTALL_PACKAGES = 3;

    static {
        // Runs when the class is first loaded, so the library is in place before bytesFromJNI or
        // decryptData can be called.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The native key is stored globally before initApp starts the index request.
        Constants.CRYPT_KEY = bytesFromJNI();

        initApp();

    }

    void initApp(){
        // Images are cached on disk only; while loading they show the preloader, and an empty or
        // failed URI shows the error image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.preloader_gif_blue)
                .showImageForEmptyUri(R.drawable.error_image)
                .showImageOnFail(R.drawable.error_image)
                .cacheOnDisk(true).cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        // The loader is a process-wide singleton, so this configuration applies to every screen
        // that displays images through it.
        ImageLoader.getInstance().init(config);

        // Registers the app-wide handler that other screens pass as their error callback; it opens
        // the error screen.
        App.getInstance().setCallbackErrorLoading(new APIService.CallbackError(){
            @Override
            public void exec(VolleyError error) {
                Intent intent = new Intent(App.getInstance().getApplicationContext(), ErrorActivity.class);
                startActivity(intent);
            }
        });

        context = this;
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = drawer.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        int itemId = item.getItemId();
                        // Category entries come from menu.add(title), which gives them the item id
                        // 0, so they are told apart only by title. The first tab whose text equals
                        // the title is selected; if none matches, the drawer stays open.
                        if(itemId == 0){
                            String title = item.getTitle().toString();
                            int count = tabLayout.getTabCount();
                            for (int i = 0; i < count; i++){
                                TabLayout.Tab tab = tabLayout.getTabAt(i);
                                if(tab.getText().toString().equals(title)){
                                    tab.select();
                                    drawer.closeDrawer(Gravity.START);
                                    return false;
                                }
                            }
                        } else if(item.getItemId() == R.id.nav_settings){
                            drawer.closeDrawer(Gravity.START);
                            Intent intent = new Intent(App.getInstance().getBaseContext(), SettingsActivity.class);
                            // Opened for a result so onActivityResult can react when settings ask
                            // for history to be cleared.
                            startActivityForResult(intent, DELETE_HISTORY_REQUEST);
                            return false;
                        }
                        return false;
                    }
                }
        );

        // Cleared so the submenu holds only the categories added when the index response arrives.
        menu = navigationView.getMenu().findItem(R.id.categories).getSubMenu();
        menu.clear();

        technicalMessage = findViewById(R.id.technicalMessage);
        technicalMessage.setVisibility(View.GONE);
        txtFromSite = findViewById(R.id.txtFromSite);

        NestedScrollView nestedScrollView = findViewById(R.id.nest_scrollview);
        nestedScrollView.setFillViewport(true);

        // The loader stays visible and the content hidden until the index callback swaps them.
        final RelativeLayout loading = findViewById(R.id.loader);
        loading.setVisibility(View.VISIBLE);
        final LinearLayout content = findViewById(R.id.content);
        content.setVisibility(View.GONE);

        recyclerRecommend = findViewById(R.id.recyclerRecommend);

        tabLayout = findViewById(R.id.sliding_tabs);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);

        ImageView search = findViewById(R.id.search_badge);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        ImageView menuDrawer = findViewById(R.id.menuDrawer);
        menuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);

        // The index request: get() starts it, and only one of the two callbacks below drives the
        // screen.
        new API.Builder("https://api.movies.example/api/v16")
            .setCallbackError(new APIService.CallbackError(){
                @Override
                public void exec(VolleyError error) {
                    // Opens the error screen through the shared handler, then finishes this
                    // activity so going back doesn't land on an endless loader.
                    App.getInstance().getCallbackErrorLoading().exec(error);
                    finish();
                }
            })
            .setCallback(new APIService.Callback() {
                @Override
                public void exec(String data) {
                    Gson gson = new Gson();
                    // The response carries the page itself plus flags for a site message, ads, and
                    // whether a newer version exists.
                    IndexPage.Response res = gson.fromJson(data, IndexPage.Response.class);
                    indexPage = res.message;

                    if(res.tecnical_message != null){
                        technicalMessage.setVisibility(View.VISIBLE);
                        txtFromSite.setText(res.tecnical_message);
                    }
                    Constants.WITHOUT_ADS = res.without_ads;
                    // The ad link and image are set only when ads are shown; when without_ads is
                    // true, any earlier values stay in Constants.
                    if(!res.without_ads){
                        Constants.ADS_LINK = res.ads_link;
                        Constants.ADS_IMAGE = res.ads_image;
                    }

                    // The version sheet is shown over the screen, and the rest of the page still
                    // loads.
                    if(res.new_version){
                        openVersionMismatch();
                    }

                    recommendAdapter = new RecommendAdapter(LayoutInflater.from(context), indexPage.getIndex().getRecommends());
                    recyclerRecommend.setAdapter(recommendAdapter);
                    recyclerRecommend.setLayoutManager(
                            new LinearLayoutManager(
                                    context,
                                    LinearLayoutManager.HORIZONTAL,
                                    false));

                    // Home is inserted at position 0, so drawer entry i and tab i refer to the
                    // same category. With two server categories, for example, the drawer shows
                    // Home, A, B and the pager holds three pages.
                    ArrayList<Category> categories = indexPage.getCategories();
                    Category main = new Category();
                    main.setTitle(App.getStringFromSources(R.string.home));
                    categories.add(0, main);

                    for (Category category : categories) {
                        menu.add(category.getTitle());
                    }

                    filmsFragmentPageAdapter = new FilmsFragmentPageAdapter(getSupportFragmentManager(), context, categories);
                    viewPager.setAdapter(filmsFragmentPageAdapter);
                    // The tabs are built from the pager adapter, and the drawer matching above
                    // compares their text with the submenu titles.
                    tabLayout.setupWithViewPager(viewPager);

                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                }
            })
            .get();
    }

    /**
     * Bottom sheet offering the update; its button goes through the permission check in
     * openUpdateActivity.
     */
    private void openVersionMismatch(){

        final BottomSheetDialog sheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogThemeNewVersion);

        View view = LayoutInflater.from(App.getInstance().getApplicationContext()).inflate(
                R.layout.new_version_bottom_sheet,
                findViewById(R.id.bottomSheetContainer)
        );

        Button update = view.findViewById(R.id.update);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUpdateActivity();
            }
        });

        sheetDialog.setContentView(view);
        sheetDialog.show();
    }

    private void openUpdateActivity(){
        // The update screen opens only when both read and write storage are granted; otherwise
        // both are requested and the result comes back to onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(App.getInstance().getApplicationContext(), UpdateActivity.class);
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(App.getCurrentActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_PERMISSION_INSTALL_PACKAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings answer RESULT_FIRST_USER when history should be cleared, and only the page
        // whose category id is 9999 is affected.
        if (requestCode == DELETE_HISTORY_REQUEST) {
            // Before the index has loaded there are no pages, and each loads afresh when created.
            if (resultCode == RESULT_FIRST_USER && filmsFragmentPageAdapter != null) {
                for (int i = 0; i < filmsFragmentPageAdapter.getCount(); i++) {
                    if(filmsFragmentPageAdapter.categoryId(i) == DELETE_HISTORY_REQUEST){
                        try{
                            // Rebuilds the tag that a FragmentPagerAdapter gives its fragments
                            // ("android:switcher:" + pager id + ":" + position) to find the live
                            // page. A page that was never created is simply not found.
                            String name = "android:switcher:" + R.id.viewpager +":" + i;
                            PageItemFragment fragment = (PageItemFragment) getSupportFragmentManager().findFragmentByTag(name);
                            if(fragment!=null) fragment.clearData();
                            // Only the first matching page is cleared.
                            break;
                        } catch (Exception e) {
                            // A lookup or cast failure ends the handling quietly.
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(requestCode == REQUEST_PERMISSION_INSTALL_PACKAGES){
            boolean permGranted = true;

            // A single denial is enough to skip the retry. With an empty result array the flag
            // stays true, and openUpdateActivity checks the permissions again itself.
            for(int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permGranted = false;
                    break;
                }
            }

            if(permGranted){
                // Posted so the retry runs after this callback has returned rather than inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        openUpdateActivity();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press leaves the screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    private native byte[] bytesFromJNI();

    private static native String decryptData(byte[] key, String data);

    /**
     * Returns the input unchanged when the native call throws, so callers always get a string
     * back.
     */
    public static String decrypt(byte[] key, String data){
        try {
            return decryptData(key, data);
        }
        catch (Exception e){
            return data;
        }
    }
}
