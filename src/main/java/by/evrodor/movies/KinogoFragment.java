/*
 * Builds the main leanback browse screen. onCreate sets up the headers and search, attaches the
 * background manager and registers a factory that makes one page fragment per header row, then
 * requests the index from the API. The index response fills the static indexPage and the ad fields
 * in Constants, builds the header rows and publishes recommendations and premiers as home-screen
 * preview channels. The response can arrive before or after onCreateView, so both places apply the
 * technical message and ad image to whatever views exist. An update flag from the response is
 * later consumed by an EventBus settings message.
 */
package by.evrodor.movies;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.tv.TvContract;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.SinglePresenterSelector;

import by.evrodor.movies.Adapters.FilmsFragmentPageAdapter;
import by.evrodor.movies.Dialog.DialogActivity;
import by.evrodor.movies.Events.MessageSettings;
import by.evrodor.movies.Models.HeaderItemModel;
import by.evrodor.movies.Presenters.IconHeaderPresenter;
import by.evrodor.movies.Search.SearchActivity;
import by.evrodor.movies.Update.UpdateAppFragment;

import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Category;
import com.example.movieclasses.Classes.IndexPage;
import com.example.movieclasses.Classes.Page;
import com.example.movieclasses.Classes.Recommend;
import com.example.movieclasses.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KinogoFragment extends BrowseFragment {
    private static final String HEADER_NAME_0 = "Главная";
    private static final String HEADER_NAME_SETTINGS = "Настройки";
    private static final long HEADER_ID_0 = 0L;
    /**
     * Fixed id for the settings row. createFragment checks it, and HEADER_ID_0, before searching
     * categories, so a category with either id would get the special page instead.
     */
    private static final long HEADER_ID_SETTINGS = 999998L;

    /**
     * Static so the static PageRowFragmentFactory can read it. It is null until the index response
     * arrives, and createFragment dereferences it, so rows are only added after it is set.
     */
    private static IndexPage indexPage;
    /**
     * Keeps the notice text from the index response so onCreateView can show it when the views are
     * built after the response.
     */
    String technicalMessageText = null;
    LinearLayout technicalMessage;
    TextView txtFromSite;
    ImageView ads_image;

    /**
     * Request code for the browsable-channel request; onActivityResult matches it.
     */
    private static final int ADD_CHANNEL_REQUEST = 1123;

    private BackgroundManager mBackgroundManager;
    private ArrayObjectAdapter mRowsAdapter;
    private PageRowFragmentFactory fragmentFactory;

    Activity pageActivity;

    /**
     * -1 means nothing is pending. The index callback sets 560 when a new version exists, and
     * onMessageSettings consumes that value and resets it.
     */
    int lastAction = -1;

    /**
     * Request code for the storage permission request; PageKinogo.onRequestPermissionsResult
     * matches it to retry openUpdateFragment.
     */
    public static final int REQUEST_PERMISSION_INSTALL_PACKAGES = 0;

    //region - Override Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for onMessageSettings, which passes it to openUpdateFragment.
        pageActivity = App.getCurrentActivity();

        // setupUi ends with prepareEntranceTransition, which must come before the
        // startEntranceTransition issued from the index callback.
        setupUi();

        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        fragmentFactory = new PageRowFragmentFactory(mBackgroundManager);

        // From here on, every PageRow header gets its content from fragmentFactory.
        getMainFragmentRegistry().registerFragment(PageRow.class, fragmentFactory);

        // Attaches an empty rows adapter and starts the request; the rows arrive later from the
        // callback.
        loadData();

        // Paired with the unregister in onDestroy, so onMessageSettings only receives events while
        // the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; the lookups below expect it to contain the technical
        // message and ad views.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            technicalMessage = view.findViewById(R.id.technicalMessage);
            // Hidden by default and shown only when the index response has already supplied a
            // message.
            technicalMessage.setVisibility(View.GONE);
            txtFromSite = view.findViewById(R.id.txtFromSite);
            if (technicalMessageText != null) {
                technicalMessage.setVisibility(View.VISIBLE);
                txtFromSite.setText(technicalMessageText);
            }
            ads_image = view.findViewById(R.id.ads_image);
            // These Constants are set by the index callback. If the response comes later, that
            // callback loads the image itself.
            if (!Constants.WITHOUT_ADS) {
                if (Constants.ADS_IMAGE != null) {
                    ads_image.setVisibility(View.VISIBLE);
                    Glide.with(App.getInstance().getApplicationContext()).asGif().load(Constants.ADS_IMAGE).into(ads_image);
                }
            }
        } catch (Exception ex) { }
        return view;
    }

    //endregion

    //region - Private Methods

    private void setupUi() {
        // Installs an app-wide loading-error handler that opens ErrorActivity; loadData's error
        // callback reaches it through App.
        App.getInstance().setCallbackErrorLoading(new APIService.CallbackError() {
            @Override
            public void exec(VolleyError error) {
                Intent intent = new Intent(App.getInstance().getApplicationContext(), ErrorActivity.class);
                startActivity(intent);
            }
        });

        // Headers are shown, and Back from the content returns to them.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        setHeaderPresenterSelector(new SinglePresenterSelector(new IconHeaderPresenter()));

        setBrandColor(App.getColorFromSources(R.color.transparent_background));
        setTitle(App.getStringFromSources(R.string.app_name));

        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // Holds the entrance animation until startEntranceTransition runs in the index callback.
        prepareEntranceTransition();
    }

    private void loadData() {

        // The adapter is attached empty now, and createRows fills it when the index arrives.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);

        new API.Builder("https://api.movies.example/api/v16")
                .setCallback(new APIService.Callback() {
                    @Override
                    public void exec(String response) {
                        // Gson maps the JSON onto IndexPage.Response; the fields read below come
                        // from it.
                        IndexPage.Response responseObject =  new Gson().fromJson(response, IndexPage.Response.class);
                        indexPage = responseObject.message;
                        technicalMessageText = responseObject.tecnical_message;

                        // The ad link and image are replaced only when ads are on; otherwise the
                        // earlier Constants values stay.
                        Constants.WITHOUT_ADS = responseObject.without_ads;
                        if (!responseObject.without_ads) {
                            Constants.ADS_LINK = responseObject.ads_link;
                            Constants.ADS_IMAGE = responseObject.ads_image;
                        }

                        // The flag is kept in lastAction for a later settings event, and the
                        // dialog opens right away.
                        if (responseObject.new_version) {
                            lastAction = 560; // Обновление приложения
                            showUpdatePage();
                        }

                        // The views are still null if the response beats onCreateView;
                        // onCreateView then applies the text and the ad image.
                        if (technicalMessageText != null && technicalMessage != null && txtFromSite != null) {
                            technicalMessage.setVisibility(View.VISIBLE);
                            txtFromSite.setText(technicalMessageText);
                        }

                        if (!Constants.WITHOUT_ADS && ads_image != null) {
                            ads_image.setVisibility(View.VISIBLE);
                            Glide.with(App.getInstance().getApplicationContext()).asGif().load(Constants.ADS_IMAGE).into(ads_image);
                        }

                        // Must run after indexPage is set above, since createRows reads its
                        // categories.
                        createRows();

                        startEntranceTransition();

                        // On Android O and later, an existing KinogoM channel is refilled
                        // directly. A new one is created in the background so onPostExecute can
                        // ask the system to make it browsable. Below O the channel is written
                        // directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            long OldChanelId = SampleTVProvider.getChanelId(App.getInstance().getApplicationContext(), "KinogoM");
                            if (OldChanelId != -1) {
                                SampleTVProvider.addChannel(App.getInstance().getApplicationContext(), indexPage.getIndex().getRecommends());
                            } else {
                                new AddChannelInBackground().execute(indexPage.getIndex().getRecommends());
                            }
                        } else {
                            SampleTVProvider.addChannel(App.getInstance().getApplicationContext(), indexPage.getIndex().getRecommends());
                        }

                        // Premiers are fetched only after the index succeeds, and they go into a
                        // second channel.
                        loadPremiers();
                    }
                })
                .setCallbackError(new APIService.CallbackError() {
                    @Override
                    public void exec(VolleyError error) {
                        // Shows ErrorActivity through the shared handler and closes the host
                        // activity, because the screen can't be built without the index.
                        App.getInstance().getCallbackErrorLoading().exec(error);
                        getActivity().finish();
                    }
                })
                .get();
    }

    /**
     * Fetches the premiers page and writes its films to a separate preview channel. A failed
     * request does nothing, so the channel keeps its old programs.
     */
    private void loadPremiers() {
        new API.Builder("https://api.movies.example/api/v16/premiers")
                .setCallbackError(new APIService.CallbackError() {
                    @Override
                    public void exec(VolleyError error) {
                    }
                })
                .setCallback(new APIService.Callback() {
                    @Override
                    public void exec(String response) {
                        Page.Response responseObject =  new Gson().fromJson(response, Page.Response.class);
                        Page page = responseObject.message;

                        // Copies the films into a new list; addChannel replaces the channel's
                        // programs with it.
                        ArrayList<Recommend> recommendArrayList = new ArrayList<Recommend>();
                        recommendArrayList.addAll(page.getFilms());
                        // Uses its own provider id, so it gets a channel separate from the KinogoM
                        // one.
                        SampleTVProvider.addChannel(
                                App.getInstance().getApplicationContext(),
                                "Premiers",
                                "Премьеры",
                                "Премьеры KinogoM",
                                recommendArrayList
                        );
                    }
                })
                .get();
    }

    private void showUpdatePage() {
        // The title and description are passed to DialogActivity as string extras.
        Bundle bundle = new Bundle();
        bundle.putString("title", App.getStringFromSources(R.string.new_version));
        bundle.putString("description", App.getStringFromSources(R.string.new_version_update_app));
        Intent introIntent = new Intent(getActivity().getBaseContext(), DialogActivity.class);
        introIntent.putExtras(bundle);
        startActivity(introIntent);
    }

    private void createRows() {

        // Row order is the main row first, then one row per category in server order, then
        // settings last; createFragment maps each id back to its page.
        HeaderItemModel header = new HeaderItemModel(HEADER_ID_0, HEADER_NAME_0);
        PageRow pageRow = new PageRow(header);
        mRowsAdapter.add(pageRow);

        ArrayList<Category> list = indexPage.getCategories();
        for (int i = 0; i < list.size(); i++) {
            header = new HeaderItemModel(list.get(i).getId(), list.get(i).getTitle());
            // Categories flagged as new get a red badge icon on their header.
            if (list.get(i).isNew()) {
                header.setIconResId(R.drawable.new_box_red);
            }

            pageRow = new PageRow(header);
            mRowsAdapter.add(pageRow);
        }

        // Задаем особую строку Настройки
        header = new HeaderItemModel(HEADER_ID_SETTINGS, HEADER_NAME_SETTINGS);
        pageRow = new PageRow(header);
        mRowsAdapter.add(pageRow);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Selects the first position, which createRows fills with the main page row.
        setSelectedPosition(0);
    }


    /**
     * Adapter implementation for rendering PageRows.
     */
    private static class PageRowFragmentFactory extends BrowseFragment.FragmentFactory {

        private final BackgroundManager mBackgroundManager;

        PageRowFragmentFactory(BackgroundManager backgroundManager) {
            mBackgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;
            // Clears the background before each page is shown.
            mBackgroundManager.setDrawable(null);
            // The header id picks the page: main, TV, settings, or else a matching category. For
            // example, a category with id 7 misses the three special ids, is found in the loop and
            // gets a FilmsPage built from that category.
            long rowId = row.getHeaderItem().getId();

            if (rowId == HEADER_ID_0) { // Главная
                FilmsPage rowFragment = new FilmsPage();
                rowFragment.setData(indexPage.getIndex().getPage(), null);
                return rowFragment;
            } else if (rowId == FilmsFragmentPageAdapter.TV_CATEGORY) { // TV
                return new TVPage();
            } else if (rowId == HEADER_ID_SETTINGS) { // Settings
                return new SettingsPage();
            }

            // Linear search over the categories; the first one with a matching id wins.
            for (int i = 0; i < indexPage.getCategories().size(); i++) {
                if (indexPage.getCategories().get(i).getId() == rowId) {
                    Category category = indexPage.getCategories().get(i);

                    FilmsPage rowFragment = new FilmsPage();
                    rowFragment.setData(null, category);
                    return rowFragment;
                }
            }

            // An id that matches neither a special row nor any category throws.
            throw new IllegalArgumentException(String.format("Invalid row %s", rowObj));
        }
    }

    //endregion

    //region SettingsAction

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSettings(MessageSettings message) {

        // A message with action 0, or any message while nothing is pending, only clears the
        // pending action.
        if (lastAction == -1 || message.action == 0) {
            lastAction = -1;
            return;
        }

        // Only the pending update value leads to an action, and the value is reset after one use
        // either way.
        if (lastAction == 560) {
            openUpdateFragment(pageActivity);
        }

        lastAction = -1;
    }

    /**
     * Static so PageKinogo can call it again after the permission result. It opens
     * UpdateAppFragment only when both storage permissions are granted; otherwise it requests both
     * under REQUEST_PERMISSION_INSTALL_PACKAGES.
     */
    public static void openUpdateFragment(Activity activity) {
        //call the runtime permissions this method is supported from SDK - 23
        if ((ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            Intent intent = new Intent(App.getInstance().getApplicationContext(), UpdateAppFragment.class);
            App.getCurrentActivity().startActivity(intent);
        } else {
            // Request runtime permission if not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_INSTALL_PACKAGES);
            } else {
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_INSTALL_PACKAGES);
            }
        }
    }

    //endregion

    //region - Common Methods

    private final class AddChannelInBackground extends AsyncTask<ArrayList<Recommend>, Void, Long> {
        @Override
        protected Long doInBackground(ArrayList<Recommend>... recommend) {
            return SampleTVProvider.addChannel(getActivity(), recommend[0]);
        }

        @Override
        protected void onPostExecute(Long channelId) {
            // Ask the system to make the new channel browsable
            final Intent intent = new Intent(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE);
            // The id from doInBackground tells the system which channel to show.
            intent.putExtra(TvContract.EXTRA_CHANNEL_ID, channelId);

            try {
                startActivityForResult(intent, ADD_CHANNEL_REQUEST);
            } catch (ActivityNotFoundException e) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the browsable-channel request is handled here, and its result is only logged.
        if (requestCode == ADD_CHANNEL_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("CHANNEL", "OK");
            } else {
                Log.e("CHANNEL", "could not add channel");
            }
        }
    }

    //endregion

    @Override
    public void onDestroy() {
        // Unregisters before super so no EventBus message reaches the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
