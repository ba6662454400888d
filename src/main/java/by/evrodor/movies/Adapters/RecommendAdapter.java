/*
 * Binds any list of Recommend subtypes to cells with a poster and a title, and opens
 * DetailsActivity for the tapped item. Unlike the other film adapters it holds no Activity. The
 * intent is built from the App singleton's base context and started from App.getCurrentActivity(),
 * so a tap depends on App tracking a current activity at that moment.
 */
package by.evrodor.movies.Adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.App;
import by.evrodor.movies.DetailsActivity;
import by.evrodor.movies.R;

import com.example.movieclasses.Classes.Recommend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Horizontal strip of posters; a tap opens the film's details.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * The wildcard lets callers pass a list of any Recommend subclass; the adapter only reads from
     * it.
     */
    private List<? extends Recommend> recommends;

    public RecommendAdapter(LayoutInflater inflater, List<? extends Recommend> recommends) {
        this.inflater = inflater;
        this.recommends = recommends;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Recommend recommend = recommends.get(position);
        holder.title.setText(recommend.getTitle());
        // The poster is loaded asynchronously by the shared image loader instance.
        ImageLoader.getInstance().displayImage(recommend.getPoster(), holder.poster);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(App.getInstance().getBaseContext(), DetailsActivity.class);
                Bundle bundle = new Bundle();
                // The item is stored under the same "movie" key that FilmsPageAdapter uses for its
                // PrevFilm.
                bundle.putSerializable("movie", recommend);
                intent.putExtras(bundle);
                App.getCurrentActivity().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;

        ViewHolder(View view) {
            super(view);
            poster = view.findViewById(R.id.poster);
            title = view.findViewById(R.id.title);
        }
    }
}
