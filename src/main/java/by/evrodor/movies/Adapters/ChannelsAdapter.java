/*
 * Binds a list of Channel objects to one TextView per row and forwards taps to a caller-supplied
 * callback as a position index. The adapter keeps a reference to the list it was given, so after
 * changing that list the caller must call the RecyclerView notify methods.
 */
package by.evrodor.movies.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.R;

import com.example.movieclasses.Classes.Channel;

import java.util.List;

/**
 * Horizontal strip of channel names; a tap reports the channel's position.
 */
public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<Channel> channels;
    private OnClick onClick;

    public ChannelsAdapter(LayoutInflater inflater, List<Channel> channels, OnClick onClick) {
        this.inflater = inflater;
        this.channels = channels;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated layout root is cast directly to TextView, so channel_strip_item must have a
        // TextView as its root view.
        return new ViewHolder((TextView) inflater.inflate(R.layout.channel_strip_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.name.setText(channels.get(position).getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read with getAdapterPosition when the tap happens, not taken
                // from the bound position, so it follows the row after moves. It can be
                // NO_POSITION (-1) while a layout is pending.
                onClick.exec(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    public interface OnClick {
        void exec(int position);
    }
}
