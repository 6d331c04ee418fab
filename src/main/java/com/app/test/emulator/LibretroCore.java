package com.app.test.emulator;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Stand-in for a native libretro core (snes9x) behind a JNI bridge; neither exists on this
 * machine. It offers the calls EmulatorActivity makes and runs them on the Java stand-in core
 * ({@link SNESEmulator}): initCore accepts any readable core file, loadGame reads the ROM file,
 * and input is asked for one libretro joypad id (0-11) at a time.
 */
public class LibretroCore {

    /** Asked once per frame for each RETRO_DEVICE_ID_JOYPAD_* id. */
    public interface InputCallback {
        boolean isPressed(int buttonId);
    }

    final SNESEmulator emulator = new SNESEmulator();
    private boolean coreReady;
    private boolean gameLoaded;

    public LibretroCore(Context context) {
    }

    public boolean initCore(String corePath) {
        coreReady = new File(corePath).canRead();
        return coreReady;
    }

    public void setInputCallback(InputCallback callback) {
        emulator.setInputCallback(() -> {
            int buttons = 0;
            for (int id = 0; id < 12; id++) {
                if (callback.isPressed(id)) buttons |= 1 << id;
            }
            return buttons;
        });
    }

    public boolean loadGame(String romPath) {
        File romFile = new File(romPath);
        try (DataInputStream in = new DataInputStream(new FileInputStream(romFile))) {
            byte[] rom = new byte[(int) romFile.length()];
            in.readFully(rom);
            gameLoaded = coreReady && emulator.loadROM(rom);
        } catch (Exception e) {
            gameLoaded = false;
        }
        return gameLoaded;
    }

    public boolean isGameLoaded() {
        return gameLoaded;
    }

    public void runFrame() {
        emulator.runFrame();
    }

    public void reset() {
        emulator.reset();
    }

    public byte[] saveState() {
        return emulator.saveState();
    }

    public boolean loadState(byte[] state) {
        return emulator.loadState(state);
    }

    public void shutdown() {
        gameLoaded = false;
        emulator.shutdown();
    }
}
