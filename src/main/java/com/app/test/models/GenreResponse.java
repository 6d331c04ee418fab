package com.app.test.models;

import java.util.List;

/** TMDB's genre list (genre/movie/list, genre/tv/list). */
public class GenreResponse {
    private List<Genre> genres;

    public List<Genre> getGenres() {
        return genres;
    }
}
