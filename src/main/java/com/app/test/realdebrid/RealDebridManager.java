/*
 * Runs the device authorization flow, keeps the resulting credentials in private
 * SharedPreferences, and turns a torrent hash into a direct download URL. startDeviceAuth fetches
 * a device code. pollDeviceCredentials does one poll per call, and on success it exchanges the
 * client credentials for tokens that saveCredentials stores. Every API call is asynchronous
 * through enqueue, and results reach the caller only through the nested callback interfaces. The
 * stored access token is the shared state: isLoggedIn, getUserInfo and unrestrictTorrent read it,
 * refreshAccessToken replaces it, and logout erases it.
 */
package com.app.test.realdebrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.app.test.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RealDebridManager {
    private static final String TAG = "RealDebridManager";
    private static final String PREFS_NAME = "real_debrid_prefs";
    /**
     * All keys live in the one private file named by PREFS_NAME, so logout removes them all
     * together.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_CLIENT_SECRET = "client_secret";
    /**
     * Stores the absolute expiry in epoch milliseconds; saveCredentials writes it and
     * needsTokenRefresh reads it.
     */
    private static final String KEY_TOKEN_EXPIRY = "token_expiry";
    /**
     * Sent as client_id only for the device-code and credentials requests. Refresh uses the client
     * id saved from the credentials reply instead.
     */
    private static final String RD_CLIENT_ID = "YOUR_RD_CLIENT_ID";

    /**
     * Comes from RealDebridApiClient's static field, so every manager instance shares the same
     * Retrofit service and HTTP client.
     */
    private final RealDebridApiService apiService;
    private final SharedPreferences prefs;

    /**
     * Receives the device-code reply from startDeviceAuth, or an error message built from the HTTP
     * status or the network exception text.
     */
    public interface AuthCallback {
        void onSuccess(RealDebridAuthResponse authResponse);
        void onError(String error);
    }

    /**
     * Shared by polling, the token exchange and refresh; onPending is reported only by
     * pollDeviceCredentials, when the server answers 403.
     */
    public interface TokenCallback {
        void onSuccess(RealDebridTokenResponse tokenResponse);
        void onError(String error);
        void onPending();
    }

    /**
     * Used by unrestrictTorrent and the private steps it chains; onSuccess carries the download
     * field of the unrestrict reply.
     */
    public interface UnrestrictCallback {
        void onSuccess(String downloadUrl);
        void onError(String error);
    }

    public interface UserInfoCallback {
        void onSuccess(RealDebridUserInfo userInfo);
        void onError(String error);
    }

    /**
     * The context is used only to open the preferences file, so all managers built on the same app
     * see the same stored tokens.
     */
    public RealDebridManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.apiService = RealDebridApiClient.getApiService();
    }

    /**
     * Requests a device code with new_credentials set to yes. A successful reply with a body goes
     * to onSuccess, any other HTTP status goes to onError with the code, and a transport failure
     * goes to onError with the exception message.
     */
    public void startDeviceAuth(AuthCallback callback) {
        apiService.getDeviceCode(RD_CLIENT_ID, "yes").enqueue(new Callback<RealDebridAuthResponse>() {
            @Override
            public void onResponse(Call<RealDebridAuthResponse> call, Response<RealDebridAuthResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    // Reached by any non-2xx status and also by a 2xx reply with no body; only the
                    // numeric code goes into the message.
                    callback.onError("Failed to get device code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<RealDebridAuthResponse> call, Throwable t) {
                callback.onError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Performs a single poll. A success carrying both a client id and a secret continues straight
     * into the token exchange, so onSuccess fires only after saveCredentials has run. A 403 yields
     * onPending. Any other status or a network failure yields onError.
     */
    public void pollDeviceCredentials(String deviceCode, TokenCallback callback) {
        Logger.d(TAG, "pollDeviceCredentials() called with device code");

        apiService.getDeviceCredentials(RD_CLIENT_ID, deviceCode).enqueue(new Callback<RealDebridTokenResponse>() {
            @Override
            public void onResponse(Call<RealDebridTokenResponse> call, Response<RealDebridTokenResponse> response) {
                Logger.d(TAG, "pollDeviceCredentials() response code: " + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    RealDebridTokenResponse deviceCreds = response.body();
                    Logger.d(TAG, "Response successful! Got client credentials");

                    // Check if we got client credentials
                    String clientId = deviceCreds.getClientId();
                    String clientSecret = deviceCreds.getClientSecret();

                    // A success body without an id or a secret cannot be exchanged, so it is
                    // reported as an error rather than as pending.
                    if (clientId != null && clientSecret != null) {
                        Logger.d(TAG, "Exchanging credentials for access token");
                        // The same device code is passed on, because the exchange sends it again
                        // as the code field.
                        exchangeForAccessToken(clientId, clientSecret, deviceCode, callback);
                    } else {
                        Logger.e(TAG, "Missing client credentials in response");
                        callback.onError("Invalid credentials received");
                    }

                } else if (response.code() == 403) {
                    // User hasn't authorized yet
                    Logger.d(TAG, "User hasn't authorized yet (403), continuing to poll");
                    callback.onPending();
                } else {
                    Logger.e(TAG, "Failed to get credentials: " + response.code());
                    callback.onError("Failed to get credentials: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<RealDebridTokenResponse> call, Throwable t) {
                callback.onError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Posts the client id, the secret and the device code, sent in the code field, with the device
     * grant type to the token endpoint that refreshAccessToken also uses.
     */
    private void exchangeForAccessToken(String clientId, String clientSecret,
                                        String deviceCode, TokenCallback callback) {
        Logger.d(TAG, "exchangeForAccessToken() called");
        Logger.d(TAG, "Client ID: " + clientId);
        Logger.d(TAG, "Device Code: " + (deviceCode != null ? "Present" : "NULL"));

        apiService.refreshToken(
                clientId,
                clientSecret,
                deviceCode,
                "http://oauth.net/grant_type/device/1.0"
        ).enqueue(new Callback<RealDebridTokenResponse>() {
            @Override
            public void onResponse(Call<RealDebridTokenResponse> call, Response<RealDebridTokenResponse> response) {
                Logger.d(TAG, "exchangeForAccessToken() response code: " + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    Logger.d(TAG, "Successfully got access token!");
                    RealDebridTokenResponse tokenResponse = response.body();
                    // The token reply carries no client id or secret; refresh needs these.
                    prefs.edit().putString(KEY_CLIENT_ID, clientId).putString(KEY_CLIENT_SECRET, clientSecret).apply();
                    // apply updates the in-memory preferences at once, so the fallback reads
                    // inside saveCredentials already see the id and secret written just above,
                    // even when the token reply lacks them.
                    saveCredentials(tokenResponse);
                    callback.onSuccess(tokenResponse);
                } else {
                    Logger.e(TAG, "Failed to get access token: " + response.code());
                    // The error body is read only for the log; if reading it throws, that is
                    // logged too, and the callback still gets onError with the status code.
                    try {
                        if (response.errorBody() != null) {
                            String errorBody = response.errorBody().string();
                            Logger.e(TAG, "Error body: " + errorBody);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Error reading error body", e);
                    }
                    callback.onError("Failed to get access token: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<RealDebridTokenResponse> call, Throwable t) {
                Logger.e(TAG, "Network error getting access token: " + t.getMessage());
                callback.onError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Needs all three values, client id, secret and refresh token, from storage; if any one is
     * missing it reports onError without sending a request. The stored refresh token goes in the
     * code field with the same device grant type as the first exchange.
     */
    public void refreshAccessToken(TokenCallback callback) {
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        String clientSecret = prefs.getString(KEY_CLIENT_SECRET, null);
        String refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null);

        if (clientId == null || clientSecret == null || refreshToken == null) {
            callback.onError("No credentials found");
            return;
        }

        apiService.refreshToken(
                clientId,
                clientSecret,
                refreshToken,
                "http://oauth.net/grant_type/device/1.0"
        ).enqueue(new Callback<RealDebridTokenResponse>() {
            @Override
            public void onResponse(Call<RealDebridTokenResponse> call, Response<RealDebridTokenResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    RealDebridTokenResponse tokenResponse = response.body();
                    saveCredentials(tokenResponse);
                    callback.onSuccess(tokenResponse);
                } else if (response.code() >= 500) {
                    callback.onError("Server error: " + response.code());
                } else {
                    // A refusal clears every stored value, so isLoggedIn turns false. A server
                    // error or a network failure leaves the stored credentials untouched.
                    Logger.e(TAG, "Token refresh failed: " + response.code());
                    // Clearing comes before onError, so a callback that checks isLoggedIn already
                    // sees false.
                    logout();
                    callback.onError("Token refresh failed, please login again");
                }
            }

            @Override
            public void onFailure(Call<RealDebridTokenResponse> call, Throwable t) {
                callback.onError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Stores id, secret, both tokens and the absolute expiry in one edit. Without an access token
     * nothing is written and the earlier values remain. A reply without id or secret keeps the
     * stored ones; a null refresh token removes that key, because putString with null acts as
     * remove.
     */
    private void saveCredentials(RealDebridTokenResponse response) {
        Logger.d(TAG, "saveCredentials() called");
        Logger.d(TAG, "Access Token: " + (response.getAccessToken() != null ? "Present (length: " + response.getAccessToken().length() + ")" : "NULL"));
        Logger.d(TAG, "Refresh Token: " + (response.getRefreshToken() != null ? "Present" : "NULL"));
        Logger.d(TAG, "Token Type: " + (response.getTokenType() != null ? response.getTokenType() : "NULL"));

        String accessToken = response.getAccessToken();
        if (accessToken == null) {
            Logger.e(TAG, "No access token in response!");
            return;
        }

        // Multiplying by 1000L forces long arithmetic: expires_in 3600 adds 3,600,000 ms to the
        // current time.
        long expiryTime = System.currentTimeMillis() + (response.getExpiresIn() * 1000L);

        // commit writes synchronously and returns whether the write succeeded; that result is only
        // logged and does not change what the caller's callback receives.
        boolean saved = prefs.edit()
                .putString(KEY_CLIENT_ID, response.getClientId() != null ? response.getClientId() : prefs.getString(KEY_CLIENT_ID, null))
                .putString(KEY_CLIENT_SECRET, response.getClientSecret() != null ? response.getClientSecret() : prefs.getString(KEY_CLIENT_SECRET, null))
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, response.getRefreshToken())
                .putLong(KEY_TOKEN_EXPIRY, expiryTime)
                .commit();

        Logger.d(TAG, "Credentials saved: " + (saved ? "SUCCESS" : "FAILED"));
        Logger.d(TAG, "Token expires in: " + response.getExpiresIn() + " seconds");

        // Verify the token was saved
        String savedToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        Logger.d(TAG, "Verification - Saved access token: " + (savedToken != null ? "Present (length: " + savedToken.length() + ")" : "NULL"));
    }

    /**
     * Checks only that an access token is stored, not whether it has expired; needsTokenRefresh
     * answers the expiry question separately.
     */
    public boolean isLoggedIn() {
        String token = prefs.getString(KEY_ACCESS_TOKEN, null);
        Logger.d(TAG, "isLoggedIn() called - access_token: " + (token != null ? "Present (length: " + token.length() + ")" : "NULL"));
        return token != null;
    }

    /**
     * Returns true once the current time is within one hour of the stored expiry or past it. With
     * no stored expiry the default of 0 puts the threshold in the past, so the result is true.
     * Example: a token saved with expires_in 86400 reports false for about 23 hours and true after
     * that.
     */
    public boolean needsTokenRefresh() {
        long expiry = prefs.getLong(KEY_TOKEN_EXPIRY, 0);
        return System.currentTimeMillis() > (expiry - (60 * 60 * 1000L));
    }

    /**
     * Clears every key in this file, including the client id and secret, so a later
     * refreshAccessToken reports No credentials found without calling the server.
     */
    public void logout() {
        prefs.edit().clear().apply();
    }

    /**
     * Chains four asynchronous steps: add a magnet built from the hash, poll its info until files
     * are listed, select one file or all of them, then read a link and unrestrict it into a direct
     * URL. fileIdx is a position in the torrent's file list, not a file id, and null selects all
     * files. The token is read once here and reused for the whole chain.
     */
    public void unrestrictTorrent(String hash, Integer fileIdx, UnrestrictCallback callback) {
        String token = prefs.getString(KEY_ACCESS_TOKEN, null);
        if (token == null) {
            callback.onError("Not logged in");
            return;
        }

        // Only the btih hash goes into the magnet, with no trackers or name; hash abc123 gives
        // magnet:?xt=urn:btih:abc123.
        String magnetUri = "magnet:?xt=urn:btih:" + hash;

        Logger.d(TAG, "Adding magnet to Real-Debrid: " + magnetUri);

        apiService.addMagnet("Bearer " + token, magnetUri).enqueue(new Callback<RealDebridTorrentAddResponse>() {
            @Override
            public void onResponse(Call<RealDebridTorrentAddResponse> call, Response<RealDebridTorrentAddResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The returned id, not the hash, identifies the torrent in every later info
                    // and selection call.
                    String torrentId = response.body().getId();
                    Logger.d(TAG, "Torrent added with ID: " + torrentId);
                    waitForTorrentReady(token, torrentId, fileIdx, callback, 0);
                } else {
                    // The error body is read for the log only; whether or not reading it succeeds,
                    // the callback gets the same message with the status code.
                    try {
                        String error = response.errorBody() != null ? response.errorBody().string() : "Unknown error";
                        Logger.e(TAG, "Failed to add magnet: " + response.code() + " - " + error);
                        callback.onError("Failed to add magnet: " + response.code());
                    } catch (Exception e) {
                        callback.onError("Failed to add magnet: " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<RealDebridTorrentAddResponse> call, Throwable t) {
                callback.onError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Allows at most 10 info checks, retryCount 0 through 9, each retry posted 2 seconds later on
     * the main looper. A torrent that never lists files therefore waits through 10 delays, about
     * 20 seconds plus request time, before the timeout error.
     */
    private void waitForTorrentReady(String token, String torrentId, Integer fileIdx, UnrestrictCallback callback, int retryCount) {
        if (retryCount >= 10) {
            callback.onError("Timeout waiting for torrent to be ready");
            return;
        }

        Logger.d(TAG, "Checking torrent status (attempt " + (retryCount + 1) + "/10)");

        apiService.getTorrentInfo("Bearer " + token, torrentId).enqueue(new Callback<RealDebridTorrentInfo>() {
            @Override
            public void onResponse(Call<RealDebridTorrentInfo> call, Response<RealDebridTorrentInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    RealDebridTorrentInfo torrentInfo = response.body();
                    String status = torrentInfo.getStatus();

                    Logger.d(TAG, "Torrent status: " + status);

                    // A non-empty file list is the readiness signal and is checked before the
                    // status; once files are present, selection goes ahead whatever the status
                    // string says.
                    if (torrentInfo.getFiles() != null && !torrentInfo.getFiles().isEmpty()) {
                        Logger.d(TAG, "Torrent has " + torrentInfo.getFiles().size() + " files, selecting...");

                        String fileSelection;
                        // fileIdx is turned into the server's file id: fileIdx 2 on files with ids
                        // 1, 2 and 3 selects id 3. A null index, or one at or past the list size,
                        // falls back to all.
                        if (fileIdx != null && fileIdx < torrentInfo.getFiles().size()) {
                            int selectedId = torrentInfo.getFiles().get(fileIdx).getId();
                            fileSelection = String.valueOf(selectedId);
                            Logger.d(TAG, "Selecting file at index " + fileIdx + " with ID " + selectedId);
                        } else {
                            fileSelection = "all";
                            Logger.d(TAG, "Selecting all files");
                        }

                        // Success is judged by the status alone, since the reply is declared as
                        // Void and has no body to read.
                        apiService.selectFiles("Bearer " + token, torrentId, fileSelection).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> selectCall, Response<Void> selectResponse) {
                                if (selectResponse.isSuccessful()) {
                                    Logger.d(TAG, "Files selected successfully");
                                    // Links are read once, one second after selection; if none are
                                    // listed yet, getTorrentDownloadLink reports an error and does
                                    // not poll again.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        getTorrentDownloadLink(token, torrentId, fileIdx, callback);
                                    }, 1000);
                                } else {
                                    try {
                                        String error = selectResponse.errorBody() != null ? selectResponse.errorBody().string() : "Unknown error";
                                        Logger.e(TAG, "Failed to select files: " + selectResponse.code() + " - " + error);
                                        callback.onError("Failed to select files: " + selectResponse.code());
                                    } catch (Exception e) {
                                        callback.onError("Failed to select files: " + selectResponse.code());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> selectCall, Throwable t) {
                                Logger.e(TAG, "Network error selecting files", t);
                                callback.onError("Network error selecting files: " + t.getMessage());
                            }
                        });
                    } else if ("waiting_files_selection".equals(status) || "magnet_conversion".equals(status)) {
                        Logger.d(TAG, "Torrent not ready yet, waiting...");
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            waitForTorrentReady(token, torrentId, fileIdx, callback, retryCount + 1);
                        }, 2000);
                    } else if ("error".equals(status) || "magnet_error".equals(status)) {
                        // These two statuses end the chain at once, without using up the remaining
                        // retries.
                        callback.onError("Torrent error: " + status);
                    } else {
                        Logger.d(TAG, "Unknown status, retrying...");
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            waitForTorrentReady(token, torrentId, fileIdx, callback, retryCount + 1);
                        }, 2000);
                    }
                } else {
                    // A failed info request ends the chain at once; it is not counted as a retry.
                    callback.onError("Failed to get torrent info: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<RealDebridTorrentInfo> call, Throwable t) {
                Logger.e(TAG, "Network error getting torrent info", t);
                callback.onError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Reads the torrent info once more and unrestricts one of its links. Links are indexed by
     * fileIdx directly, unlike selection, which mapped fileIdx to a file id.
     */
    private void getTorrentDownloadLink(String token, String torrentId, Integer fileIdx, UnrestrictCallback callback) {
        apiService.getTorrentInfo("Bearer " + token, torrentId).enqueue(new Callback<RealDebridTorrentInfo>() {
            @Override
            public void onResponse(Call<RealDebridTorrentInfo> call, Response<RealDebridTorrentInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    RealDebridTorrentInfo torrentInfo = response.body();

                    Logger.d(TAG, "Torrent info - Status: " + torrentInfo.getStatus() +
                            ", Links: " + (torrentInfo.getLinks() != null ? torrentInfo.getLinks().size() : 0));

                    if (torrentInfo.getLinks() != null && !torrentInfo.getLinks().isEmpty()) {
                        String linkToUnrestrict;

                        // Smart link selection: if there's only one link, use it; otherwise use fileIdx or first
                        if (torrentInfo.getLinks().size() == 1) {
                            linkToUnrestrict = torrentInfo.getLinks().get(0);
                            Logger.d(TAG, "Using single available link: " + linkToUnrestrict);
                        } else if (fileIdx != null && fileIdx < torrentInfo.getLinks().size()) {
                            linkToUnrestrict = torrentInfo.getLinks().get(fileIdx);
                            Logger.d(TAG, "Using link at index " + fileIdx + ": " + linkToUnrestrict);
                        } else {
                            linkToUnrestrict = torrentInfo.getLinks().get(0);
                            Logger.d(TAG, "Using first link: " + linkToUnrestrict);
                        }

                        Logger.d(TAG, "Unrestricting link to get direct download URL...");
                        apiService.unrestrictLink("Bearer " + token, linkToUnrestrict).enqueue(new Callback<RealDebridUnrestrictResponse>() {
                            @Override
                            public void onResponse(Call<RealDebridUnrestrictResponse> unrestrictCall, Response<RealDebridUnrestrictResponse> unrestrictResponse) {
                                if (unrestrictResponse.isSuccessful() && unrestrictResponse.body() != null) {
                                    // The download field is passed through as it is; onSuccess
                                    // receives whatever value the reply holds.
                                    String downloadUrl = unrestrictResponse.body().getDownload();
                                    Logger.d(TAG, "Got direct URL: " + downloadUrl);
                                    callback.onSuccess(downloadUrl);
                                } else {
                                    // As with the other steps, the error body is read only for the
                                    // log, and the callback message carries just the status code.
                                    try {
                                        String error = unrestrictResponse.errorBody() != null ? unrestrictResponse.errorBody().string() : "Unknown error";
                                        Logger.e(TAG, "Failed to unrestrict link: " + unrestrictResponse.code() + " - " + error);
                                        callback.onError("Failed to unrestrict link: " + unrestrictResponse.code());
                                    } catch (Exception e) {
                                        callback.onError("Failed to unrestrict link: " + unrestrictResponse.code());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<RealDebridUnrestrictResponse> unrestrictCall, Throwable t) {
                                Logger.e(TAG, "Network error unrestricting", t);
                                callback.onError("Network error unrestricting: " + t.getMessage());
                            }
                        });
                    } else {
                        callback.onError("No download links available yet. Status: " + torrentInfo.getStatus());
                    }
                } else {
                    callback.onError("Failed to get torrent info: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<RealDebridTorrentInfo> call, Throwable t) {
                callback.onError("Network error getting torrent info: " + t.getMessage());
            }
        });
    }

    /**
     * Sends the stored token as a Bearer header without checking its expiry; with no token it
     * reports Not logged in without a request. A rejected token yields onError with the status
     * code and, unlike refreshAccessToken, leaves storage untouched.
     */
    public void getUserInfo(UserInfoCallback callback) {
        String token = prefs.getString(KEY_ACCESS_TOKEN, null);
        if (token == null) {
            callback.onError("Not logged in");
            return;
        }

        Logger.d(TAG, "getUserInfo() called with token length: " + token.length());
        apiService.getUserInfo("Bearer " + token).enqueue(new Callback<RealDebridUserInfo>() {
            @Override
            public void onResponse(Call<RealDebridUserInfo> call, Response<RealDebridUserInfo> response) {
                Logger.d(TAG, "getUserInfo() response code: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    Logger.d(TAG, "User info retrieved successfully");
                    callback.onSuccess(response.body());
                } else {
                    Logger.e(TAG, "Failed to get user info: " + response.code());
                    try {
                        if (response.errorBody() != null) {
                            String errorBody = response.errorBody().string();
                            Logger.e(TAG, "Error body: " + errorBody);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Error reading error body", e);
                    }
                    callback.onError("Failed to get user info: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<RealDebridUserInfo> call, Throwable t) {
                Logger.e(TAG, "Network error getting user info", t);
                callback.onError("Network error: " + t.getMessage());
            }
        });
    }
}
