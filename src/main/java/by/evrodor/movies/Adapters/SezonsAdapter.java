/*
 * Lists Serial entries by title and reports each tap through the OnClick callback with the tapped
 * index. What that index means is left to the caller.
 */
package by.evrodor.movies.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.R;

import com.example.movieclasses.Classes.Serial;

import java.util.List;

/**
 * Horizontal row of season titles; a tap reports the season's position.
 */
public class SezonsAdapter extends RecyclerView.Adapter<SezonsAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<Serial> sezons;
    private OnClick onClick;

    public SezonsAdapter(LayoutInflater inflater, List<Serial> sezons, OnClick onClick) {
        this.inflater = inflater;
        this.sezons = sezons;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_sezon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.title.setText(sezons.get(position).getTitle());
        // The listener is set on the whole row, not just on the title view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read when the tap happens instead of using the bound position, so
                // it reflects the row's current place. It may be RecyclerView.NO_POSITION (-1) if
                // the row is being removed.
                onClick.exec(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return sezons.size();
    }

    /**
     * The callback receives an index into the list that was passed to the constructor.
     */
    public interface OnClick {
        void exec(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }
}
