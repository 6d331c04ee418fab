package com.app.test.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.test.R;
import com.app.test.models.LiveTvChannel;
import com.bumptech.glide.Glide;

import java.util.List;

/** Grid cells of LiveTvFragment's channels: logo and name; a tap hands the channel to the listener. */
public class LiveTvAdapter extends ArrayAdapter<LiveTvChannel> {

    public interface OnChannelClickListener {
        void onChannelClick(LiveTvChannel channel, int position);
    }

    private OnChannelClickListener listener;

    public LiveTvAdapter(Context context, List<LiveTvChannel> channels) {
        super(context, R.layout.item_live_tv_channel, channels);
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        this.listener = listener;
    }

    /** Shows a copy of the list, so the caller may go on changing its own. */
    public void updateChannels(List<LiveTvChannel> channels) {
        setNotifyOnChange(false);
        clear();
        addAll(channels);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_live_tv_channel, parent, false);
        LiveTvChannel channel = getItem(position);
        ((TextView) view.findViewById(R.id.channel_name)).setText(channel.getChannelName());
        ImageView logo = view.findViewById(R.id.channel_logo);
        Glide.with(getContext()).load(channel.getLogoUrl()).into(logo);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onChannelClick(channel, position);
        });
        // The grid keeps D-pad focus; its own key listener clicks the selected cell.
        view.setFocusable(false);
        return view;
    }
}
