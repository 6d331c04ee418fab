/*
 * Binds watch-progress rows to poster cards in a RecyclerView. Each card shows a title, an episode
 * line for tv and anime rows, an optional percentage bar and the poster. A tapped row goes to an
 * optional listener. The list is held by reference and may be null, which counts as empty;
 * updateHistory swaps it and redraws every card.
 */
package com.app.test.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.test.R;
import com.app.test.database.WatchlistDatabaseHelper.WatchProgress;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One horizontal row of HistoryFragment: a poster card per watched item. The list stays null until
 * updateHistory; with showProgress each card also shows how far the item was watched.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    public interface OnHistoryItemClickListener {
        void onHistoryItemClick(WatchProgress item);
    }

    private final Context context;
    /**
     * Held, not copied. It is null until the first updateHistory when the constructor was given
     * null.
     */
    private List<WatchProgress> history;
    private final boolean showProgress;
    private final OnHistoryItemClickListener listener;

    public HistoryAdapter(Context context, List<WatchProgress> history, boolean showProgress,
                          OnHistoryItemClickListener listener) {
        this.context = context;
        this.history = history;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    public void updateHistory(List<WatchProgress> history) {
        this.history = history;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        WatchProgress item = history.get(position);
        holder.title.setText(item.title);
        // tv rows show season and episode, anime rows only the episode, and any other type hides
        // the line.
        String info = "tv".equals(item.contentType) ? context.getString(R.string.history_episode_tv, item.season, item.episode)
                : "anime".equals(item.contentType) ? context.getString(R.string.history_episode_anime, item.episode) : null;
        holder.info.setText(info);
        holder.info.setVisibility(info != null ? View.VISIBLE : View.GONE);
        // A duration of 0 hides the bar and avoids dividing by zero. Example: position 1500 of
        // duration 6000 gives 1500*100/6000 = 25.
        boolean progress = showProgress && item.duration > 0;
        holder.progress.setVisibility(progress ? View.VISIBLE : View.GONE);
        if (progress) holder.progress.setProgress((int) (item.position * 100 / item.duration));
        // Loading into the view replaces any earlier load still pending for a recycled card.
        Glide.with(holder.poster).load(item.posterPath).into(holder.poster);
        // The listener is checked when the tap happens, so with a null listener taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onHistoryItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return history != null ? history.size() : 0;
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView title;
        final TextView info;
        final ProgressBar progress;

        HistoryViewHolder(View view) {
            super(view);
            poster = view.findViewById(R.id.history_poster);
            title = view.findViewById(R.id.history_title);
            info = view.findViewById(R.id.history_info);
            progress = view.findViewById(R.id.history_progress);
        }
    }
}
