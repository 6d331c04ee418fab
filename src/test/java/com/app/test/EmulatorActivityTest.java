/*
 * Robolectric tests for EmulatorActivity running an SNES core on a small generated ROM. Before
 * each test the ROM is written to the files directory, the activity is started, and once the
 * loading overlay is gone the private emulator field is read by reflection so frames and save
 * states can be inspected directly. Input is checked through the cells the core lights per button
 * bit, while pausing, saving, loading and resetting are checked through the frame counter held in
 * each save state. After each test the activity is torn down unless the test already destroyed it.
 */
package com.app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.app.test.emulator.SNESEmulator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EmulatorActivityTest {

    private ActivityController<EmulatorActivity> controller;
    private EmulatorActivity activity;
    private SNESEmulator core;
    private File romFile;

    /**
     * Polls up to 200 times, sleeping 20 ms and draining the main looper each round (about 4 s),
     * and returns the condition's final value for the caller to assert.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Before
    public void startGame() throws Exception {
        romFile = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "Test Game.sfc");
        byte[] rom = new byte[4096];
        // 4096 bytes of the pattern i*7, cut to a byte each, give a non-empty ROM with known
        // content.
        for (int i = 0; i < rom.length; i++) rom[i] = (byte) (i * 7);
        try (FileOutputStream out = new FileOutputStream(romFile)) {
            out.write(rom);
        }
        start();
        assertTrue(waitFor(() -> activity.findViewById(R.id.loading_overlay).getVisibility() == View.GONE));
        Field field = EmulatorActivity.class.getDeclaredField("emulator");
        field.setAccessible(true);
        core = (SNESEmulator) field.get(activity);
    }

    private void start() {
        controller = Robolectric.buildActivity(EmulatorActivity.class,
                new Intent().putExtra(EmulatorActivity.EXTRA_ROM_PATH, romFile.getAbsolutePath()));
        activity = controller.setup().get();
    }

    @After
    public void stop() {
        // Skipped when the test has already destroyed the activity itself.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Whether the core's last frame shows the cell of button bit {@code bit} lit. */
    private boolean lit(int bit) {
        short[] frame = new short[SNESEmulator.WIDTH * SNESEmulator.HEIGHT];
        core.copyFrame(frame);
        // Samples one pixel of the button's cell: 4 rows below BUTTON_ROW and 8 pixels into its
        // 16-pixel slot, so bit 8 reads column 8*16+8 = 136.
        return frame[(SNESEmulator.BUTTON_ROW + 4) * SNESEmulator.WIDTH + bit * 16 + 8] == SNESEmulator.LIT;
    }

    private int frameCount() {
        // The frame count is the big-endian int at byte offset 4 of the save state, ByteBuffer's
        // default order.
        return ByteBuffer.wrap(core.saveState()).getInt(4);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void touchGamepadAndStickInputReachRunningCore() throws Exception {
        View buttonA = activity.findViewById(R.id.btn_a);
        buttonA.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(waitFor(() -> lit(8)));
        buttonA.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(waitFor(() -> !lit(8)));

        // KEYCODE_BUTTON_X shows as bit 9; the D-pad LEFT pressed next shows as bit 6 and stays
        // held for the stick checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        assertTrue(waitFor(() -> lit(9)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));

        // Stick right beyond the dead zone adds RIGHT; letting go keeps the held D-pad LEFT.
        activity.dispatchGenericMotionEvent(stick(0.8f));
        assertTrue(waitFor(() -> lit(7) && lit(6) && lit(9)));
        // 0.2 lies inside the dead zone, so RIGHT (bit 7) turns off while the held LEFT (bit 6)
        // stays lit.
        activity.dispatchGenericMotionEvent(stick(0.2f));
        assertTrue(waitFor(() -> !lit(7) && lit(6)));
    }

    private static MotionEvent stick(float x) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        // A single-pointer ACTION_MOVE from SOURCE_JOYSTICK with only AXIS_X set to the given
        // value.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void menuPausesSavesLoadsAndResets() throws Exception {
        click(R.id.btn_menu);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_overlay).getVisibility());
        // With the menu open the core must not advance: two states 100 ms apart are identical, and
        // a pause and resume of the activity keeps it that way.
        byte[] paused = core.saveState();
        Thread.sleep(100);
        assertTrue(Arrays.equals(paused, core.saveState()));
        controller.pause().resume();
        Thread.sleep(100);
        assertTrue(Arrays.equals(paused, core.saveState()));

        click(R.id.menu_save_state);
        assertEquals("State saved to slot 1", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_overlay).getVisibility());
        // Reads the frame counter stored in slot 1, then waits until the core is more than 10
        // frames past it, so the load below is seen to go back.
        int saved = ByteBuffer.wrap(java.nio.file.Files.readAllBytes(
                new File(activity.getFilesDir(), "savestates/Test Game.state1").toPath())).getInt(4);
        assertTrue(waitFor(() -> frameCount() > saved + 10));

        click(R.id.menu_load_state);
        assertEquals("State loaded from slot 1", ShadowToast.getTextOfLatestToast());
        // Loading returns the counter to near the saved value; the slack of 5 allows frames run
        // after the load.
        assertTrue(frameCount() < saved + 5);

        assertTrue(waitFor(() -> frameCount() > 10));
        click(R.id.btn_menu);
        click(R.id.menu_reset);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // After the confirm dialog's yes, the counter restarts, so it must be under 5, and the
        // menu must be closed.
        assertTrue(frameCount() < 5);
        assertEquals(View.GONE, activity.findViewById(R.id.menu_overlay).getVisibility());
    }

    @Test
    public void closingBeforeRomLoadsStartsNoEmulation() throws Exception {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(EmulatorActivity.class,
                new Intent().putExtra(EmulatorActivity.EXTRA_ROM_PATH, romFile.getAbsolutePath()));
        // Creating and destroying without setup ends the activity before the ROM loads; after 300
        // ms no thread named EmulatorThread may exist.
        activity = controller.create().destroy().get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("EmulatorThread")));
    }

    @Test
    public void saveAndExitWritesSlotZeroAndCloses() throws Exception {
        click(R.id.btn_menu);
        click(R.id.menu_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_save_exit).performClick();
        assertTrue(activity.isFinishing());
        byte[] slot0 = java.nio.file.Files.readAllBytes(new File(activity.getFilesDir(), "savestates/Test Game.state0").toPath());
        assertNotEquals(0, slot0.length);
    }

    @Test
    public void leavingSavesSlotZeroWhichAutoLoadRestoresAndEmptyRomCloses() throws Exception {
        assertTrue(waitFor(() -> frameCount() > 60));
        controller.pause().stop().destroy();
        // Auto-load is switched on after leaving, so the restart loads slot 0, which leaving
        // wrote; the counter must resume at or past the saved frame.
        activity.getSharedPreferences("app_settings", 0).edit().putBoolean("emulator_auto_load", true).commit();
        int saved = ByteBuffer.wrap(java.nio.file.Files.readAllBytes(
                new File(activity.getFilesDir(), "savestates/Test Game.state0").toPath())).getInt(4);
        startGame();
        assertTrue(frameCount() >= saved);

        controller.pause().stop().destroy();
        // Truncates the ROM to zero bytes, so the next start must fail to load and finish with the
        // error toast.
        new FileOutputStream(romFile).close();
        start();
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("Failed to load game: Failed to load ROM", ShadowToast.getTextOfLatestToast());
    }
}
