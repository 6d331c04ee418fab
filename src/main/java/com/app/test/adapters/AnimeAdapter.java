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
import com.app.test.models.Anime;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of AnimeFragment: poster, name, type and episode count and, when an episode of the
 * anime was last played with a saved position, a bar of how much of it was watched. It keeps its
 * own copy of the list.
 */
public class AnimeAdapter extends BaseAdapter {

    private final Context context;
    private final List<Anime> animes;
    private final WatchlistDatabaseHelper db;

    public AnimeAdapter(Context context, List<Anime> animes) {
        this.context = context;
        this.animes = new ArrayList<>(animes);
        this.db = new WatchlistDatabaseHelper(context);
    }

    /** Replaces the anime shown. */
    public void updateAnimes(List<Anime> newAnimes) {
        animes.clear();
        animes.addAll(newAnimes);
        notifyDataSetChanged();
    }

    /** Appends a further page. */
    public void addAnimes(List<Anime> moreAnimes) {
        animes.addAll(moreAnimes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return animes.size();
    }

    @Override
    public Anime getItem(int position) {
        return animes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_anime, parent, false);
        Anime anime = animes.get(position);
        ((TextView) view.findViewById(R.id.anime_title)).setText(anime.getDisplayTitle());
        String info = anime.getType() != null ? anime.getType() : "";
        if (anime.getEpisodes() != null && anime.getEpisodes().getTotalEpisodes() > 0) {
            info += (info.isEmpty() ? "" : " · ") + anime.getEpisodes().getTotalEpisodes() + " EP";
        }
        ((TextView) view.findViewById(R.id.anime_info)).setText(info);
        Glide.with(context)
                .load(anime.getPosterUrl())
                .into((ImageView) view.findViewById(R.id.anime_poster));

        // LinksActivity saves each episode with the anime's id; the latest one is shown.
        WatchlistDatabaseHelper.WatchProgress progress = null;
        for (WatchlistDatabaseHelper.WatchProgress row : db.getWatchHistory("anime", 200)) {
            if (anime.getId() != null && anime.getId().equals(row.animeId)) {
                progress = row;
                break;
            }
        }
        ProgressBar bar = view.findViewById(R.id.anime_progress);
        boolean started = progress != null && progress.duration > 0;
        bar.setVisibility(started ? View.VISIBLE : View.GONE);
        if (started) {
            bar.setProgress((int) (progress.position * 100 / progress.duration));
        }
        return view;
    }
}
