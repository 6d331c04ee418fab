package com.app.test.models;

import java.io.Serializable;

/**
 * A TMDB genre. Serializable because the filter dialogs receive the list in their arguments; its
 * toString is the name the genre spinner shows.
 */
public class Genre implements Serializable {
    private int id;
    private String name;

    public Genre(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
