/*
 * Shows the game list. onCreateView sets up the list and starts loadCatalogue on a single
 * background thread. loadCatalogue downloads and parses the catalogue, then posts the result to
 * the main thread, where showGames replaces the shared games list and refreshes the adapter.
 * Tapping a row runs openDetails, which checks for a local copy and passes the game's fields to
 * GameDetailsActivity as extras. onDestroyView shuts the executor down.
 */
package com.app.test.ui.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.test.GameDetailsActivity;
import com.app.test.R;
import com.app.test.models.Game;
import com.app.test.utils.Logger;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game list: reads the game catalogue (a JSON array of name, url, cover, platform and size)
 * into Game items and opens GameDetailsActivity for the game that is tapped.
 */
public class GamesFragment extends Fragment {

    private static final String TAG = "GamesFragment";
    static final String CATALOGUE_URL = "https://games.example/catalogue.json";

    /**
     * The adapter reads this list, and it is changed only in showGames, which runs on the main
     * thread, so the list is never touched by two threads.
     */
    private final List<Game> games = new ArrayList<>();
    /**
     * The load thread posts results through this handler, because views may only be changed on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executorService;
    private RecyclerView gamesList;
    private ProgressBar progress;
    private TextView message;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        gamesList = view.findViewById(R.id.games_list);
        progress = view.findViewById(R.id.games_progress);
        message = view.findViewById(R.id.games_message);
        gamesList.setLayoutManager(new LinearLayoutManager(getContext()));
        gamesList.setAdapter(new GameAdapter());

        // Each created view gets a fresh executor and starts one load, and onDestroyView shuts
        // that executor down.
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(this::loadCatalogue);
        return view;
    }

    private void loadCatalogue() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CATALOGUE_URL).openConnection();
            // Both limits are 15 s. A stalled server ends in a timeout exception, which the catch
            // below turns into an error message.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 throws, so the catch shows text such as "HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies the body in 8 KB chunks until read returns -1 at the end of the stream;
                // the try-with-resources closes the stream afterwards.
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8. A body that is not a JSON array throws here and lands
            // in the catch.
            JSONArray array = new JSONArray(body.toString("UTF-8"));
            List<Game> loaded = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // name and url are required because getString throws when either is missing, and
                // one bad item fails the whole catalogue. cover defaults to null and platform to
                // "snes".
                Game game = Game.fromJson(item.getString("name"), item.getString("url"),
                        item.optString("cover", null), item.optString("platform", "snes"));
                game.setFileSize(item.optString("size", null));
                loaded.add(game);
            }
            // The list is built fully on this thread and only handed over in the post, so the UI
            // never sees a half-filled list.
            mainHandler.post(() -> showGames(loaded, null));
        } catch (Exception e) {
            Logger.e(TAG, "Catalogue failed: " + e.getMessage(), e);
            // On failure showGames gets an empty list and the message. If the exception has no
            // message, error is null, and the empty-list text is shown instead of the failure
            // text.
            mainHandler.post(() -> showGames(new ArrayList<>(), e.getMessage()));
        }
    }

    private void showGames(List<Game> loaded, String error) {
        // A post can arrive after the view is destroyed; getView is then null, and returning here
        // keeps old views from being changed.
        if (getView() == null) return;
        games.clear();
        games.addAll(loaded);
        gamesList.getAdapter().notifyDataSetChanged();
        progress.setVisibility(View.GONE);
        // The message shows only when the list is empty. With error "HTTP 500" it reads
        // games_load_failed filled with "HTTP 500"; without an error it reads games_empty.
        message.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
        message.setText(error != null ? getString(R.string.games_load_failed, error) : getString(R.string.games_empty));
    }

    private void openDetails(Game game) {
        // Runs before the extras are built, so the local path and downloaded flag read below come
        // after the check of the games/snes folder in the app's files directory.
        game.checkLocalFile(new File(requireContext().getFilesDir(), "games/snes"));
        Intent intent = new Intent(requireContext(), GameDetailsActivity.class);
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_NAME, game.getName());
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_FILENAME, game.getFileName());
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_DOWNLOAD_URL, game.getDownloadUrl());
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_SIZE, game.getFileSize());
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_PLATFORM, game.getPlatform());
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_REGION, game.getRegion());
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_LOCAL_PATH, game.getLocalPath());
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_IS_DOWNLOADED, game.isDownloaded());
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_COVER_URL, game.getCoverUrl());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdownNow interrupts a running load. A post that is already queued still runs, but the
        // getView check in showGames stops it.
        executorService.shutdownNow();
    }

    /**
     * Reads the fragment's games list directly, so positions index into it, and
     * notifyDataSetChanged in showGames must follow each change to it.
     */
    private class GameAdapter extends RecyclerView.Adapter<GameHolder> {
        @NonNull
        @Override
        public GameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GameHolder holder, int position) {
            Game game = games.get(position);
            holder.title.setText(game.getName());
            holder.platform.setText(game.getPlatformDisplayName());
            Glide.with(holder.cover).load(game.getCoverUrl()).placeholder(R.drawable.ic_menu_games)
                    .error(R.drawable.ic_menu_games).into(holder.cover);
            // The listener captures this row's game, and re-binding the holder for another
            // position replaces it.
            holder.itemView.setOnClickListener(v -> openDetails(game));
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }

    private static class GameHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView platform;

        GameHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.game_cover);
            title = view.findViewById(R.id.game_title);
            platform = view.findViewById(R.id.game_platform);
        }
    }
}
