/*
 * Fills movie-style grid cells with TV shows from its own copy of the list. Every
 * notifyDataSetChanged, including those from updateTvShows and addTvShows, first rereads the whole
 * tv watch history. Cells therefore scan a cached list instead of querying the database per cell.
 * getView takes the first history row whose content id starts with the show's prefix and draws its
 * watched percentage.
 */
package com.app.test.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.test.R;
import com.app.test.database.WatchlistDatabaseHelper;
import com.app.test.models.TvShow;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid cells of TvShowsFragment, drawn like the movie cells: poster, name, rating and, for a show
 * with a watched episode, a bar of how much of the last one watched was seen. It keeps its own
 * copy of the shows.
 */
public class TvShowAdapter extends BaseAdapter {

    private final Context context;
    private final List<TvShow> tvShows;
    private final WatchlistDatabaseHelper db;
    /**
     * Refreshed only in notifyDataSetChanged. It starts empty, so cells drawn before any notify
     * show no bars.
     */
    private List<WatchlistDatabaseHelper.WatchProgress> watched = new ArrayList<>();

    public TvShowAdapter(Context context, List<TvShow> tvShows) {
        this.context = context;
        this.tvShows = new ArrayList<>(tvShows);
        this.db = new WatchlistDatabaseHelper(context);
    }

    public void updateTvShows(List<TvShow> newTvShows) {
        tvShows.clear();
        // Delegating to addTvShows makes the clear and the refill produce a single notify.
        addTvShows(newTvShows);
    }

    public void addTvShows(List<TvShow> moreTvShows) {
        tvShows.addAll(moreTvShows);
        notifyDataSetChanged();
    }

    /** Also rereads the watched episodes, most recent first, for the progress bars. */
    @Override
    public void notifyDataSetChanged() {
        // Integer.MAX_VALUE as the limit reads every tv row.
        watched = db.getWatchHistory("tv", Integer.MAX_VALUE);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tvShows.size();
    }

    @Override
    public TvShow getItem(int position) {
        return tvShows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The show id, not the position, serves as the item id.
        return tvShows.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_movie, parent, false);
        TvShow show = tvShows.get(position);
        TextView name = cell.findViewById(R.id.movie_title);
        name.setText(show.getName());
        TextView rating = cell.findViewById(R.id.movie_rating);
        rating.setText(String.format(Locale.getDefault(), "%.1f", show.getVoteAverage()));
        ImageView poster = cell.findViewById(R.id.movie_poster);
        Glide.with(context).load(show.getFullPosterPath())
                .placeholder(R.drawable.ic_movie_placeholder).error(R.drawable.ic_movie_placeholder)
                .into(poster);

        // The player saves an episode under "tv_<id>_s<season>_e<episode>" (see LinksActivity).
        WatchlistDatabaseHelper.WatchProgress last = null;
        // The history is most recent first, so the first match is the latest episode watched. The
        // trailing underscore in the prefix keeps show 12 from matching rows of show 123.
        for (WatchlistDatabaseHelper.WatchProgress row : watched) {
            if (last == null && row.contentId.startsWith("tv_" + show.getId() + "_")) last = row;
        }
        ProgressBar bar = cell.findViewById(R.id.movie_progress);
        // Example: position 45 of duration 90 gives 45*100/90 = 50. A duration of 0 hides the bar
        // and skips the division.
        bar.setVisibility(last != null && last.duration > 0 ? View.VISIBLE : View.GONE);
        if (last != null && last.duration > 0) {
            bar.setProgress((int) (last.position * 100 / last.duration));
        }
        return cell;
    }
}
