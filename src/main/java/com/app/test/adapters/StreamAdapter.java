/*
 * Shows each stream as a cell with quality, provider, name and a details line. Taps go to an
 * optional listener along with the stream's position. The list is the caller's own, held by
 * reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.app.test.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.test.R;
import com.sysalin.api.models.Stream;

import java.util.List;

/** Grid cells of the streams LinksActivity found; it shows the caller's own list as it changes. */
public class StreamAdapter extends BaseAdapter {

    public interface OnStreamClickListener {
        void onStreamClick(Stream stream, int position);
    }

    private final Context context;
    private final List<Stream> streams;
    private OnStreamClickListener listener;

    public StreamAdapter(Context context, List<Stream> streams) {
        this.context = context;
        this.streams = streams;
    }

    public void setOnStreamClickListener(OnStreamClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return streams.size();
    }

    @Override
    public Stream getItem(int position) {
        return streams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Also called with -1 when no cell is selected.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_stream, parent, false);
        // A missing quality shows as "Auto", and a missing name falls back to the title.
        Stream stream = streams.get(position);
        ((TextView) view.findViewById(R.id.stream_quality)).setText(
                stream.getQuality() != null ? stream.getQuality() : "Auto");
        ((TextView) view.findViewById(R.id.stream_provider)).setText(stream.getProvider());
        ((TextView) view.findViewById(R.id.stream_name)).setText(
                stream.getName() != null ? stream.getName() : stream.getTitle());
        // The details line starts with "Torrent", or else the upper-cased stream type, or else
        // nothing. Size and seeder count follow when present. Example: a torrent of 1.4 GB with 12
        // seeders reads "Torrent · 1.4 GB · 12 seeders".
        StringBuilder info = new StringBuilder(stream.isTorrent() ? "Torrent" :
                stream.getStreamType() != null ? stream.getStreamType().toUpperCase() : "");
        if (stream.getSize() != null) info.append(" · ").append(stream.getSize());
        if (stream.getSeeders() != null) info.append(" · ").append(stream.getSeeders()).append(" seeders");
        ((TextView) view.findViewById(R.id.stream_info)).setText(info);
        // The listener is set on every bind, so the captured stream and position match the row the
        // recycled cell now shows.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onStreamClick(stream, position);
        });
        // The grid keeps D-pad focus; its own key listener clicks the selected cell.
        view.setFocusable(false);
        return view;
    }
}
