package com.app.test.realdebrid;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson model of rest/1.0/user. premium holds the seconds of premium left and expiration an ISO
 * date in UTC.
 */
public class RealDebridUserInfo {
    @SerializedName("username")
    private String username;

    @SerializedName("email")
    private String email;

    @SerializedName("type")
    private String type;

    @SerializedName("points")
    private int points;

    @SerializedName("premium")
    private long premium;

    @SerializedName("expiration")
    private String expiration;

    public String getUsername() { return username; }
    public String getEmail() { return email; }
    public String getType() { return type; }
    public int getPoints() { return points; }
    public boolean isPremium() { return premium > 0; }

    /**
     * The expiration in seconds since the epoch, or null when the reply has none or it does not
     * read as a date.
     */
    public Long getExpirationTimestamp() {
        if (expiration == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(expiration).getTime() / 1000L;
        } catch (ParseException e) {
            return null;
        }
    }
}
