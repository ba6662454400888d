/*
 * Shows TV channels in a three-column grid loaded from the channels endpoint in a single request,
 * with the load button working as a refresh. onCreate builds the error callback, onCreateView sets
 * up the grid, the adapter over the channels list and the refresh button, and onViewCreated runs
 * the first loadData. Before each request, loadData runs several TVUtils steps against the
 * application context and then lets TVUtils format the request builder. On success the parsed
 * channels are added to the shared list, skipping ids already present, and the adapter is
 * refreshed. isLoading, which is kept by setLoading, stops a refresh from starting while a request
 * is still running.
 */
package by.evrodor.movies.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.API;
import by.evrodor.movies.Adapters.ChannelsPageAdapter;
import by.evrodor.movies.App;
import by.evrodor.movies.CustomElements.LoadButton;
import by.evrodor.movies.R;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.Category;
import com.example.movieclasses.Classes.Channel;
import com.example.movieclasses.TVUtils;

import java.util.ArrayList;

public class TVItemFragment extends Fragment {
    //Страницы и секции
    private Category category;

    LoadButton loadButton;
    /**
     * Read by the refresh button's listener so that taps made during a request are ignored.
     */
    boolean isLoading = false;

    //Callback errora загрузки с внешенего класса
    APIService.CallbackError errorLoading;

    //View
    RecyclerView recyclerFilms;
    ChannelsPageAdapter pageAdapter;

    ArrayList<Channel> channels = new ArrayList<>();

    public TVItemFragment() { }
    public static TVItemFragment newInstance(Category category) {
        TVItemFragment fragment = new TVItemFragment();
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
                // Ends the loading state before passing the error to the app-wide handler, so the
                // refresh button works again after a failure.
                setLoading(false);
                App.getInstance().getCallbackErrorLoading().exec(error);
            }
        };
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        if (loading)
            loadButton.load();
        else
            loadButton.stopLoad();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_page_items, container, false);
        loadButton = view.findViewById(R.id.load_button);
        // The button label is changed to the update text because here it reloads the list instead
        // of paging.
        loadButton.setText(App.getStringFromSources(R.string.action_update));

        recyclerFilms = view.findViewById(R.id.recyclerFilms);
        // Three channels per row.
        recyclerFilms.setLayoutManager(new GridLayoutManager(App.getCurrentActivity(), 3));
        pageAdapter = new ChannelsPageAdapter(inflater, channels, App.getCurrentActivity());
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second, overlapping request and a clear in the middle of one.
                if (isLoading)
                    return;
                // The list is emptied first, so a refresh replaces the channels instead of merging
                // new ones into the old list.
                clearData();
                loadData();
            }
        });

        recyclerFilms.setAdapter(pageAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    //Загрузка списка каналов с api
    public void loadData() {
        // Uses the application's base context rather than the fragment's, so these calls do not
        // depend on the fragment being attached.
        final Context context = App.getInstance().getBaseContext();
        // These three TVUtils calls run on every loadData, which includes the first load and every
        // refresh; writeWatchTime is called with the argument 2.
        TVUtils.addLaunchCounter(context);
        TVUtils.createDeviceID(context);
        TVUtils.writeWatchTime(context,2);

        setLoading(true);
        API.Builder builder = new API.Builder("https://api.cinema.example/api/v16/channels");
        // TVUtils adjusts the builder before the callbacks are attached and the request is sent.
        TVUtils.formatChannelsBuilder(builder, context);
        builder.setCallback(new APIService.Callback() {
            @Override
            public void exec(String result) {
                // Channels are matched by id: if the list holds ids 1 and 2 and the response
                // brings 2 and 3, only channel 3 is appended. After a refresh the list is empty,
                // so this check only drops repeats within the response itself.
                for (Channel channel: TVUtils.parseChannels(result)){
                    boolean isAdded = false;
                    for (Channel added: channels) {
                        if (channel.getId() == added.getId()){
                            isAdded = true;
                            break;
                        }
                    }
                    if (!isAdded)
                        channels.add(channel);
                }
                AddPageToAdapter();
                setLoading(false);
            }
        }).setCallbackError(errorLoading)
                .get();
    }

    //Обновление отображения списка каналов
    void AddPageToAdapter() {
        // The channels have already been appended by the caller, so this only refreshes the whole
        // grid.
        pageAdapter.notifyDataSetChanged();
    }

    public void clearData(){
        // The count is read before clear() so the removal notification covers every old channel.
        int count = channels.size();
        channels.clear();
        pageAdapter.notifyItemRangeRemoved(0, count);
    }

}
