/*
 * Robolectric tests for the games list and GameDetailsActivity: opening details from the list,
 * downloading a ROM into games/snes, playing it in EmulatorActivity and deleting it, plus a
 * cut-off download, a server error and a file name that climbs out of its folder. The text and
 * click helpers look views up by id, and click drains the main looper so work posted by click
 * handlers has run. Waits on background downloads go through EmulatorActivityTest.waitFor.
 */
package com.app.test;

import static com.app.test.EmulatorActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listOpensDetailsThatDownloadPlayAndDelete() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_games, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.games_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        // RecyclerView only creates view holders once laid out, so it is measured and laid out at
        // 1000 by 2000 before positions 0 and 1 are looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cave Runner", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.game_title));
        assertEquals("SNES", text(first, R.id.game_platform));

        first.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Star Path (USA).sfc", intent.getStringExtra(GameDetailsActivity.EXTRA_GAME_FILENAME));
        View details = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Star Path", text(details, R.id.game_title));
        assertEquals("64 KB", text(details, R.id.game_size));
        // Before any download the play button is disabled.
        assertFalse(details.findViewById(R.id.play_button).isEnabled());

        click(details, R.id.download_button);
        // Waits for the status view to show, then expects the whole 65536-byte file, shown as 64
        // KB at 100%.
        assertTrue(waitFor(() -> details.findViewById(R.id.download_status).getVisibility() == View.VISIBLE));
        File rom = new File(main.getFilesDir(), "games/snes/Star Path (USA).sfc");
        assertEquals(65536, rom.length());
        assertEquals(100, ((ProgressBar) details.findViewById(R.id.download_progress)).getProgress());
        assertEquals("Downloading... 100% (64.0 KB / 64.0 KB)", text(details, R.id.download_progress_text));
        assertEquals("Download complete!", ShadowToast.getTextOfLatestToast());

        click(details, R.id.play_button);
        // The play start is read from the application's shadow rather than the activity's.
        Intent play = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(EmulatorActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(rom.getAbsolutePath(), play.getStringExtra(EmulatorActivity.EXTRA_ROM_PATH));

        // With the ROM present the same download button deletes it, and play is disabled again.
        click(details, R.id.download_button);
        assertFalse(rom.exists());
        assertEquals("Game deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(details.findViewById(R.id.play_button).isEnabled());
    }

    @Test
    public void cutOffDownloadIsNotDownloaded() throws Exception {
        // The URL's cut=4096 query makes the served body end early, so the download must fail with
        // Premature EOF.
        Intent intent = new Intent().putExtra(GameDetailsActivity.EXTRA_GAME_NAME, "Star Path")
                .putExtra(GameDetailsActivity.EXTRA_GAME_FILENAME, "Star Path (USA).sfc")
                .putExtra(GameDetailsActivity.EXTRA_GAME_DOWNLOAD_URL, "https://games.example/roms/Star%20Path%20(USA).sfc?cut=4096");
        ActivityController<GameDetailsActivity> controller = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup();
        View details = controller.get().getWindow().getDecorView();
        click(details, R.id.download_button);
        assertTrue(waitFor(details.findViewById(R.id.download_button)::isEnabled));
        assertEquals("Download failed: Premature EOF", ShadowToast.getTextOfLatestToast());
        // After a pause and resume the play button must still be disabled, so no partial file
        // counts as a game.
        controller.pause().resume();
        assertFalse(details.findViewById(R.id.play_button).isEnabled());
    }

    @Test
    public void failedDownloadAndUnsafeFileName() throws Exception {
        Intent intent = new Intent().putExtra(GameDetailsActivity.EXTRA_GAME_NAME, "Lost")
                .putExtra(GameDetailsActivity.EXTRA_GAME_FILENAME, "Lost.sfc")
                .putExtra(GameDetailsActivity.EXTRA_GAME_DOWNLOAD_URL, "https://games.example/roms/Lost.sfc");
        GameDetailsActivity activity = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        View button = activity.findViewById(R.id.download_button);
        // The button itself is passed as root; a view's findViewById matches the view's own id.
        click(button, R.id.download_button);
        assertTrue(waitFor(button::isEnabled));
        assertEquals("Download failed: Server returned HTTP 404", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "games/snes/Lost.sfc").exists());

        // A file name with ../ is refused at create: the activity finishes with Invalid game data.
        intent.putExtra(GameDetailsActivity.EXTRA_GAME_FILENAME, "../Lost.sfc");
        assertTrue(Robolectric.buildActivity(GameDetailsActivity.class, intent).create().get().isFinishing());
        assertEquals("Invalid game data", ShadowToast.getTextOfLatestToast());
    }
}
