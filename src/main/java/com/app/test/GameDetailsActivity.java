/*
 * Detail screen for one game: it reads the game's fields from Intent extras and closes unless the
 * file name resolves inside the app's private games/snes directory. It then shows the title,
 * platform, size and cover. Whether the game is downloaded is recomputed from that directory by
 * checkDownloadStatus at creation, on resume and after a download or delete, replacing the
 * isDownloaded and localPath values passed in. The download button either streams the file on one
 * background thread into a ".part" file renamed when complete, or deletes the local copy; the play
 * button passes the local path to EmulatorActivity. onDestroy interrupts a running download.
 */
package com.app.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.test.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameDetailsActivity extends AppCompatActivity {

    private static final String TAG = "GameDetailsActivity";

    // Intent extras keys
    public static final String EXTRA_GAME_NAME = "game_name";
    public static final String EXTRA_GAME_FILENAME = "game_filename";
    public static final String EXTRA_GAME_DOWNLOAD_URL = "game_download_url";
    public static final String EXTRA_GAME_SIZE = "game_size";
    public static final String EXTRA_GAME_PLATFORM = "game_platform";
    public static final String EXTRA_GAME_REGION = "game_region";
    /**
     * Read in onCreate but overwritten by checkDownloadStatus before any button uses them, so the
     * file on disk decides the state, not the caller.
     */
    public static final String EXTRA_GAME_LOCAL_PATH = "game_local_path";
    public static final String EXTRA_GAME_IS_DOWNLOADED = "game_is_downloaded";
    /**
     * Optional; when null or empty the cover falls back to the games icon and the backdrop keeps
     * whatever the layout gives it.
     */
    public static final String EXTRA_GAME_COVER_URL = "game_cover_url";

    // UI Components
    private ImageView backdropImage;
    private ImageView gameCover;
    private TextView gameTitle;
    private TextView gamePlatform;
    private TextView gameSize;
    private TextView gameFilename;
    private TextView downloadStatus;
    private TextView gameDescription;
    private Button backButton;
    private Button playButton;
    private Button downloadButton;
    private LinearLayout downloadProgressLayout;
    private ProgressBar downloadProgress;
    private TextView downloadProgressText;
    private View loadingOverlay;

    // Data
    private String gameName;
    private String gameFileName;
    private String downloadUrl;
    private String fileSize;
    private String platform;
    private String region;
    private String localPath;
    private String coverUrl;
    /**
     * Kept in step with the file on disk by checkDownloadStatus; together they decide what the
     * play and download buttons do.
     */
    private boolean isDownloaded;
    private ExecutorService executorService;
    /**
     * The games/snes folder under internal storage, whatever platform the extras name; downloads,
     * status checks and the file name check all resolve against it.
     */
    private File gamesDir;
    /**
     * Set and cleared on the main thread only; it blocks a second download while one is running.
     */
    private boolean isDownloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);

        // Initialize
        executorService = Executors.newSingleThreadExecutor();
        // Created before the extras are validated because isInsideGamesDir resolves the file name
        // against gamesDir.
        gamesDir = new File(getFilesDir(), "games/snes");
        if (!gamesDir.exists()) {
            gamesDir.mkdirs();
        }

        // Get game data from intent
        Intent intent = getIntent();
        gameName = intent.getStringExtra(EXTRA_GAME_NAME);
        gameFileName = intent.getStringExtra(EXTRA_GAME_FILENAME);
        downloadUrl = intent.getStringExtra(EXTRA_GAME_DOWNLOAD_URL);
        fileSize = intent.getStringExtra(EXTRA_GAME_SIZE);
        platform = intent.getStringExtra(EXTRA_GAME_PLATFORM);
        region = intent.getStringExtra(EXTRA_GAME_REGION);
        localPath = intent.getStringExtra(EXTRA_GAME_LOCAL_PATH);
        isDownloaded = intent.getBooleanExtra(EXTRA_GAME_IS_DOWNLOADED, false);
        coverUrl = intent.getStringExtra(EXTRA_GAME_COVER_URL);

        // A missing name, or a file name such as "../x" that escapes gamesDir, ends the activity
        // before any view is looked up.
        if (gameName == null || gameFileName == null || !isInsideGamesDir(gameFileName)) {
            Toast.makeText(this, "Invalid game data", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Initialize views
        initViews();

        // Populate data
        populateData();

        // Setup click listeners
        setupClickListeners();

        Logger.d(TAG, "Opened details for: " + gameName);
    }

    /**
     * Must run before populateData and setupClickListeners, which both use these references.
     */
    private void initViews() {
        backdropImage = findViewById(R.id.background_image);
        gameCover = findViewById(R.id.game_cover);
        gameTitle = findViewById(R.id.game_title);
        gamePlatform = findViewById(R.id.game_platform);
        gameSize = findViewById(R.id.game_size);
        gameFilename = findViewById(R.id.game_filename);
        downloadStatus = findViewById(R.id.download_status);
        gameDescription = findViewById(R.id.game_description);
        backButton = findViewById(R.id.back_button);
        playButton = findViewById(R.id.play_button);
        downloadButton = findViewById(R.id.download_button);
        downloadProgressLayout = findViewById(R.id.download_progress_layout);
        downloadProgress = findViewById(R.id.download_progress);
        downloadProgressText = findViewById(R.id.download_progress_text);
        loadingOverlay = findViewById(R.id.loading_overlay);
    }

    private void populateData() {
        // Set text data
        gameTitle.setText(gameName);
        gamePlatform.setText(getPlatformDisplayName(platform));
        gameSize.setText(fileSize != null ? fileSize : "Unknown");
        gameFilename.setText(gameFileName);

        // Check download status
        checkDownloadStatus();

        // Load game cover image
        if (coverUrl != null && !coverUrl.isEmpty()) {
            Glide.with(this)
                    .load(coverUrl)
                    .placeholder(R.drawable.ic_menu_games)
                    .error(R.drawable.ic_menu_games)
                    .into(gameCover);

            // Also set as backdrop
            Glide.with(this)
                    .load(coverUrl)
                    .placeholder(R.drawable.tv_banner_trans)
                    .error(R.drawable.tv_banner_trans)
                    .into(backdropImage);
        } else {
            // Use game icon as fallback
            Glide.with(this)
                    .load(R.drawable.ic_menu_games)
                    .placeholder(R.drawable.ic_menu_games)
                    .into(gameCover);
        }

        // Set description
        String description = "First download the game and then press Play. Enjoy!\n\n" +
                "On Android TV to bring up the game menu use select on your controller or use your okay button/back button on the TV Remote.";
        gameDescription.setText(description);
    }

    /**
     * Looks for gameFileName in gamesDir and derives isDownloaded and localPath from that alone.
     * Downloaded shows the status line, labels the button Delete and fully enables Play; otherwise
     * the status is hidden, the button reads Download and Play is dimmed and disabled. Only the
     * final name is checked, so a leftover ".part" file does not count.
     */
    private void checkDownloadStatus() {
        File romFile = new File(gamesDir, gameFileName);
        isDownloaded = romFile.exists();
        localPath = isDownloaded ? romFile.getAbsolutePath() : null;

        if (isDownloaded) {
            downloadStatus.setText("✅ Downloaded");
            downloadStatus.setVisibility(View.VISIBLE);
            downloadButton.setText("🗑️ Delete");
            playButton.setEnabled(true);
            playButton.setAlpha(1.0f);
        } else {
            downloadStatus.setVisibility(View.GONE);
            downloadButton.setText("⬇️ Download");
            playButton.setEnabled(false);
            playButton.setAlpha(0.5f);
        }
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(v -> finish());

        playButton.setOnClickListener(v -> {
            // launchEmulator checks again that the file still exists before starting the emulator.
            if (isDownloaded && localPath != null) {
                launchEmulator();
            } else {
                Toast.makeText(this, "Please download the game first", Toast.LENGTH_SHORT).show();
            }
        });

        downloadButton.setOnClickListener(v -> {
            // The same button deletes or downloads depending on the result of the last status
            // check.
            if (isDownloaded) {
                deleteGame();
            } else {
                downloadGame();
            }
        });
    }

    /**
     * Runs on the main thread: it rejects a second start or a missing URL, resets the progress UI,
     * then queues the transfer. The worker touches views only through runOnUiThread, and both the
     * success path and any caught exception re-enable the button and hide the progress row.
     */
    private void downloadGame() {
        if (isDownloading) {
            Toast.makeText(this, "Download already in progress", Toast.LENGTH_SHORT).show();
            return;
        }

        if (downloadUrl == null) {
            Toast.makeText(this, "Download URL not available", Toast.LENGTH_SHORT).show();
            return;
        }

        isDownloading = true;
        // Disabling the button alongside the flag stops repeat taps until the worker reports back
        // on the main thread.
        downloadButton.setEnabled(false);
        downloadProgressLayout.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(0);
        downloadProgressText.setText("Downloading... 0%");

        Logger.d(TAG, "Starting download from: " + downloadUrl);

        executorService.execute(() -> {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;

            try {
                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Allows 30 seconds to connect and 30 seconds for each read.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.connect();

                int responseCode = connection.getResponseCode();
                // Any status other than 200 is turned into an exception so it takes the same
                // failure path as an I/O error.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception("Server returned HTTP " + responseCode);
                }

                // Is -1 when the server sends no length; progress updates are then skipped and the
                // bar stays at 0 until the download ends.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();

                // Create output file
                File outputFile = new File(gamesDir, gameFileName);
                // Written under a ".part" name and renamed once complete, so the status check never
                // sees an unfinished file. Overwrites any earlier part file.
                File partFile = new File(gamesDir, gameFileName + ".part");
                output = new FileOutputStream(partFile);

                byte[] buffer = new byte[8192];
                long total = 0;
                int count;

                while ((count = input.read(buffer)) != -1) {
                    // onDestroy's shutdownNow interrupts this thread and stops the download here.
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException("Download cancelled");
                    total += count;
                    output.write(buffer, 0, count);

                    // Update progress
                    if (fileLength > 0) {
                        // total is a long, so total * 100 cannot overflow. Example: fileLength
                        // 2,000,000 and total 500,000 give 25. One UI update is posted per chunk
                        // of up to 8192 bytes.
                        final int progress = (int) (total * 100 / fileLength);
                        // The UI lambda needs effectively final copies of the values that change
                        // on each loop pass.
                        final long finalTotal = total;

                        runOnUiThread(() -> {
                            downloadProgress.setProgress(progress);
                            String progressText = String.format("Downloading... %d%% (%s / %s)",
                                    progress,
                                    formatFileSize(finalTotal),
                                    formatFileSize(fileLength));
                            downloadProgressText.setText(progressText);
                        });
                    }
                }

                output.flush();
                // A failed rename takes the failure path, leaving the ".part" file in place and
                // the game still shown as not downloaded.
                if (!partFile.renameTo(outputFile)) throw new IOException("Could not save " + gameFileName);
                localPath = outputFile.getAbsolutePath();

                Logger.d(TAG, "Download complete: " + localPath);

                // checkDownloadStatus then re-derives both flags from the renamed file and updates
                // the button labels.
                runOnUiThread(() -> {
                    isDownloading = false;
                    isDownloaded = true;
                    downloadButton.setEnabled(true);
                    downloadProgressLayout.setVisibility(View.GONE);
                    checkDownloadStatus();
                    Toast.makeText(this, "Download complete!", Toast.LENGTH_SHORT).show();
                });

            } catch (Exception e) {
                Logger.e(TAG, "Download failed: " + e.getMessage(), e);

                // isDownloaded is left unchanged here, so the button still offers Download for
                // another attempt.
                runOnUiThread(() -> {
                    isDownloading = false;
                    downloadButton.setEnabled(true);
                    downloadProgressLayout.setVisibility(View.GONE);
                    Toast.makeText(this, "Download failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            } finally {
                // Closing happens here for every outcome of the try block; exceptions thrown while
                // closing are swallowed.
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                    if (connection != null) connection.disconnect();
                } catch (Exception ignored) {}
            }
        });
    }

    /**
     * Acts only on a file the last status check recorded; if localPath is null or the file is
     * already gone nothing happens, and onResume corrects the screen later.
     */
    private void deleteGame() {
        if (localPath != null) {
            File romFile = new File(localPath);
            if (romFile.exists()) {
                if (romFile.delete()) {
                    Logger.d(TAG, "Deleted ROM: " + localPath);
                    Toast.makeText(this, "Game deleted", Toast.LENGTH_SHORT).show();
                    isDownloaded = false;
                    localPath = null;
                    checkDownloadStatus();
                } else {
                    Toast.makeText(this, "Failed to delete game", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void launchEmulator() {
        // Checks again because the file may have been removed since the last status check.
        if (localPath == null || !new File(localPath).exists()) {
            Toast.makeText(this, "ROM file not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.d(TAG, "Launching emulator for: " + localPath);

        Intent intent = new Intent(this, EmulatorActivity.class);
        intent.putExtra(EmulatorActivity.EXTRA_ROM_PATH, localPath);
        intent.putExtra(EmulatorActivity.EXTRA_GAME_NAME, gameName);
        startActivity(intent);
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved before
     * the prefix test. Example: "game.sfc" becomes base/game.sfc and passes; "../x" lands in
     * base's parent and fails. The appended separator keeps "../snes2/a" from matching a base
     * ending in "snes". An IOException counts as outside.
     */
    private boolean isInsideGamesDir(String name) {
        try {
            String base = gamesDir.getCanonicalPath();
            String target = new File(gamesDir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses binary units with one decimal in the default locale: 512 gives "512 B", 1536 gives "1.5
     * KB", 3,145,728 gives "3.0 MB".
     */
    private String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
    }

    private String getPlatformDisplayName(String platform) {
        if (platform == null) return "Unknown";
        // Matches four codes case-insensitively; other values are shown upper-cased, so "n64"
        // becomes "N64", and null shows "Unknown".
        switch (platform.toLowerCase()) {
            case "snes": return "Super Nintendo";
            case "nes": return "Nintendo";
            case "gba": return "Game Boy Advance";
            case "genesis": return "Sega Genesis";
            default: return platform.toUpperCase();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // Interrupts a running download, which stops at its next chunk. The worker's finally
            // block still attempts to close its streams.
            executorService.shutdownNow();
        }
    }

    @Override
    protected void onResume() {
        // Also picks up files added or removed while another screen was in front.
        super.onResume();
        // Refresh download status when returning to this activity
        checkDownloadStatus();
    }
}
