/*
 * Shows a vertical list of film previews for one category and loads them page by page from the
 * API. newInstance stores the category, onCreate builds the shared error callback, and
 * onCreateView wires the load button and the adapter to the films list. onViewCreated then calls
 * loadData, which fetches page 1 unless a page is already held; loadMore asks for the page after
 * currentPage. Both success paths parse a Page.Response, keep it in currentPage, merge its films
 * into the list without duplicate urls, and show or hide the load button depending on whether
 * another page exists.
 */
package by.evrodor.movies.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.API;
import by.evrodor.movies.Adapters.FilmsPageAdapter;
import by.evrodor.movies.App;
import by.evrodor.movies.CustomElements.LoadButton;
import by.evrodor.movies.R;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Category;
import com.example.movieclasses.Classes.Page;
import com.example.movieclasses.Classes.PrevFilm;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PageItemFragment extends Fragment {
    //Страницы и секции
    private Category category;
    /**
     * Null means no page has been loaded yet. loadData checks it to choose between fetching page 1
     * and showing the page it already has, and loadMore needs it to know which page comes next.
     */
    private Page currentPage = null;

    LoadButton loadButton;
    boolean isLoading = false;

    //Callback errora загрузки с внешенего класса
    APIService.CallbackError errorLoading;

    //View
    RecyclerView recyclerFilms;
    FilmsPageAdapter pageAdapter;

    /**
     * Passed to FilmsPageAdapter in onCreateView. AddPageToAdapter appends to this list and
     * clearData empties it, and each then notifies the adapter.
     */
    ArrayList<PrevFilm> films = new ArrayList<>();

    public PageItemFragment() { }

    public static PageItemFragment newInstance(Category category) {
        PageItemFragment fragment = new PageItemFragment();
        fragment.setCategory(category);
        return fragment;
    }

    public void setCategory(Category category) {
        this.category=category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //заполнение Callback errora загрузки
        errorLoading = new APIService.CallbackError() {
            @Override
            public void exec(VolleyError error) {
                // Stops the button's loading state before forwarding the error to the app-wide
                // handler, so the button does not stay in the loading state after a failed
                // request.
                setLoading(false);
                App.getInstance().getCallbackErrorLoading().exec(error);
            }
        };
    }

    /**
     * Uses loadButton, so it must only be called after onCreateView has assigned it; loadData and
     * both callbacks run after that point.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (loading)
            loadButton.load();
        else
            loadButton.stopLoad();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_items, container, false);
        loadButton = view.findViewById(R.id.load_button);
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button always asks for the next page; it is hidden by setLoadMore once the
                // last page is reached.
                loadMore();
            }
        });

        recyclerFilms = view.findViewById(R.id.recyclerFilms);
        pageAdapter = new FilmsPageAdapter(inflater, films, App.getCurrentActivity());
        recyclerFilms.setAdapter(pageAdapter);
        recyclerFilms.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in onCreate because setLoading and setLoadMore need the
        // button from the inflated view.
        loadData();
    }

    //Загрузка данных с api (если нет начальной точки с главной страницы)
    public void loadData() {
        if (currentPage==null){
            setLoading(true);
            // With no category the literal text "null" goes into the path; with a category of id 7
            // the request becomes ".../category/7/1".
            String categoryId =
                    ((category != null) ? "" + category.getId() : "null");

            new API.Builder("" +
                    "https://api.cinema.example/api/v16/category/" +
                    (categoryId) + "/" +
                    // page
                    "1")
                    //callback onsuccess
                    .setCallback(new APIService.Callback() {
                        @Override
                        public void exec(String result) {
                            Page.Response response= new Gson().fromJson(result, Page.Response.class);
                            currentPage = response.message;
                            // The first page's films are merged into the list before the button
                            // state changes, so the list and the button update together.
                            AddPageToAdapter(currentPage);

                            setLoading(false);
                            // Hides the button when the response reports no further page.
                            setLoadMore(currentPage.isNexPage());

                        }
                    })
                    //callback onerror
                    .setCallbackError(errorLoading)
                    .get();
        } else {
            // Reuses the stored page instead of requesting it again. Films already in the list are
            // skipped by url, so an unchanged list gets nothing new.
            AddPageToAdapter(currentPage);
            setLoadMore(currentPage.isNexPage());
        }
    }

    //Установка состояния подгрузки
    void setLoadMore(boolean loadMore) {
        if (loadMore)
            loadButton.setVisibility(View.VISIBLE);
        else loadButton.setVisibility(View.GONE);
    }

    //Подгрузка следующей страницы с api
    public void loadMore() {
        // Does nothing before the first page has loaded or after the last one.
        if (currentPage!=null && currentPage.isNexPage()) {
            setLoading(true);
            // The category comes from the loaded page, not from the category field.
            String categoryId = ((currentPage.getCategory() != null) ? "" + currentPage.getCategory().getId() : "null");

            new API.Builder("" +
                    "https://api.cinema.example/api/v16/category/" +
                    (categoryId) + "/" +
                    (currentPage.getCurrentPage() + 1))
                    //callback onsuccess
                    .setCallback(new APIService.Callback() {
                        @Override
                        public void exec(String result) {

                            Page.Response response = new Gson().fromJson(result, Page.Response.class);
                            currentPage = response.message;
                            AddPageToAdapter(currentPage);

                            setLoading(false);
                            setLoadMore(currentPage.isNexPage());
                        }
                    })
                    .setCallbackError(errorLoading)
                    .get();
        }
    }

    //Добавление фильмов страницы в список без повторов по url
    void AddPageToAdapter(Page page) {
        // Appends only films whose url is not already present. If the list holds urls a and b and
        // the page brings b and c, only c is added. Each film needs a non-null url, because equals
        // is called on it.
        for (PrevFilm film: page.getFilms()) {
            boolean isAdded = false;
            for (PrevFilm added: films) {
                if (film.getUrl().equals(added.getUrl())){
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded)
                films.add(film);
        }
        // Refreshes the whole list, because the appended items may not be contiguous with any
        // earlier notification.
        pageAdapter.notifyDataSetChanged();
    }

    public void clearData(){
        // The size is read before clear() so the removal range covers every old item. currentPage
        // is left as it is, so a later loadData shows the stored page again instead of fetching
        // page 1.
        int size = films.size();
        films.clear();
        pageAdapter.notifyItemRangeRemoved(0, size);
    }

}
