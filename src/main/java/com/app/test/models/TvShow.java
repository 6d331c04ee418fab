package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A TV show of a TMDB list (tv/popular, discover/tv, search/tv), or its details (tv/{id}), which
 * add the backdrop, vote count, genres and seasons.
 */
public class TvShow {
    private int id;
    private String name;
    private String overview;
    @SerializedName("poster_path")
    private String posterPath;
    @SerializedName("backdrop_path")
    private String backdropPath;
    @SerializedName("first_air_date")
    private String firstAirDate;
    @SerializedName("vote_average")
    private double voteAverage;
    @SerializedName("vote_count")
    private int voteCount;
    private List<Genre> genres;
    private List<Season> seasons;

    /** A season of tv/{id}, or the season of tv/{id}/season/{n} with its episodes. */
    public static class Season {
        @SerializedName("season_number")
        private int seasonNumber;
        private String name;
        private List<Episode> episodes;

        public int getSeasonNumber() {
            return seasonNumber;
        }

        public List<Episode> getEpisodes() {
            return episodes;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** An episode of a season; toString is what the episode picker shows. */
    public static class Episode {
        @SerializedName("episode_number")
        private int episodeNumber;
        private String name;

        public int getEpisodeNumber() {
            return episodeNumber;
        }

        @Override
        public String toString() {
            return episodeNumber + ". " + name;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOverview() {
        return overview;
    }

    public String getFullPosterPath() {
        return Movie.imageUrl("w500", posterPath);
    }

    public String getFullBackdropPath() {
        return Movie.imageUrl("w1280", backdropPath);
    }

    /** The year of the first air date, or 0 when unknown. */
    public int getFirstAirYear() {
        try {
            return Integer.parseInt(firstAirDate.substring(0, 4));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public double getVoteAverage() {
        return voteAverage;
    }

    public int getVoteCount() {
        return voteCount;
    }

    /** The genre names joined by ", "; empty when there are none. */
    public String getGenresString() {
        StringBuilder names = new StringBuilder();
        for (Genre genre : genres != null ? genres : new ArrayList<Genre>()) {
            names.append(names.length() > 0 ? ", " : "").append(genre.getName());
        }
        return names.toString();
    }

    public List<Season> getSeasons() {
        return seasons != null ? seasons : new ArrayList<>();
    }

    public String getFormattedRating() {
        return String.format(Locale.getDefault(), "%.1f/10", voteAverage);
    }
}
