package com.app.test.emulator;

import com.app.test.EmulatorActivity;

import java.nio.ByteBuffer;

/**
 * Stand-in for an SNES emulator core (the activity's "Java placeholder emulator"): it executes no
 * game code. It keeps the ROM's bytes and, for each frame, draws a 256x224 RGB565 frame buffer
 * from them: rows coloured by the ROM's bytes scrolling with the frame count, a 16x16 cursor that
 * the D-pad bits move, and along the bottom one cell per button bit, lit while that bit is held.
 * Its state (frame count and cursor position) is saved and restored as bytes.
 */
public class SNESEmulator {

    public static final int WIDTH = 256;
    public static final int HEIGHT = 224;
    /** Top row of the button cells; cell i spans x = i * 16 .. i * 16 + 15. */
    public static final int BUTTON_ROW = 208;
    public static final short LIT = (short) 0xFFE0;   // yellow
    private static final short UNLIT = (short) 0x2104; // dark grey
    private static final int STATE_MAGIC = 0x534E4553; // "SNES"

    /** Hands the core the whole button mask (EmulatorActivity.BTN_*) once per frame. */
    public interface InputCallback {
        int getButtons();
    }

    private final short[] frameBuffer = new short[WIDTH * HEIGHT];
    private InputCallback inputCallback;
    private byte[] rom;
    private int frameCount;
    private int cursorX;
    private int cursorY;

    public void setInputCallback(InputCallback callback) {
        inputCallback = callback;
    }

    public synchronized boolean loadROM(byte[] romData) {
        if (romData == null || romData.length == 0) return false;
        rom = romData;
        reset();
        return true;
    }

    public synchronized void runFrame() {
        if (rom == null) return;
        int buttons = inputCallback != null ? inputCallback.getButtons() : 0;
        if ((buttons & EmulatorActivity.BTN_LEFT) != 0) cursorX = Math.max(0, cursorX - 2);
        if ((buttons & EmulatorActivity.BTN_RIGHT) != 0) cursorX = Math.min(WIDTH - 16, cursorX + 2);
        if ((buttons & EmulatorActivity.BTN_UP) != 0) cursorY = Math.max(0, cursorY - 2);
        if ((buttons & EmulatorActivity.BTN_DOWN) != 0) cursorY = Math.min(BUTTON_ROW - 16, cursorY + 2);
        frameCount++;
        draw(buttons);
    }

    private void draw(int buttons) {
        for (int y = 0; y < HEIGHT; y++) {
            int b = rom[(y + frameCount) % rom.length] & 0xFF;
            short rowColour = (short) (((b >> 3) << 11) | ((b >> 2) << 5) | (b >> 3));
            for (int x = 0; x < WIDTH; x++) {
                short colour = rowColour;
                if (y >= BUTTON_ROW) {
                    colour = (buttons & (1 << (x / 16))) != 0 ? LIT : UNLIT;
                } else if (x >= cursorX && x < cursorX + 16 && y >= cursorY && y < cursorY + 16) {
                    colour = (short) 0xFFFF;
                }
                frameBuffer[y * WIDTH + x] = colour;
            }
        }
    }

    public synchronized void reset() {
        frameCount = 0;
        cursorX = (WIDTH - 16) / 2;
        cursorY = (BUTTON_ROW - 16) / 2;
        if (rom != null) draw(0);
    }

    public synchronized byte[] saveState() {
        if (rom == null) return null;
        return ByteBuffer.allocate(16).putInt(STATE_MAGIC).putInt(frameCount).putInt(cursorX).putInt(cursorY).array();
    }

    public synchronized boolean loadState(byte[] state) {
        if (rom == null || state == null || state.length != 16) return false;
        ByteBuffer buffer = ByteBuffer.wrap(state);
        if (buffer.getInt() != STATE_MAGIC) return false;
        frameCount = buffer.getInt();
        cursorX = buffer.getInt();
        cursorY = buffer.getInt();
        draw(0);
        return true;
    }

    /** Copies the last frame into {@code into} (WIDTH * HEIGHT RGB565 pixels). */
    public synchronized void copyFrame(short[] into) {
        System.arraycopy(frameBuffer, 0, into, 0, frameBuffer.length);
    }

    public synchronized void shutdown() {
        rom = null;
    }
}
