/*
 * Binds PrevFilm items to rows that show a poster, a title and a description, and loads each
 * poster asynchronously through the shared Universal Image Loader instance. A tap serializes the
 * bound film into the "movie" extra and starts DetailsActivity from the Activity given to the
 * constructor. The adapter holds the list by reference, so changes to it only show after the
 * matching notify calls.
 */
package by.evrodor.movies.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.DetailsActivity;
import by.evrodor.movies.R;

import com.example.movieclasses.Classes.PrevFilm;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Vertical list of films (poster, title, description); a tap opens the film's details.
 */
public class FilmsPageAdapter extends RecyclerView.Adapter<FilmsPageAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<PrevFilm> films;
    private Activity activity;

    public FilmsPageAdapter(LayoutInflater inflater, ArrayList<PrevFilm> films, Activity activity) {
        this.inflater = inflater;
        this.films = films;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_film, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The film is held final so the click listener created below opens the film that was bound
        // to this row at its last bind.
        final PrevFilm film = films.get(position);
        holder.title.setText(film.getTitle());
        holder.description.setText(film.getDescription());
        ImageLoader.getInstance().displayImage(film.getPoster(), holder.poster);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailsActivity.class);
                Bundle bundle = new Bundle();
                // The film object itself goes into the extras, so DetailsActivity receives a
                // serialized copy rather than the same instance.
                bundle.putSerializable("movie", film);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return films.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;
        TextView description;

        /**
         * The views are looked up once per holder, so each bind only sets values on them.
         */
        ViewHolder(View view) {
            super(view);
            poster = view.findViewById(R.id.poster);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
        }
    }
}
