/*
 * Searches the film catalogue and lists the results in pages. Submitting a query of two or more
 * characters empties the shared film list and calls loadMore with page 1. Each page that comes
 * back is parsed from JSON and passed to AddPageToAdapter, which appends its films, keeps it as
 * currentPage and shows or hides the load button. The load button then asks for currentPage's
 * number plus one, so every later page builds on the same list and the same stored query.
 */
package by.evrodor.movies;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.Adapters.FilmsPageAdapter;
import by.evrodor.movies.CustomElements.CustomSearchView;
import by.evrodor.movies.CustomElements.LoadButton;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Page;
import com.example.movieclasses.Classes.PrevFilm;
import com.google.gson.Gson;

import java.util.ArrayList;

public class  SearchActivity extends AppCompatActivity {

    Context context;
    RelativeLayout loader;

    RecyclerView recyclerFilms;
    /**
     * Owned by this activity but handed to the adapter by reference, so clearing or appending here
     * changes what the list shows once notifyDataSetChanged runs.
     */
    ArrayList<PrevFilm> films = new ArrayList<>();
    FilmsPageAdapter pageAdapter;
    /**
     * The last page received; the load button reads its page number to pick the next request, and
     * its next-page flag decides whether the button stays visible.
     */
    Page currentPage;
    LoadButton loadButton;
    LinearLayout searchContent;
    TextView searchTitle;

    CustomSearchView searchView;
    /**
     * The submitted query, kept so that later pages repeat the same search.
     */
    String mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Below Android O the screen is held in portrait; newer versions follow the manifest and
        // the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initSearch();

    }

    void initSearch() {

        context = getApplicationContext();
        loader = findViewById(R.id.loader);
        // Both the loader and the results block start hidden, so only the search field shows until
        // the first request is made.
        loader.setVisibility(View.GONE);

        loadButton = findViewById(R.id.load_button);

        searchContent = findViewById(R.id.searchContent);
        searchContent.setVisibility(View.GONE);
        searchTitle = findViewById(R.id.searchTitle);

        recyclerFilms = findViewById(R.id.recyclerFilms);
        pageAdapter = new FilmsPageAdapter(LayoutInflater.from(context), films, this);
        recyclerFilms.setAdapter(pageAdapter);
        recyclerFilms.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        searchView = findViewById(R.id.searchView1);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Queries of zero or one character are ignored and leave the current results
                // untouched.
                if (query.length() > 1) {

                    mQuery = query;
                    // A new search starts from an empty list, so page 1 of the new query never
                    // mixes with films from the last one.
                    films.clear();
                    loadMore(1);

                }

                // Returning false leaves the SearchView's default submit handling in place.
                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnbackPressed(new CustomSearchView.OnbackPressed() {
            @Override
            public void exec() {

                finish();

            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadMore(currentPage.getCurrentPage() + 1);

            }
        });

    }

    void loadMore(int page) {

        // Page 1 hides old results behind the full-screen loader; any later page keeps the list
        // visible and only puts the load button into its loading state.
        if (page == 1) {
            loader.setVisibility(View.VISIBLE);
            searchContent.setVisibility(View.GONE);
        }
        else loadButton.load();

        new API.Builder("https://api.catalog.example/api/v16/search")
                .addParam("query", mQuery)
                .addParam("page", String.valueOf(page))
                .setCallback(new APIService.Callback() {
                    @Override
                    public void exec(String result) {
                        Gson gson = new Gson();
                        Page.Response response = gson.fromJson(result, Page.Response.class);
                        AddPageToAdapter(response.message);
                    }
                })
                .setCallbackError(new APIService.CallbackError() {
                    @Override
                    public void exec(VolleyError volleyError) {
                        // On failure both loading indicators are cleared, so the user can submit
                        // again or press the button once more.
                        loader.setVisibility(View.GONE);
                        loadButton.stopLoad();
                        App.getInstance().getCallbackErrorLoading().exec(volleyError);
                    }
                })
                .get();

    }

    private void AddPageToAdapter(Page newPage) {

        loader.setVisibility(View.GONE);
        searchContent.setVisibility(View.VISIBLE);

        loadButton.stopLoad();
        currentPage = newPage;
        films.addAll(currentPage.getFilms());
        pageAdapter.notifyDataSetChanged();

        // The title is chosen from the total list size, not from the size of this page.
        String title = App.getStringFromSources(films.size() > 0 ? R.string.result_search : R.string.result_search_empty);
        searchTitle.setText(title);

        if (currentPage.isNexPage()) loadButton.setVisibility(View.VISIBLE);
        else loadButton.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Once results exist, focus leaves the search field when the screen returns.
        if (films.size() > 0) searchView.clearFocus();

    }

}
