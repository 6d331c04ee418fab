/*
 * Feeds a grid of movie cells from its own copy of the list; updateMovies replaces it, addMovies
 * extends it, and both redraw. For each cell it formats the vote average to one decimal and loads
 * the poster, with a placeholder while loading and on failure. It also looks up the movie's saved
 * position in the local database to draw a percentage bar.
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
import com.app.test.models.Movie;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid cells of MoviesFragment: poster, title, rating and, for a movie the player saved a
 * position of, a bar of how much was watched. It keeps its own copy of the movies.
 */
public class MovieAdapter extends BaseAdapter {

    private final Context context;
    private final List<Movie> movies;
    private final WatchlistDatabaseHelper db;

    public MovieAdapter(Context context, List<Movie> movies) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not reach the grid until an
        // update call.
        this.movies = new ArrayList<>(movies);
        this.db = new WatchlistDatabaseHelper(context);
    }

    /** Replaces the movies shown. */
    public void updateMovies(List<Movie> newMovies) {
        movies.clear();
        movies.addAll(newMovies);
        notifyDataSetChanged();
    }

    /** Appends a further page. */
    public void addMovies(List<Movie> moreMovies) {
        movies.addAll(moreMovies);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public Movie getItem(int position) {
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The movie id, not the position, serves as the item id.
        return movies.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_movie, parent, false);
        Movie movie = movies.get(position);
        ((TextView) view.findViewById(R.id.movie_title)).setText(movie.getTitle());
        ((TextView) view.findViewById(R.id.movie_rating)).setText(
                String.format(Locale.getDefault(), "%.1f", movie.getVoteAverage()));
        Glide.with(context)
                .load(movie.getFullPosterPath())
                .placeholder(R.drawable.ic_movie_placeholder)
                .error(R.drawable.ic_movie_placeholder)
                .into((ImageView) view.findViewById(R.id.movie_poster));

        // The player saves movies under "movie_<id>" (see LinksActivity).
        WatchlistDatabaseHelper.WatchProgress progress = db.getWatchProgress("movie_" + movie.getId());
        // One database lookup happens per bound cell. The bar is hidden when nothing is saved or
        // the duration is 0. Example: position 30 of 120 gives 30*100/120 = 25.
        ProgressBar bar = view.findViewById(R.id.movie_progress);
        boolean started = progress != null && progress.duration > 0;
        bar.setVisibility(started ? View.VISIBLE : View.GONE);
        if (started) {
            bar.setProgress((int) (progress.position * 100 / progress.duration));
        }
        return view;
    }
}
