/*
 * Keeps one API key in private SharedPreferences and sends every account and streaming request
 * through the shared Retrofit service, reporting results through small callback interfaces. Each
 * construction stores a key from arg.premiumizeKey when that is non-empty, while validateApiKey
 * saves a key only after the server accepts it. unrestrictTorrent chains three asynchronous calls:
 * create a transfer from a magnet link, find that transfer in the transfer list, then fetch links
 * for its file or list its folder, pick a video and return its stream or download URL. The token
 * methods answer a token-style interface with this key check.
 */
package com.app.test.premiumize;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.app.test.utils.Logger;
import com.cyrarix.step.arg;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremiumizeManager {
    private static final String TAG = "PremiumizeManager";
    private static final String PREFS_NAME = "premiumize_prefs";
    private static final String KEY_API_KEY = "api_key";

    private final PremiumizeApiService apiService;
    private final SharedPreferences prefs;
    private final Context context;

    public PremiumizeManager(Context context) {
        // The application context is kept rather than the caller's, so this object does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.apiService = PremiumizeApiClient.getApiService();
        // Runs last because it writes through prefs via saveApiKey. A key it finds overwrites any
        // key already stored, on every construction.
        autoLoadPremiumizeKey();
    }

    // === Authentication Methods ===

    public interface TokenCallback {
        void onPending();
        /**
         * refreshAccessToken passes null here because it has no token object to hand over.
         */
        void onSuccess(PremiumizeTokenResponse token);
        void onError(String error);
    }

    /**
     * Used by validateApiKey; onSuccess fires only after the key has been saved.
     */
    public interface ApiKeyCallback {
        void onSuccess(PremiumizeUserInfo userInfo);
        void onError(String error);
    }

    /**
     * Separates a refusal from the server (onRejected) from HTTP or network failures (onError), so
     * refreshAccessToken can log out only in the first case.
     */
    public interface UserInfoCallback {
        void onSuccess(PremiumizeUserInfo userInfo);
        void onError(String error);
        /** The server answered that the key is refused; reported as onError unless overridden. */
        default void onRejected(String error) { onError(error); }
    }

    /**
     * onSuccess receives the chosen file's stream link, or its download link when no stream link
     * is present.
     */
    public interface UnrestrictCallback {
        void onSuccess(String streamLink);
        void onError(String error);
    }

    // === API Key Methods ===

    public void validateApiKey(String apiKey, ApiKeyCallback callback) {
        // This is the same account/info request as getUserInfo, but it uses the candidate key
        // instead of the stored one. The key is saved only when the body reports success, so a
        // refused key leaves any earlier key in place.
        apiService.checkApiKey(apiKey).enqueue(new Callback<PremiumizeUserInfo>() {
            @Override
            public void onResponse(Call<PremiumizeUserInfo> call,
                                   Response<PremiumizeUserInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PremiumizeUserInfo userInfo = response.body();
                    if (userInfo.isSuccess()) {
                        saveApiKey(apiKey);
                        callback.onSuccess(userInfo);
                    } else {
                        callback.onError(userInfo.getMessage() != null ? userInfo.getMessage() : "Invalid API key");
                    }
                } else {
                    // A non-2xx status or an empty body is reported with the status code, e.g.
                    // Failed to validate API key: 401, and nothing is saved.
                    callback.onError("Failed to validate API key: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<PremiumizeUserInfo> call, Throwable t) {
                // Network or parsing failure; t.getMessage() can be null and is passed on as is.
                callback.onError(t.getMessage());
            }
        });
    }

    public void getUserInfo(UserInfoCallback callback) {
        // Reads the stored key; without one the callback fails at once and no request is made.
        String apiKey = prefs.getString(KEY_API_KEY, null);
        if (apiKey == null) {
            callback.onError("Not logged in");
            return;
        }

        apiService.checkApiKey(apiKey).enqueue(new Callback<PremiumizeUserInfo>() {
            @Override
            public void onResponse(Call<PremiumizeUserInfo> call,
                                   Response<PremiumizeUserInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PremiumizeUserInfo userInfo = response.body();
                    if (userInfo.isSuccess()) {
                        callback.onSuccess(userInfo);
                    } else {
                        // A well-formed reply with success false is the only path to onRejected;
                        // HTTP errors and network failures go to onError.
                        callback.onRejected(userInfo.getMessage() != null ? userInfo.getMessage() : "Failed to get account info");
                    }
                } else {
                    callback.onError("Failed to get user info: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<PremiumizeUserInfo> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    // === Torrent Methods ===

    public void unrestrictTorrent(String infoHash, Integer fileIndex, UnrestrictCallback callback) {
        String apiKey = prefs.getString(KEY_API_KEY, null);
        if (apiKey == null) {
            callback.onError("Not logged in");
            return;
        }

        // Only the info hash goes into the magnet URI, e.g. hash abc123 gives
        // magnet:?xt=urn:btih:abc123.
        String magnetLink = "magnet:?xt=urn:btih:" + infoHash;
        Logger.d(TAG, "Creating transfer in Premiumize: " + magnetLink);

        apiService.createTransfer(apiKey, magnetLink).enqueue(new Callback<PremiumizeTransferResponse>() {
            @Override
            public void onResponse(Call<PremiumizeTransferResponse> call,
                                   Response<PremiumizeTransferResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The create reply yields only an id, which the next step uses to find the
                    // transfer again in the full list.
                    String transferId = response.body().getId(); // Using the 'id' field
                    Logger.d(TAG, "Transfer created with ID: " + transferId);

                    // Get the direct link
                    getDirectLink(apiKey, transferId, fileIndex, callback);
                } else {
                    // An HTTP failure here ends the chain, and no later request is made.
                    callback.onError("Failed to create transfer: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<PremiumizeTransferResponse> call, Throwable t) {
                callback.onError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Second step: fetches the whole transfer list and looks for the new id, to learn whether the
     * result is a single file or a folder.
     */
    private void getDirectLink(String apiKey, String transferId, Integer fileIndex, UnrestrictCallback callback) {
        // Get the transfer details to find the file or folder
        apiService.getTransfers(apiKey).enqueue(new Callback<PremiumizeTransferList>() {
            @Override
            public void onResponse(Call<PremiumizeTransferList> call,
                                   Response<PremiumizeTransferList> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Find our transfer
                    PremiumizeTransferList.Transfer transfer = null;
                    // Linear scan that stops at the first id match; if nothing matches, the chain
                    // ends with Transfer not found.
                    for (PremiumizeTransferList.Transfer t : response.body().getTransfers()) {
                        if (t.getId().equals(transferId)) {
                            transfer = t;
                            break;
                        }
                    }

                    // When a transfer has both ids, the file id wins and the folder id is ignored.
                    if (transfer != null) {
                        // Check if we have a file_id
                        if (transfer.getFileId() != null) {
                            String fileId = transfer.getFileId();
                            Logger.d(TAG, "Got file ID: " + fileId);

                            // Use directdl with the file ID
                            getDirectLinkForFile(apiKey, fileId, fileIndex, callback);
                        } else if (transfer.getFolderId() != null) {
                            // Handle folder case
                            String folderId = transfer.getFolderId();
                            Logger.d(TAG, "Got folder ID: " + folderId);
                            getDirectLinkFromFolder(apiKey, folderId, fileIndex, callback);
                        } else {
                            // Neither id is present, so the transfer's status is appended to the
                            // message.
                            callback.onError("Transfer has no file_id or folder_id. Status: " + transfer.getStatus());
                        }
                    } else {
                        callback.onError("Transfer not found");
                    }
                } else {
                    callback.onError("Failed to get transfer list: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<PremiumizeTransferList> call, Throwable t) {
                callback.onError("Network error getting transfer list: " + t.getMessage());
            }
        });
    }

    /**
     * Third step for single-file transfers: calls directdl with the file id as src and picks one
     * video entry from the returned content.
     */
    private void getDirectLinkForFile(String apiKey, String fileId, Integer fileIndex, UnrestrictCallback callback) {
        apiService.getDirectLink(apiKey, fileId).enqueue(new Callback<PremiumizeDirectDlResponse>() {
            @Override
            public void onResponse(Call<PremiumizeDirectDlResponse> call,
                                   Response<PremiumizeDirectDlResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PremiumizeDirectDlResponse directDl = response.body();
                    Logger.d(TAG, "DirectDL response status: " + directDl.getStatus());
                    Logger.d(TAG, "DirectDL content null? " + (directDl.getContent() == null));
                    Logger.d(TAG, "DirectDL content empty? " + (directDl.getContent() != null && directDl.getContent().isEmpty()));

                    // A null or empty content list ends with No files available; the logs above
                    // record which of the two it was.
                    if (directDl.getContent() != null && !directDl.getContent().isEmpty()) {
                        Logger.d(TAG, "Got " + directDl.getContent().size() + " items in response");

                        // Filter for video files
                        List<PremiumizeDirectDlResponse.Content> videoFiles = new ArrayList<>();
                        // Keeps only entries whose path ends in a known video extension, in the
                        // server's order. fileIndex therefore counts video files only, not every
                        // entry.
                        for (PremiumizeDirectDlResponse.Content content : directDl.getContent()) {
                            String path = content.getPath();
                            if (path != null && isVideoFile(path)) {
                                videoFiles.add(content);
                                Logger.d(TAG, "Found video file: " + path);
                            }
                        }

                        if (!videoFiles.isEmpty()) {
                            // Select file by index if provided
                            int selectedIndex = 0;
                            // fileIndex indexes the video list. Null, or a value at or past its
                            // size, falls back to the first video; e.g. index 5 with 3 videos
                            // selects index 0.
                            if (fileIndex != null && fileIndex < videoFiles.size()) {
                                selectedIndex = fileIndex;
                            }

                            PremiumizeDirectDlResponse.Content selectedFile = videoFiles.get(selectedIndex);
                            // The stream link is preferred; the plain download link is used when
                            // it is null.
                            String streamUrl = selectedFile.getStreamLink() != null ?
                                    selectedFile.getStreamLink() : selectedFile.getLink();

                            Logger.d(TAG, "Selected video file: " + selectedFile.getPath());
                            Logger.d(TAG, "Got direct URL: " + streamUrl);
                            callback.onSuccess(streamUrl);
                        } else {
                            callback.onError("No video files found in transfer");
                        }
                    } else {
                        Logger.e(TAG, "No files available - content is " +
                                (directDl.getContent() == null ? "null" : "empty"));
                        callback.onError("No files available");
                    }
                } else {
                    // The error body is read only for the log. The caller gets just the status
                    // code, and an exception while reading the body still produces the same
                    // message.
                    try {
                        String errorBody = response.errorBody() != null ? response.errorBody().string() : "Unknown error";
                        Logger.e(TAG, "Failed to get direct link: " + response.code() + " - " + errorBody);
                        callback.onError("Failed to get direct link: " + response.code());
                    } catch (Exception e) {
                        callback.onError("Failed to get direct link: " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<PremiumizeDirectDlResponse> call, Throwable t) {
                callback.onError("Network error getting direct link: " + t.getMessage());
            }
        });
    }

    /**
     * Third step for folder transfers: lists the folder by id and picks a video the same way as
     * getDirectLinkForFile, but matching folder items by name.
     */
    private void getDirectLinkFromFolder(String apiKey, String folderId, Integer fileIndex, UnrestrictCallback callback) {
        apiService.getFolderList(apiKey, folderId).enqueue(new Callback<PremiumizeFolderListResponse>() {
            @Override
            public void onResponse(Call<PremiumizeFolderListResponse> call,
                                   Response<PremiumizeFolderListResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PremiumizeFolderListResponse folderList = response.body();
                    Logger.d(TAG, "Folder list response status: " + folderList.getStatus());

                    if (folderList.getContent() != null && !folderList.getContent().isEmpty()) {
                        Logger.d(TAG, "Got " + folderList.getContent().size() + " items in folder");

                        // Filter for video files
                        List<PremiumizeFolderListResponse.FolderItem> videoFiles = new ArrayList<>();
                        for (PremiumizeFolderListResponse.FolderItem item : folderList.getContent()) {
                            // Only items whose type is exactly file are considered, so subfolders
                            // are skipped, not descended into.
                            if ("file".equals(item.getType()) && isVideoFile(item.getName())) {
                                videoFiles.add(item);
                                Logger.d(TAG, "Found video file: " + item.getName());
                            }
                        }

                        if (!videoFiles.isEmpty()) {
                            // Select file by index if provided
                            int selectedIndex = 0;
                            // Same fallback as for a file transfer: a null or too-large index
                            // picks the first video.
                            if (fileIndex != null && fileIndex < videoFiles.size()) {
                                selectedIndex = fileIndex;
                            }

                            PremiumizeFolderListResponse.FolderItem selectedFile = videoFiles.get(selectedIndex);
                            String streamUrl = selectedFile.getStreamLink() != null ?
                                    selectedFile.getStreamLink() : selectedFile.getLink();

                            Logger.d(TAG, "Selected video file: " + selectedFile.getName());
                            Logger.d(TAG, "Got direct URL: " + streamUrl);
                            callback.onSuccess(streamUrl);
                        } else {
                            callback.onError("No video files found in folder");
                        }
                    } else {
                        Logger.e(TAG, "Folder content is empty or null");
                        callback.onError("No files in folder");
                    }
                } else {
                    try {
                        String errorBody = response.errorBody() != null ? response.errorBody().string() : "Unknown error";
                        Logger.e(TAG, "Failed to get folder list: " + response.code() + " - " + errorBody);
                        callback.onError("Failed to get folder list: " + response.code());
                    } catch (Exception e) {
                        callback.onError("Failed to get folder list: " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<PremiumizeFolderListResponse> call, Throwable t) {
                Logger.e(TAG, "Network error getting folder list", t);
                callback.onError("Network error getting folder list: " + t.getMessage());
            }
        });
    }

    /**
     * Case-insensitive suffix check against a fixed extension list; e.g. Movie.MKV becomes
     * movie.mkv and matches, while .srt or a name with no extension does not. A null name returns
     * false.
     */
    private boolean isVideoFile(String filename) {
        if (filename == null) return false;
        String lower = filename.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".mkv") || lower.endsWith(".avi") ||
                lower.endsWith(".mov") || lower.endsWith(".wmv") || lower.endsWith(".flv") ||
                lower.endsWith(".webm") || lower.endsWith(".m4v") || lower.endsWith(".mpg") ||
                lower.endsWith(".mpeg") || lower.endsWith(".3gp") || lower.endsWith(".ts") ||
                lower.endsWith(".m2ts");
    }

    // === Storage Methods ===

    private void saveApiKey(String apiKey) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // isLoggedIn and the request methods see the key straight away.
        prefs.edit()
                .putString(KEY_API_KEY, apiKey)
                .apply();
        // Logs only the key's length; a null key logs 0.
        Logger.d(TAG, "Saved API key - length: " + (apiKey != null ? apiKey.length() : 0));
    }

    public void autoLoadPremiumizeKey() {
        // An Exception from reading or saving is logged here rather than thrown to the
        // constructor's caller.
        try {
            // A null or empty value leaves the stored preferences untouched.
            String premiumizeKey = arg.premiumizeKey;

            if (premiumizeKey != null && !premiumizeKey.isEmpty()) {
                saveApiKey(premiumizeKey);
                Log.d(TAG, "✅ Auto-loaded Premiumize key from arg class: " + premiumizeKey.length() + " chars");
            } else {
                Log.d(TAG, "No premiumize_key found in arg class");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to auto-load premiumize_key", e);
        }
    }

    /**
     * Logged in means a non-empty stored key; the key is not checked against the server here.
     */
    public boolean isLoggedIn() {
        String apiKey = prefs.getString(KEY_API_KEY, null);
        boolean loggedIn = apiKey != null && !apiKey.isEmpty();
        Logger.d(TAG, "isLoggedIn() check - API key present: " + loggedIn);
        return loggedIn;
    }

    public void logout() {
        // Removes only the key; a later construction can store the arg key again through
        // autoLoadPremiumizeKey.
        prefs.edit().remove(KEY_API_KEY).apply();
        Logger.d(TAG, "User logged out");
    }

    // === Compatibility methods for existing code ===

    public boolean needsTokenRefresh() {
        // True whenever a non-empty key is stored, because there is no token expiry to track.
        return isLoggedIn();
    }

    /**
     * Answers a token refresh with a key check through getUserInfo. Success reports
     * onSuccess(null); a refusal from the server logs out and then reports the error; other
     * failures report the error and keep the key. With no stored key, getUserInfo reports Not
     * logged in through onError.
     */
    public void refreshAccessToken(TokenCallback callback) {
        // Validate the stored API key; log out only if the server refuses it
        getUserInfo(new UserInfoCallback() {
            @Override
            public void onSuccess(PremiumizeUserInfo userInfo) {
                // callback may be null; each branch checks before calling it.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onRejected(String error) {
                // Clears the key before reporting, so isLoggedIn is already false when the
                // caller's onError runs.
                logout();
                onError(error);
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
}
