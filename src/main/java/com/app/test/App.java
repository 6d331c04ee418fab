/*
 * Application subclass that sets up process-wide state at startup: it stores itself in a static
 * field for getInstance, creates a single background thread, forces dark mode, seeds the default
 * player preference, and queues a version check on that thread. The check fetches a JSON document
 * and compares its version with the installed version code and with the last version whose
 * changelog was shown. It puts the result into one of two volatile fields. Other code polls
 * getPendingUpdate and getPendingChangelog and calls the matching clear method after handling a
 * result. Both stay null until the background check has finished.
 */
package com.app.test;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.app.test.models.VersionInfo;
import com.app.test.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class App extends Application {

    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_HONEYGAIN_ENABLED = "honeygain_enabled";
    private static final String KEY_LAST_VERSION = "last_seen_version";
    private static final String KEY_DEFAULT_PLAYER = "default_player";

    private static final String VERSION_URL = "https://updates.example/v/version.json";

    /**
     * Set in onCreate, so getInstance returns null if it is called before the Application has been
     * created.
     */
    private static App instance;
    /**
     * Single-threaded, so queued tasks run one at a time in submission order; in this class only
     * the changelog check is submitted to it.
     */
    private ExecutorService executorService;

    /**
     * Written on the executor thread and read from other threads through the getters, hence
     * volatile. Null means nothing to show; one check sets at most one of the two.
     */
    private volatile VersionInfo pendingChangelog = null;
    private volatile VersionInfo pendingUpdate = null;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must exist before checkForChangelog runs, because that method submits its work to this
        // executor.
        executorService = Executors.newSingleThreadExecutor();

        configureNightMode();
        checkforplayer();

        checkForChangelog();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // shutdown stops new submissions but lets a check that is already running finish.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }


    /**
     * Applies dark mode to the whole process regardless of the system setting; running it from
     * Application.onCreate means activities start with it already in effect.
     */
    private void configureNightMode() {

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * Reads the default player, treating a missing key as "always_ask". When the result is
     * "always_ask" it writes that value back, so a missing key ends up stored explicitly; any
     * other stored choice is left untouched.
     */
    public void checkforplayer() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String savedPlayer = settings.getString(KEY_DEFAULT_PLAYER, "always_ask");

        if (savedPlayer == null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_DEFAULT_PLAYER, "always_ask").apply();

        } else if(savedPlayer.equals("always_ask")){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_DEFAULT_PLAYER, "always_ask").apply();
        }
    }
    /**
     * Enables Honeygain by saving the preference to SharedPreferences.
     */
    public void enableHoneygain() {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putBoolean(KEY_HONEYGAIN_ENABLED, true)
                .apply();
    }

    /**
     * Disables Honeygain by saving the preference to SharedPreferences.
     */
    public void disableHoneygain() {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putBoolean(KEY_HONEYGAIN_ENABLED, false)
                .apply();
    }

    /**
     * Checks the shared preference to see if Honeygain is enabled.
     * Defaults to false if the preference is not set.
     * @return True if Honeygain should be running, false otherwise.
     */
    public boolean isHoneygainEnabled() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getBoolean(KEY_HONEYGAIN_ENABLED, false);
    }


    /**
     * Queues a one-shot GET on the executor and returns at once. A connection error, non-200
     * status, malformed JSON or a missing "Version" or "Changelog" is logged and leaves both
     * pending fields unchanged.
     */
    private void checkForChangelog() {
        Logger.d("App", "Starting changelog check...");
        // Execute the network call on a background thread
        executorService.execute(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(VERSION_URL);
                Logger.d("App", "Connecting to: " + VERSION_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Both limits are 10 seconds, so a stalled server holds the single executor thread
                // for roughly that long per phase.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                // getResponseCode sends the request itself, so no explicit connect call is needed.
                int responseCode = connection.getResponseCode();
                Logger.d("App", "Response code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators, which does not affect JSON parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    String jsonResponse = response.toString();
                    Logger.d("App", "JSON Response: " + jsonResponse);

                    JSONObject json = new JSONObject(jsonResponse);
                    int newVersion = json.getInt("Version");
                    String changelog = json.getString("Changelog");
                    // UpdateURL is optional and becomes null when absent, while Version and
                    // Changelog throw if missing and abort the whole check.
                    String updateUrl = json.optString("UpdateURL", null);

                    Logger.d("App", "Parsed - Version: " + newVersion + ", UpdateURL: " + updateUrl);

                    VersionInfo versionInfo = new VersionInfo(newVersion, changelog, updateUrl);
                    int currentVersion = getCurrentAppVersion();
                    Logger.d("App", "Current app version: " + currentVersion + ", Server version: " + newVersion);

                    // Check for new version first, then changelog
                    if (newVersion > currentVersion) {
                        // A new version is available, prioritize the update
                        pendingUpdate = versionInfo;
                        Logger.d("App", "Update available! Storing pending update.");
                    } else {
                        // No new version, check for a new changelog
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        // A missing key reads as 0, so on a fresh install any positive server
                        // version shows the changelog once. Example: installed 502, server 502,
                        // stored 501: the changelog is queued and 502 is stored, so the next
                        // launch logs no change. The update branch stores nothing, so after
                        // upgrading to that server version its changelog still appears once.
                        int lastSeenVersion = settings.getInt(KEY_LAST_VERSION, 0);

                        if (newVersion > lastSeenVersion) {
                            pendingChangelog = versionInfo;
                            Logger.d("App", "New changelog detected! Storing pending changelog.");
                            // Update the last seen version to prevent showing the changelog again
                            settings.edit().putInt(KEY_LAST_VERSION, newVersion).apply();
                        } else {
                            Logger.d("App", "No new version or changelog.");
                        }
                    }

                } else {
                    Logger.e("App", "Failed to fetch changelog. Response code: " + responseCode);
                }
            } catch (Exception e) {
                Logger.e("App", "Error checking changelog: " + e.getMessage(), e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }

    /**
     * Returns 0 when the package lookup fails, which makes any positive server version count as an
     * available update.
     */
    private int getCurrentAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("App", "Failed to get app version", e);
            return 0;
        }
    }

    public VersionInfo getPendingChangelog() {
        return pendingChangelog;
    }

    public VersionInfo getPendingUpdate() {
        return pendingUpdate;
    }

    /**
     * Callers clear a value after showing it; it cannot be set again until the process restarts,
     * because the check is started only from onCreate.
     */
    public void clearPendingChangelog() {
        pendingChangelog = null;
    }

    public void clearPendingUpdate() {
        pendingUpdate = null;
    }
}
