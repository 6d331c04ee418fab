/*
 * Runs a device-code login against a remote token service and keeps the resulting credentials in
 * private shared preferences. A caller first calls startDeviceAuth, then calls
 * pollDeviceCredentials again each time it reports onPending. On onSuccess the tokens are stored
 * by saveCredentials. Later, needsTokenRefresh tells when to call refreshAccessToken, which reuses
 * the stored client id, secret and refresh token, and getUserInfo sends the stored access token.
 * Every network call is asynchronous through Retrofit's enqueue, so results arrive only through
 * the callback interfaces, and the methods share state only through the preferences file.
 */
package com.app.test.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.test.realdebrid.RealDebridApiClient;
import com.app.test.realdebrid.RealDebridApiService;
import com.app.test.realdebrid.RealDebridAuthResponse;
import com.app.test.realdebrid.RealDebridTokenResponse;
import com.app.test.realdebrid.RealDebridUserInfo;
import com.app.test.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RealDebridManager {
    private static final String TAG = "RealDebridManager";
    /**
     * All five keys below live in this one preferences file, and logout removes exactly these
     * five.
     */
    private static final String PREFS_NAME = "real_debrid_prefs";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_CLIENT_SECRET = "client_secret";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_TOKEN_EXPIRY = "token_expiry";
    /**
     * Sent as the client id for both the device-code request and the credential poll; refresh
     * instead uses the client id that saveCredentials stored from a token response.
     */
    private static final String RD_CLIENT_ID = "YOUR_REAL_DEBRID_CLIENT_ID";

    private final Context context;
    private final SharedPreferences prefs;
    private final RealDebridApiService apiService;

    /**
     * Reports the first step of device login; onAuthStarted receives the parsed body only when the
     * response was 2xx with a non-null body.
     */
    public interface AuthCallback {
        void onAuthStarted(RealDebridAuthResponse response);
        void onError(String error);
    }

    /**
     * Shared by polling and refreshing; only pollDeviceCredentials ever calls onPending, and only
     * when the server answers 403.
     */
    public interface TokenCallback {
        void onSuccess();
        void onPending();
        void onError(String error);
    }

    public interface UserInfoCallback {
        void onSuccess(RealDebridUserInfo userInfo);
        void onError(String error);
    }

    public RealDebridManager(Context context) {
        // Keeping the application context rather than the one passed in stops this manager from
        // holding on to a short-lived Activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.apiService = RealDebridApiClient.getApiService();
    }

    /**
     * Asks for a device code once and returns immediately; the outcome arrives later on the
     * callback. Any non-2xx status, or a 2xx with an empty body, becomes the same generic error,
     * with the status code logged but not passed on.
     */
    public void startDeviceAuth(AuthCallback callback) {
        Logger.d(TAG, "Starting device authentication...");

        apiService.getDeviceCode(RD_CLIENT_ID, "yes")
                .enqueue(new Callback<RealDebridAuthResponse>() {
                    @Override
                    public void onResponse(Call<RealDebridAuthResponse> call,
                                         Response<RealDebridAuthResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.d(TAG, "Device code obtained successfully");
                            callback.onAuthStarted(response.body());
                        } else {
                            Logger.e(TAG, "Failed to get device code: " + response.code());
                            callback.onError("Failed to start authentication");
                        }
                    }

                    @Override
                    public void onFailure(Call<RealDebridAuthResponse> call,
                                        Throwable t) {
                        Logger.e(TAG, "Error getting device code", t);
                        callback.onError("Network error: " + t.getMessage());
                    }
                });
    }

    /**
     * Makes a single poll, not a loop: the caller must call again after onPending, with its own
     * delay, until onSuccess or onError. A 2xx body is stored before onSuccess fires, so
     * getAccessToken already returns the new value inside that callback.
     */
    public void pollDeviceCredentials(String deviceCode, TokenCallback callback) {
        Logger.d(TAG, "Polling for device credentials...");

        apiService.getDeviceCredentials(RD_CLIENT_ID, deviceCode)
                .enqueue(new Callback<RealDebridTokenResponse>() {
                    @Override
                    public void onResponse(Call<RealDebridTokenResponse> call,
                                         Response<RealDebridTokenResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.d(TAG, "Credentials obtained successfully");
                            RealDebridTokenResponse tokens = response.body();
                            saveCredentials(tokens);
                            callback.onSuccess();
                        } else if (response.code() == 403) {
                            // Still waiting for user authorization
                            Logger.d(TAG, "Waiting for user authorization...");
                            callback.onPending();
                        } else {
                            Logger.e(TAG, "Error polling credentials: " + response.code());
                            callback.onError("Authentication failed");
                        }
                    }

                    @Override
                    public void onFailure(Call<RealDebridTokenResponse> call,
                                        Throwable t) {
                        Logger.e(TAG, "Error polling credentials", t);
                        callback.onError("Network error: " + t.getMessage());
                    }
                });
    }

    /**
     * Needs all three stored values; if any one is missing it fails at once with "Not logged in"
     * and makes no request.
     */
    public void refreshAccessToken(TokenCallback callback) {
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        String clientSecret = prefs.getString(KEY_CLIENT_SECRET, null);
        String refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null);

        if (clientId == null || clientSecret == null || refreshToken == null) {
            Logger.w(TAG, "Cannot refresh token - credentials missing");
            callback.onError("Not logged in");
            return;
        }

        Logger.d(TAG, "Refreshing access token...");

        // Sends the stored client id, secret and refresh token together with a fixed grant type
        // string.
        apiService.refreshToken(clientId, clientSecret, refreshToken,
                "http://oauth.net/grant_type/device/1.0")
                .enqueue(new Callback<RealDebridTokenResponse>() {
                    @Override
                    public void onResponse(Call<RealDebridTokenResponse> call,
                                         Response<RealDebridTokenResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.d(TAG, "Token refreshed successfully");
                            RealDebridTokenResponse tokens = response.body();
                            saveCredentials(tokens);
                            callback.onSuccess();
                        } else if (response.code() >= 500) {
                            Logger.e(TAG, "Failed to refresh token: " + response.code());
                            callback.onError("Server error: " + response.code());
                        } else {
                            Logger.e(TAG, "Failed to refresh token: " + response.code());
                            // A refusal clears every stored credential before the error is
                            // reported. A server error, or a network failure in onFailure, leaves
                            // them in place, so a later retry can still work.
                            logout();
                            callback.onError("Session expired - please login again");
                        }
                    }

                    @Override
                    public void onFailure(Call<RealDebridTokenResponse> call,
                                        Throwable t) {
                        Logger.e(TAG, "Error refreshing token", t);
                        callback.onError("Network error: " + t.getMessage());
                    }
                });
    }

    /**
     * expiresIn is taken as seconds and turned into an absolute wall-clock deadline in
     * milliseconds: with expiresIn 3600 the stored expiry is now plus 3,600,000. The 1000L literal
     * keeps the product in long arithmetic. apply updates the in-memory values at once and writes
     * the file in the background, so reads right after this see the new tokens.
     */
    private void saveCredentials(RealDebridTokenResponse tokens) {
        long expiryTime = System.currentTimeMillis() + (tokens.getExpiresIn() * 1000L);

        // On Android, putString with null works like remove, so a token missing from the response
        // leaves that key unset. A reply without client id or secret keeps the stored ones.
        prefs.edit()
                .putString(KEY_CLIENT_ID, tokens.getClientId() != null ? tokens.getClientId() : prefs.getString(KEY_CLIENT_ID, null))
                .putString(KEY_CLIENT_SECRET, tokens.getClientSecret() != null ? tokens.getClientSecret() : prefs.getString(KEY_CLIENT_SECRET, null))
                .putString(KEY_ACCESS_TOKEN, tokens.getAccessToken())
                .putString(KEY_REFRESH_TOKEN, tokens.getRefreshToken())
                .putLong(KEY_TOKEN_EXPIRY, expiryTime)
                .apply();

        Logger.d(TAG, "Credentials saved successfully");
    }

    /**
     * Returns null when nothing was ever stored or after logout.
     */
    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * Treats a null or empty access token as logged out; expiry is not checked, so an expired
     * token still counts as logged in.
     */
    public boolean isLoggedIn() {
        String accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        return accessToken != null && !accessToken.isEmpty();
    }

    /**
     * True when less than one hour (3,600,000 ms) remains before the stored expiry. With no stored
     * expiry the default 0 makes the difference negative, so it returns true. An expiry 30 minutes
     * ahead gives 1,800,000 and also true, while two hours ahead gives false.
     */
    public boolean needsTokenRefresh() {
        long expiryTime = prefs.getLong(KEY_TOKEN_EXPIRY, 0);
        return (expiryTime - System.currentTimeMillis()) < (60 * 60 * 1000);
    }

    /**
     * Removes all five keys in one edit, so afterwards isLoggedIn is false and needsTokenRefresh
     * is true. refreshAccessToken calls this when the server refuses a refresh.
     */
    public void logout() {
        Logger.d(TAG, "Logging out...");
        prefs.edit()
                .remove(KEY_CLIENT_ID)
                .remove(KEY_CLIENT_SECRET)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_TOKEN_EXPIRY)
                .apply();
    }

    /**
     * Stops early only when no token is stored. The token is not checked against needsTokenRefresh
     * first, and any non-2xx reply, whatever its status, becomes the same generic error.
     */
    public void getUserInfo(UserInfoCallback callback) {
        String accessToken = getAccessToken();
        if (accessToken == null) {
            callback.onError("Not logged in");
            return;
        }

        Logger.d(TAG, "Fetching user info...");
        String authHeader = "Bearer " + accessToken;

        apiService.getUserInfo(authHeader)
                .enqueue(new Callback<RealDebridUserInfo>() {
                    @Override
                    public void onResponse(Call<RealDebridUserInfo> call,
                                         Response<RealDebridUserInfo> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.d(TAG, "User info fetched successfully");
                            callback.onSuccess(response.body());
                        } else {
                            Logger.e(TAG, "Failed to get user info: " + response.code());
                            callback.onError("Failed to fetch account info");
                        }
                    }

                    @Override
                    public void onFailure(Call<RealDebridUserInfo> call,
                                        Throwable t) {
                        Logger.e(TAG, "Error fetching user info", t);
                        callback.onError("Network error: " + t.getMessage());
                    }
                });
    }
}
