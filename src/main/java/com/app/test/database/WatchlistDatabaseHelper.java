/*
 * Keeps the user's viewing state in a local SQLite database opened through SQLiteOpenHelper.
 * watch_progress holds one row per content id with the position and the ids needed to resume, and
 * watchlist holds saved movies keyed by movie id. Both tables are written with insert-or-replace,
 * so saving an existing key overwrites its row instead of failing. Progress reads all go through
 * one private query method that maps cursor rows to WatchProgress objects, newest first.
 */
package com.app.test.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.test.models.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of what the user watched: one watch_progress row per content id, holding the last
 * position and duration and the time it was last watched; and the watchlist, one row per movie id.
 */
public class WatchlistDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "watchlist.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade when it opens an older database
     * file.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_WATCH_PROGRESS = "watch_progress";
    private static final String TABLE_WATCHLIST = "watchlist";
    /**
     * Both statements use IF NOT EXISTS so that onUpgrade can run them again. Each table's first
     * column is its primary key, which the replace-on-conflict writes rely on.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS " + TABLE_WATCH_PROGRESS + " ("
                    + "content_id TEXT PRIMARY KEY, content_type TEXT, title TEXT, poster_path TEXT, "
                    + "season INTEGER, episode INTEGER, position INTEGER, duration INTEGER, "
                    + "anime_id TEXT, pk_id INTEGER, links_url TEXT, last_watched INTEGER)",
            "CREATE TABLE IF NOT EXISTS " + TABLE_WATCHLIST + " ("
                    + "movie_id INTEGER PRIMARY KEY, title TEXT, overview TEXT, poster_path TEXT, "
                    + "backdrop_path TEXT, release_date TEXT, vote_average REAL, vote_count INTEGER, "
                    + "adult INTEGER, popularity REAL, added_at INTEGER)"
    };

    /** One row of watch_progress. */
    public static class WatchProgress {
        public String contentId;
        public String contentType;
        public String title;
        public String posterPath;
        public int season;
        public int episode;
        public long position;
        public long duration;
        public String animeId;
        /**
         * Boxed so that a NULL pk_id is read back as null instead of 0.
         */
        public Integer pkId;
        public String linksUrl;
        public long lastWatched;
    }

    public WatchlistDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each statement of CREATE_TABLES in order; on first open the database is empty, so
        // both tables are made.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table as it is. This path therefore creates
     * missing tables but changes no columns of existing ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables added in a later version are created here; existing rows stay.
        onCreate(db);
    }

    /** Inserts or replaces the row of contentId and stamps it as watched now. */
    public void saveWatchProgress(String contentId, String contentType, String title, String posterPath,
                                  int season, int episode, long position, long duration,
                                  String animeId, Integer pkId, String linksUrl) {
        // content_id is the primary key, so CONFLICT_REPLACE deletes any old row with the same id
        // and inserts this one. Each content id thus keeps one row holding the latest values.
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("content_type", contentType);
        values.put("title", title);
        values.put("poster_path", posterPath);
        values.put("season", season);
        values.put("episode", episode);
        values.put("position", position);
        values.put("duration", duration);
        values.put("anime_id", animeId);
        values.put("pk_id", pkId);
        values.put("links_url", linksUrl);
        // Stamped here rather than passed in, so the newest-first order in query follows the save
        // time.
        values.put("last_watched", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE_WATCH_PROGRESS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isInWatchlist(int movieId) {
        // Counts matching rows; movie_id is the primary key, so the count is 0 or 1.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_WATCHLIST, "movie_id = ?",
                new String[]{String.valueOf(movieId)}) > 0;
    }

    /** Adds the movie, or refreshes its row if it is listed already; false if the write failed. */
    public boolean addToWatchlist(Movie movie) {
        ContentValues values = new ContentValues();
        // movie_id is the primary key, so re-adding a listed movie replaces its row and resets
        // added_at to now.
        values.put("movie_id", movie.getId());
        values.put("title", movie.getTitle());
        values.put("overview", movie.getOverview());
        values.put("poster_path", movie.getPosterPath());
        values.put("backdrop_path", movie.getBackdropPath());
        values.put("release_date", movie.getReleaseDate());
        values.put("vote_average", movie.getVoteAverage());
        values.put("vote_count", movie.getVoteCount());
        values.put("adult", movie.isAdult() ? 1 : 0);
        values.put("popularity", movie.getPopularity());
        values.put("added_at", System.currentTimeMillis());
        // insertWithOnConflict returns the new rowid, or -1 on error, which becomes false.
        return getWritableDatabase().insertWithOnConflict(TABLE_WATCHLIST, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** False if the movie was not listed. */
    public boolean removeFromWatchlist(int movieId) {
        // delete returns the number of rows removed, which is 0 when the id is absent.
        return getWritableDatabase().delete(TABLE_WATCHLIST, "movie_id = ?",
                new String[]{String.valueOf(movieId)}) > 0;
    }

    /** The saved row of contentId, or null. */
    public WatchProgress getWatchProgress(String contentId) {
        // content_id is the key, so the limit of "1" only restates that there is at most one row.
        List<WatchProgress> rows = query("content_id = ?", new String[]{contentId}, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Rows of one content type, most recently watched first. */
    public List<WatchProgress> getWatchHistory(String contentType, int limit) {
        // The limit is passed as text for the SQL LIMIT clause. With no rows of that type, the
        // result is an empty list, not null.
        return query("content_type = ?", new String[]{contentType}, String.valueOf(limit));
    }

    /**
     * Runs a selection on watch_progress ordered newest first and maps each row into a
     * WatchProgress. The try-with-resources closes the cursor even if a column lookup throws.
     */
    private List<WatchProgress> query(String selection, String[] args, String limit) {
        List<WatchProgress> rows = new ArrayList<>();
        // A replaced row gets a new rowid, so rowid breaks ties between saves in the same millisecond.
        try (Cursor c = getReadableDatabase().query(TABLE_WATCH_PROGRESS, null, selection, args,
                null, null, "last_watched DESC, rowid DESC", limit)) {
            while (c.moveToNext()) {
                WatchProgress p = new WatchProgress();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // instead of returning -1.
                p.contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
                p.contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
                p.title = c.getString(c.getColumnIndexOrThrow("title"));
                p.posterPath = c.getString(c.getColumnIndexOrThrow("poster_path"));
                p.season = c.getInt(c.getColumnIndexOrThrow("season"));
                p.episode = c.getInt(c.getColumnIndexOrThrow("episode"));
                p.position = c.getLong(c.getColumnIndexOrThrow("position"));
                p.duration = c.getLong(c.getColumnIndexOrThrow("duration"));
                p.animeId = c.getString(c.getColumnIndexOrThrow("anime_id"));
                // getInt would turn a NULL pk_id into 0, so isNull is checked first to keep null
                // distinct from a real id of 0.
                int pk = c.getColumnIndexOrThrow("pk_id");
                p.pkId = c.isNull(pk) ? null : c.getInt(pk);
                p.linksUrl = c.getString(c.getColumnIndexOrThrow("links_url"));
                p.lastWatched = c.getLong(c.getColumnIndexOrThrow("last_watched"));
                rows.add(p);
            }
        }
        return rows;
    }
}
