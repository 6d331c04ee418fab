package com.app.test.models;

/** One release of a movie in one country; its certification may be empty. */
public class ReleaseDateInfo {
    private String certification;

    public String getCertification() {
        return certification;
    }
}
