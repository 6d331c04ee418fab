package com.app.test.models;

/** A TV show of a TMDB list. */
public class TvShow {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
