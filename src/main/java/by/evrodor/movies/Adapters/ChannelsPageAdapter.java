/*
 * Shows each channel's name in a grid cell and launches TVVideoActivity when a cell is tapped. The
 * click handler builds a Channel.Response that holds a copy of the whole channel list and the
 * tapped channel's id. It stores the response as a serializable extra under the key "channels" and
 * starts the activity from the supplied Activity. The player therefore receives every channel, not
 * just the chosen one, and picks the selected channel by its id.
 */
package by.evrodor.movies.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import by.evrodor.movies.R;
import by.evrodor.movies.Video.TVVideoActivity;

import com.example.movieclasses.Classes.Channel;

import java.util.ArrayList;

/**
 * Grid of TV channels; a tap opens the channel player with the whole list and the tapped id.
 */
public class ChannelsPageAdapter extends RecyclerView.Adapter<ChannelsPageAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<Channel> channels;
    private Activity activity;

    public ChannelsPageAdapter(LayoutInflater inflater, ArrayList<Channel> channels, Activity activity) {
        this.inflater = inflater;
        this.channels = channels;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_channel_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The channel is captured as final so the anonymous listener refers to the channel bound
        // to this row. A later rebind replaces the listener.
        final Channel channel = channels.get(position);
        holder.name.setText(channel.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Channel.Response response = new Channel.Response();
                // The response gets a fresh ArrayList copy, so later changes to the adapter's own
                // list do not reach the extra being packed.
                response.channels = new ArrayList<>(channels);
                response.selected_id = channel.getId();
                Intent intent = new Intent(activity, TVVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("channels", response);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }
}
