package com.app.test.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.test.R;
import com.app.test.models.AdultVideo;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid cells of AdultFragment: thumbnail, title and length. It shows the list it is handed, not a
 * copy: the fragment appends further pages to that list and only notifies.
 */
public class AdultAdapter extends BaseAdapter {

    private final Context context;
    private List<AdultVideo> videos;

    public AdultAdapter(Context context, List<AdultVideo> videos) {
        this.context = context;
        this.videos = videos;
    }

    /** Shows the given list (the fragment passes the one it already shares). */
    public void updateVideos(List<AdultVideo> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public AdultVideo getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_adult, parent, false);
        AdultVideo video = videos.get(position);
        ((TextView) view.findViewById(R.id.adult_title)).setText(video.getTitle());
        ((TextView) view.findViewById(R.id.adult_length)).setText(video.getLengthMin());
        Glide.with(context)
                .load(video.getPosterUrl())
                .into((ImageView) view.findViewById(R.id.adult_thumb));
        return view;
    }
}
