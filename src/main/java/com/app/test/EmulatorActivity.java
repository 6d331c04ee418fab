/*
 * Runs one SNES game fullscreen from a ROM path passed in the launching intent. It prefers a
 * native libretro core if the library file exists in the app's native library directory and
 * initializes; otherwise it uses a Java emulator. A GL renderer draws the chosen core
 * continuously, while a separate thread steps frames at about 60 per second once a background
 * loader has read and loaded the ROM. Touch buttons, gamepad keys and joystick motion all write
 * one shared bitmask, controllerState, which the core reads through its input callback. Save
 * states are per-ROM files: slot 0 is written automatically on timer, pause and destroy, and slot
 * 1 is used from the in-game menu.
 */
package com.app.test;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.test.emulator.EmulatorRenderer;
import com.app.test.emulator.LibretroCore;
import com.app.test.emulator.SNESEmulator;
import com.app.test.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Fullscreen SNES Emulator Activity with keyboard, gamepad, and touch controls
 */
public class EmulatorActivity extends AppCompatActivity {
    private static final String TAG = "EmulatorActivity";
    
    /**
     * Intent extra keys. onCreate ends the activity unless EXTRA_ROM_PATH names an existing file;
     * EXTRA_GAME_NAME is only stored in gameName.
     */
    public static final String EXTRA_ROM_PATH = "rom_path";
    public static final String EXTRA_GAME_NAME = "game_name";
    
    // SNES Button constants
    public static final int BTN_B = 0x0001;
    public static final int BTN_Y = 0x0002;
    public static final int BTN_SELECT = 0x0004;
    public static final int BTN_START = 0x0008;
    /**
     * Each button is one bit, so any combination can be held at once. The four directions take
     * bits 0x10 to 0x80, which together make the 0xF0 mask used when d-pad and analog input are
     * merged.
     */
    public static final int BTN_UP = 0x0010;
    public static final int BTN_DOWN = 0x0020;
    public static final int BTN_LEFT = 0x0040;
    public static final int BTN_RIGHT = 0x0080;
    public static final int BTN_A = 0x0100;
    public static final int BTN_X = 0x0200;
    public static final int BTN_L = 0x0400;
    public static final int BTN_R = 0x0800;
    
    // Auto-save interval (60 seconds)
    private static final int AUTO_SAVE_INTERVAL = 60000;
    
    // UI Components
    private GLSurfaceView emulatorSurface;
    private RelativeLayout controlsOverlay;
    private FrameLayout menuOverlay;
    private FrameLayout loadingOverlay;
    private TextView loadingText;
    
    // Touch control buttons
    private Button btnDpadUp, btnDpadDown, btnDpadLeft, btnDpadRight;
    private Button btnA, btnB, btnX, btnY;
    private Button btnL, btnR, btnStart, btnSelect, btnMenu;
    
    // Menu buttons
    private Button menuResume, menuSaveState, menuLoadState;
    private Button menuToggleControls, menuReset, menuExit;
    
    // Emulator core
    private LibretroCore libretroCore;
    private SNESEmulator emulator;
    private EmulatorRenderer renderer;
    private String romPath;
    private String gameName;
    /**
     * Whole ROM file read into memory on the loader thread; only the Java emulator is given these
     * bytes, because the native core loads straight from romPath.
     */
    private byte[] romData;
    /**
     * Selects which core every later call goes to: when true, libretroCore is used and emulator
     * stays null; when false, emulator is created and libretroCore is set up but never given a
     * game.
     */
    private boolean useLibretro = false;
    private File saveStatesDir;
    /**
     * Bound to the main looper, so periodic auto-saves run on the UI thread, the same thread that
     * runs menu saves and lifecycle saves.
     */
    private Handler autoSaveHandler;
    private Runnable autoSaveRunnable;
    
    // State
    private volatile boolean isRunning = false;
    /**
     * Written on the UI thread (menu, lifecycle) and polled by the emulation thread on every loop
     * pass, hence volatile.
     */
    private volatile boolean isPaused = false;
    /**
     * Live SNES button mask read by the core's input callback on another thread. All
     * read-modify-write updates happen in UI-thread input handlers, so only visibility across
     * threads needs volatile.
     */
    private volatile int controllerState = 0;
    /**
     * D-pad keys and stick or hat motion keep separate direction masks. That way, releasing one
     * source does not cancel a direction still held on the other; both are ORed into the direction
     * bits of controllerState.
     */
    private volatile int dpadState = 0;  // Track dpad and analog separately
    private volatile int analogState = 0;
    private boolean showTouchControls = true;
    private boolean autoLoadEnabled;
    
    // Settings - loaded from preferences
    private int aspectRatioMode;
    /**
     * A value of 0 or below is treated as unset, and both opacity users fall back to 0.7.
     */
    private float controlOpacity;  // 0.0-1.0
    private boolean autoSaveEnabled;
    private boolean vibrationEnabled;
    private Vibrator vibrator;
    
    private Thread emulatorThread;
    /**
     * Set only after initEmulator has given the surface its renderer. The lifecycle callbacks
     * check it because GLSurfaceView pause and resume need a renderer to be set first.
     */
    private volatile boolean rendererInitialized = false;
    
    /**
     * Order matters here. Settings load before initViews so visibility and opacity can be applied,
     * views are bound before listeners are attached, and setupAutoSave creates the handler before
     * initEmulator's loader thread can post the first auto-save.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set fullscreen
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake during play, since touch and gamepad input do not always count
        // as user activity for the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_emulator);
        
        // Load settings
        loadEmulatorSettings();
        
        // Initialize vibrator
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        // Get extras
        Intent intent = getIntent();
        romPath = intent.getStringExtra(EXTRA_ROM_PATH);
        gameName = intent.getStringExtra(EXTRA_GAME_NAME);
        
        // A missing extra or a path to nothing ends the activity before any view, handler or core
        // is created.
        if (romPath == null || !new File(romPath).exists()) {
            Toast.makeText(this, "ROM file not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Initialize save states directory
        saveStatesDir = new File(getFilesDir(), "savestates");
        // Every ROM's slot files share this one directory; getSaveStatePath names them after the
        // ROM file.
        if (!saveStatesDir.exists()) {
            saveStatesDir.mkdirs();
        }
        
        // Initialize views
        initViews();
        
        // Setup touch controls
        setupTouchControls();
        
        // Setup menu buttons
        setupMenuButtons();
        
        // Setup auto-save
        setupAutoSave();
        
        // Initialize emulator
        initEmulator();
    }
    
    /**
     * Binds every control from activity_emulator, then applies the visibility and opacity from
     * loadEmulatorSettings, which therefore has to run first.
     */
    private void initViews() {
        emulatorSurface = findViewById(R.id.emulator_surface);
        controlsOverlay = findViewById(R.id.controls_overlay);
        menuOverlay = findViewById(R.id.menu_overlay);
        loadingOverlay = findViewById(R.id.loading_overlay);
        loadingText = findViewById(R.id.loading_text);
        
        // D-Pad
        btnDpadUp = findViewById(R.id.btn_dpad_up);
        btnDpadDown = findViewById(R.id.btn_dpad_down);
        btnDpadLeft = findViewById(R.id.btn_dpad_left);
        btnDpadRight = findViewById(R.id.btn_dpad_right);
        
        // Action buttons
        btnA = findViewById(R.id.btn_a);
        btnB = findViewById(R.id.btn_b);
        btnX = findViewById(R.id.btn_x);
        btnY = findViewById(R.id.btn_y);
        
        // Bumpers and special
        btnL = findViewById(R.id.btn_l);
        btnR = findViewById(R.id.btn_r);
        btnStart = findViewById(R.id.btn_start);
        btnSelect = findViewById(R.id.btn_select);
        btnMenu = findViewById(R.id.btn_menu);
        
        // Menu buttons
        menuResume = findViewById(R.id.menu_resume);
        menuSaveState = findViewById(R.id.menu_save_state);
        menuLoadState = findViewById(R.id.menu_load_state);
        menuToggleControls = findViewById(R.id.menu_toggle_controls);
        menuReset = findViewById(R.id.menu_reset);
        menuExit = findViewById(R.id.menu_exit);
        
        // Apply touch controls visibility
        controlsOverlay.setVisibility(showTouchControls ? View.VISIBLE : View.GONE);
        
        // Apply control opacity
        applyControlOpacity();
    }
    
    /**
     * Picks the core, wires the renderer to it and starts the loader thread. The GL surface is
     * configured here on the UI thread because a GLSurfaceView accepts setRenderer only once, and
     * its context version must be set before that.
     */
    private void initEmulator() {
        loadingText.setText("Initializing emulator...");
        
        // Try to use native libretro core first
        libretroCore = new LibretroCore(this);
        
        String coreDir = getApplicationInfo().nativeLibraryDir;
        // The native core is found as a plain file in the app's native library directory. If the
        // file is missing or initCore returns false, useLibretro stays false and the Java emulator
        // is used instead.
        String corePath = coreDir + "/libsnes9x_libretro_android.so";
        File coreFile = new File(corePath);
        
        if (coreFile.exists()) {
            Logger.d(TAG, "Found snes9x core at: " + corePath);
            if (libretroCore.initCore(corePath)) {
                useLibretro = true;
                Logger.d(TAG, "Using native LibretroCore (snes9x)");
                
                // Setup input callback
                libretroCore.setInputCallback(buttonId -> {
                    int buttonMask = buttonIdToMask(buttonId);
                    return (controllerState & buttonMask) != 0;
                });
            } else {
                Logger.w(TAG, "Failed to initialize libretro core, falling back to Java emulator");
            }
        } else {
            Logger.d(TAG, "snes9x core not found at: " + corePath);
        }
        
        // Fallback to Java emulator if libretro not available
        if (!useLibretro) {
            // The Java emulator pulls the whole mask at once instead of asking button by button.
            emulator = new SNESEmulator();
            emulator.setInputCallback(() -> controllerState);
            Logger.d(TAG, "Using Java placeholder emulator");
        }
        
        // Setup renderer
        if (useLibretro) {
            renderer = new EmulatorRenderer(libretroCore);
        } else {
            renderer = new EmulatorRenderer(emulator);
        }
        renderer.setAspectRatioMode(aspectRatioMode);
        
        // Requests an OpenGL ES 2 context; this has to come before setRenderer.
        emulatorSurface.setEGLContextClientVersion(2);
        emulatorSurface.setRenderer(renderer);
        // Drawing runs on the GL thread at display rate, independent of the emulation thread's
        // frame pacing.
        emulatorSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        rendererInitialized = true;
        
        // Load ROM in background
        new Thread(() -> {
            // Reading and loading the ROM happen off the UI thread, and every view change is
            // posted back through runOnUiThread.
            try {
                runOnUiThread(() -> loadingText.setText("Loading ROM..."));
                
                // Load ROM data
                File romFile = new File(romPath);
                // The buffer is sized from the file length cast to int and filled with a single
                // read; the byte count that read returns is only logged.
                romData = new byte[(int) romFile.length()];
                try (FileInputStream fis = new FileInputStream(romFile)) {
                    int bytesRead = fis.read(romData);
                    Logger.d(TAG, "Loaded ROM: " + romPath + " (" + bytesRead + " bytes)");
                }
                
                boolean success;
                if (useLibretro) {
                    // The native core opens the file itself from the path, while the Java emulator
                    // takes the bytes read above.
                    success = libretroCore.loadGame(romPath);
                } else {
                    success = emulator.loadROM(romData);
                }
                
                if (success) {
                    runOnUiThread(() -> {
                        // A screen closed while the ROM loaded has shut its core down already.
                        if (isDestroyed()) return;
                        // Runs only after a successful load. The loop starts before the slot 0
                        // auto-load, so a restored state is applied while the emulation thread is
                        // already stepping frames.
                        loadingOverlay.setVisibility(View.GONE);
                        startEmulation();
                        
                        // Auto-load saved state if enabled (from Settings)
                        if (autoLoadEnabled) {
                            // Slot 0 is the same slot written by auto-save, onPause, onDestroy and
                            // "save and exit", so play resumes from the last automatic save.
                            loadState(0); // Slot 0 for auto-save/load
                        }
                        
                        // Start auto-save if enabled
                        if (autoSaveEnabled) {
                            // The first auto-save tick is scheduled only here, after a game
                            // exists; from then on the runnable reschedules itself.
                            autoSaveHandler.postDelayed(autoSaveRunnable, AUTO_SAVE_INTERVAL);
                        }
                        
                        Logger.d(TAG, "Emulator started successfully");
                    });
                } else {
                    // Throwing sends a failed core load down the same toast-and-finish path as an
                    // I/O error.
                    throw new Exception("Failed to load ROM");
                }
                
            } catch (Exception e) {
                Logger.e(TAG, "Failed to initialize emulator: " + e.getMessage(), e);
                runOnUiThread(() -> {
                    Toast.makeText(this, "Failed to load game: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        }).start();
    }
    
    /**
     * Maps libretro joypad ids 0 to 11 to this class's bits, which are laid out so id n gives 1 <<
     * n; for example, id 4 gives 0x10 (up) and id 11 gives 0x800 (R). Any other id returns 0,
     * which the callback reports as not pressed.
     */
    private int buttonIdToMask(int buttonId) {
        switch (buttonId) {
            case 0: return BTN_B;      // RETRO_DEVICE_ID_JOYPAD_B
            case 1: return BTN_Y;      // RETRO_DEVICE_ID_JOYPAD_Y
            case 2: return BTN_SELECT; // RETRO_DEVICE_ID_JOYPAD_SELECT
            case 3: return BTN_START;  // RETRO_DEVICE_ID_JOYPAD_START
            case 4: return BTN_UP;     // RETRO_DEVICE_ID_JOYPAD_UP
            case 5: return BTN_DOWN;   // RETRO_DEVICE_ID_JOYPAD_DOWN
            case 6: return BTN_LEFT;   // RETRO_DEVICE_ID_JOYPAD_LEFT
            case 7: return BTN_RIGHT;  // RETRO_DEVICE_ID_JOYPAD_RIGHT
            case 8: return BTN_A;      // RETRO_DEVICE_ID_JOYPAD_A
            case 9: return BTN_X;      // RETRO_DEVICE_ID_JOYPAD_X
            case 10: return BTN_L;     // RETRO_DEVICE_ID_JOYPAD_L
            case 11: return BTN_R;     // RETRO_DEVICE_ID_JOYPAD_R
            default: return 0;
        }
    }
    
    private void setupTouchControls() {
        // D-Pad
        setupButtonTouch(btnDpadUp, BTN_UP);
        setupButtonTouch(btnDpadDown, BTN_DOWN);
        setupButtonTouch(btnDpadLeft, BTN_LEFT);
        setupButtonTouch(btnDpadRight, BTN_RIGHT);
        
        // Action buttons  
        setupButtonTouch(btnA, BTN_A);
        setupButtonTouch(btnB, BTN_B);
        setupButtonTouch(btnX, BTN_X);
        setupButtonTouch(btnY, BTN_Y);
        
        // Bumpers and special
        setupButtonTouch(btnL, BTN_L);
        setupButtonTouch(btnR, BTN_R);
        setupButtonTouch(btnStart, BTN_START);
        setupButtonTouch(btnSelect, BTN_SELECT);
        
        // Menu button
        btnMenu.setOnClickListener(v -> showMenu());
    }
    
    /**
     * Press sets the bit and raises the button to full alpha; release or cancel clears the bit and
     * restores the configured alpha. Returning true for every action consumes the gesture, so the
     * view keeps getting its events. Handling CANCEL keeps a bit from sticking when the system
     * takes the touch away.
     */
    private void setupButtonTouch(Button button, int buttonMask) {
        button.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    controllerState |= buttonMask;
                    // Full opacity when pressed
                    button.setAlpha(1.0f);
                    // Vibrate on press
                    vibrateButton();
                    return true;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    controllerState &= ~buttonMask;
                    // Restore opacity when released
                    float opacity = controlOpacity > 0 ? controlOpacity : 0.7f;
                    button.setAlpha(opacity);
                    return true;
            }
            return true;
        });
    }
    
    /**
     * Gives a 20 ms tap on each touch press and returns silently when vibration is off or there is
     * no vibrator. API 26 and later use VibrationEffect; older releases use the millisecond
     * overload.
     */
    private void vibrateButton() {
        if (!vibrationEnabled || vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(20);
        }
    }
    
    /**
     * Manual menu saves and loads use slot 1, which is kept apart from automatic slot 0, so a
     * timed or lifecycle save never overwrites a state the player chose to keep.
     */
    private void setupMenuButtons() {
        menuResume.setOnClickListener(v -> hideMenu());
        
        menuSaveState.setOnClickListener(v -> {
            saveState(1);
            hideMenu();
        });
        
        menuLoadState.setOnClickListener(v -> {
            loadState(1);
            hideMenu();
        });
        
        // The toggle affects this session only; nothing here writes it back to settings.
        menuToggleControls.setOnClickListener(v -> {
            showTouchControls = !showTouchControls;
            controlsOverlay.setVisibility(showTouchControls ? View.VISIBLE : View.GONE);
            Toast.makeText(this, showTouchControls ? "Controls shown" : "Controls hidden",
                    Toast.LENGTH_SHORT).show();
        });
        
        menuReset.setOnClickListener(v -> showResetDialog());
        
        menuExit.setOnClickListener(v -> showExitDialog());
    }
    
    /**
     * Setting isPaused first stops frame stepping. Clearing all three masks releases anything
     * held, so the game sees no buttons while keys drive the menu. The focus request is posted so
     * it runs after the overlay has become visible.
     */
    private void showMenu() {
        isPaused = true;
        controllerState = 0; // Release all buttons
        dpadState = 0;
        analogState = 0;
        menuOverlay.setVisibility(View.VISIBLE);
        // Request focus on first menu button for gamepad navigation
        menuResume.post(() -> {
            menuResume.requestFocus();
            menuResume.requestFocusFromTouch();
        });
    }
    
    /**
     * Clears controllerState again before unpausing, so the game resumes with no buttons reported
     * as held.
     */
    private void hideMenu() {
        menuOverlay.setVisibility(View.GONE);
        controllerState = 0; // Release all buttons
        isPaused = false;
    }
    
    /**
     * Uses a custom layout inside an AlertDialog, and its buttons are looked up only after show(),
     * once the dialog's content exists. "Save and exit" writes slot 0, the slot auto-load reads,
     * before finishing.
     */
    private void showExitDialog() {
        // Create custom styled dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        android.view.LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_emulator_exit, null);
        builder.setView(dialogView);
        
        Dialog dialog = builder.create();
        dialog.show();
        
        // Get buttons from custom layout
        Button btnSaveExit = dialog.findViewById(R.id.btn_save_exit);
        Button btnExit = dialog.findViewById(R.id.btn_exit);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        
        btnSaveExit.setOnClickListener(v -> {
            saveState(0);
            dialog.dismiss();
            finish();
        });
        
        btnExit.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        
        // Set focus on Cancel button for B button navigation
        btnCancel.requestFocus();
    }
    
    /**
     * A plain Dialog with no title and a transparent window background (ColorDrawable(0) is fully
     * transparent), so only the custom layout is drawn. Yes resets whichever core is active, then
     * closes the menu, which also unpauses.
     */
    private void showResetDialog() {
        // Create custom dialog
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_emulator_reset);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        Button btnYes = dialog.findViewById(R.id.btn_yes);
        Button btnNo = dialog.findViewById(R.id.btn_no);
        
        btnYes.setOnClickListener(v -> {
            if (useLibretro && libretroCore != null) {
                libretroCore.reset();
            } else if (emulator != null) {
                emulator.reset();
            }
            dialog.dismiss();
            hideMenu();
        });
        
        btnNo.setOnClickListener(v -> dialog.dismiss());
        
        dialog.show();
        
        // Set focus on No button for B button navigation
        btnNo.requestFocus();
    }
    
    /**
     * Creates a runnable that reposts itself every 60 000 ms while autoSaveEnabled holds. It
     * writes only while the game is running and not paused, so menu time and backgrounding skip a
     * save without stopping the timer. The first post happens after a successful load, and
     * onDestroy removes it.
     */
    private void setupAutoSave() {
        autoSaveHandler = new Handler(Looper.getMainLooper());
        autoSaveRunnable = new Runnable() {
            @Override
            public void run() {
                // A tick that lands while the menu is open or the activity is paused is skipped;
                // the next try comes a full interval later.
                if (isRunning && !isPaused && autoSaveEnabled) {
                    saveState(0); // Auto-save to slot 0
                    Logger.d(TAG, "Auto-saved state");
                }
                if (autoSaveEnabled) {
                    autoSaveHandler.postDelayed(this, AUTO_SAVE_INTERVAL);
                }
            }
        };
    }
    
    /**
     * Asks the active core for a state buffer and writes it to the slot's file. The native core is
     * asked only once isGameLoaded is true; a null buffer writes nothing and shows nothing. Slot 0
     * stays silent on success and on failure, while other slots show a toast.
     */
    private void saveState(int slot) {
        try {
            byte[] stateData = null;
            
            if (useLibretro && libretroCore != null && libretroCore.isGameLoaded()) {
                stateData = libretroCore.saveState();
            } else if (emulator != null) {
                stateData = emulator.saveState();
            }
            
            if (stateData != null) {
                String filename = getSaveStatePath(slot);
                File stateFile = new File(filename);
                
                // Opening the stream truncates any earlier state in the same slot, so each slot
                // holds only the latest save.
                try (FileOutputStream fos = new FileOutputStream(stateFile)) {
                    fos.write(stateData);
                }
                
                if (slot != 0) { // Don't toast for auto-save
                    Toast.makeText(this, "State saved to slot " + slot, Toast.LENGTH_SHORT).show();
                }
                Logger.d(TAG, "Saved state to slot " + slot);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to save state: " + e.getMessage(), e);
            if (slot != 0) {
                Toast.makeText(this, "Failed to save state", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Reads the whole slot file and hands it to the active core. A missing file returns early,
     * with a toast only for manual slots. A false result from the core is silent, and only true is
     * logged and toasted.
     */
    private void loadState(int slot) {
        try {
            String filename = getSaveStatePath(slot);
            File stateFile = new File(filename);
            
            if (!stateFile.exists()) {
                if (slot != 0) {
                    Toast.makeText(this, "No save state in slot " + slot, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            
            // The buffer is sized from the file length and filled with one read, the same way the
            // ROM is loaded.
            byte[] stateData = new byte[(int) stateFile.length()];
            try (FileInputStream fis = new FileInputStream(stateFile)) {
                fis.read(stateData);
            }
            
            boolean success = false;
            
            if (useLibretro && libretroCore != null && libretroCore.isGameLoaded()) {
                success = libretroCore.loadState(stateData);
            } else if (emulator != null) {
                success = emulator.loadState(stateData);
            }
            
            if (success) {
                if (slot != 0) {
                    Toast.makeText(this, "State loaded from slot " + slot, Toast.LENGTH_SHORT).show();
                }
                Logger.d(TAG, "Loaded state from slot " + slot);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to load state: " + e.getMessage(), e);
            if (slot != 0) {
                Toast.makeText(this, "Failed to load state", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Builds the path from the ROM file name with only its last extension removed. For example,
     * /roms/Game.v1.sfc with slot 1 gives savestates/Game.v1.state1, and a name without a dot is
     * kept whole.
     */
    private String getSaveStatePath(int slot) {
        String romName = new File(romPath).getName();
        // Remove extension
        int dotIndex = romName.lastIndexOf('.');
        if (dotIndex >= 0) {
            romName = romName.substring(0, dotIndex);
        }
        return new File(saveStatesDir, romName + ".state" + slot).getAbsolutePath();
    }
    
    /**
     * Returns early if the loop is already running. Otherwise it starts a named thread that steps
     * one frame per pass until isRunning is cleared, and this loop, not the GL render mode, sets
     * the emulation speed.
     */
    private void startEmulation() {
        if (isRunning) return;
        isRunning = true;
        isPaused = false;
        
        emulatorThread = new Thread(() -> {
            Logger.d(TAG, "Emulation thread started (useLibretro=" + useLibretro + ")");
            // Integer division makes the budget 16 ms, so the target is about 62.5 frames per
            // second rather than exactly 60.
            final long frameTime = 1000 / 60; // 60 FPS target
            
            while (isRunning) {
                if (!isPaused) {
                    long currentTime = System.currentTimeMillis();
                    
                    // Run emulation frame
                    if (useLibretro && libretroCore != null) {
                        libretroCore.runFrame();
                    } else if (emulator != null) {
                        emulator.runFrame();
                    }
                    
                    // Frame rate limiting
                    long elapsed = System.currentTimeMillis() - currentTime;
                    // The frame sleeps for the rest of its budget; for example, a 5 ms frame
                    // sleeps 11 ms. A frame that runs 16 ms or longer starts the next frame at
                    // once with no catch-up.
                    long sleepTime = frameTime - elapsed;
                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                } else {
                    try {
                        // While paused, the loop only polls; an interrupt during any sleep ends
                        // the thread.
                        Thread.sleep(16); // Idle while paused
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            Logger.d(TAG, "Emulation thread stopped");
        }, "EmulatorThread");
        emulatorThread.start();
    }
    
    /**
     * Clearing isRunning ends the loop at its next check, and interrupt cuts a sleep short. The
     * join waits at most one second, so teardown cannot block on a frame that is still running.
     */
    private void stopEmulation() {
        isRunning = false;
        if (emulatorThread != null) {
            emulatorThread.interrupt();
            try {
                emulatorThread.join(1000);
            } catch (InterruptedException ignored) {}
        }
    }
    
    /**
     * While the menu is visible, keys drive the menu. Confirm keys click the focused view, B or
     * Back closes the menu, and all other keys go to the framework to move focus. Otherwise,
     * mapped gamepad keys update the masks first, and Back, which handleGamepadInput does not map,
     * opens the menu.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If menu is visible, handle D-pad navigation and button selection
        if (menuOverlay.getVisibility() == View.VISIBLE) {
            // D-pad center or A button to select focused menu item
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || 
                keyCode == KeyEvent.KEYCODE_BUTTON_A ||
                keyCode == KeyEvent.KEYCODE_ENTER) {
                // With nothing focused, a confirm key falls through and reaches the framework.
                View focused = getCurrentFocus();
                if (focused != null) {
                    focused.performClick();
                    return true;
                }
            }
            // B button to close menu
            if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_BACK) {
                hideMenu();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        
        // Handle gamepad input
        if (handleGamepadInput(keyCode, true)) {
            return true;
        }
        
        // Handle back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the menu instead of leaving the activity; leaving goes through the exit
            // dialog.
            showMenu();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * While the menu is open, releases are not mapped. showMenu already cleared the masks, and
     * hideMenu clears controllerState again.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // If menu is visible, pass through for navigation
        if (menuOverlay.getVisibility() == View.VISIBLE) {
            return super.onKeyUp(keyCode, event);
        }
        
        if (handleGamepadInput(keyCode, false)) {
            return true;
        }
        
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Handles only events from a joystick source. Both the stick and the hat axes are read, and
     * the hat wins when either of its axes goes past 0.5, so a hat d-pad overrides a drifting
     * stick.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // If menu is visible, don't handle joystick
        if (menuOverlay.getVisibility() == View.VISIBLE) {
            return super.onGenericMotionEvent(event);
        }
        
        // Handle analog stick
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            float x = event.getAxisValue(MotionEvent.AXIS_X);
            float y = event.getAxisValue(MotionEvent.AXIS_Y);
            
            // Prefer the hat axes when they are pressed
            float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            if (Math.abs(hatX) > 0.5f || Math.abs(hatY) > 0.5f) {
                x = hatX;
                y = hatY;
            }
            
            // Calculate analog directions into analogState (separate from dpadState)
            int newAnalogState = 0;
            
            // A dead zone of ±0.3 per axis keeps stick noise from pressing directions.
            // Screen-style axes grow downward, so negative y means up; for example, x = -0.8 and y
            // = 0.1 give BTN_LEFT only.
            if (x < -0.3f) {
                newAnalogState |= BTN_LEFT;
            } else if (x > 0.3f) {
                newAnalogState |= BTN_RIGHT;
            }
            
            if (y < -0.3f) {
                newAnalogState |= BTN_UP;
            } else if (y > 0.3f) {
                newAnalogState |= BTN_DOWN;
            }
            
            // Update analog state and merge with dpad state
            analogState = newAnalogState;
            // Rebuilds the four direction bits (0xF0) from both sources and keeps every action
            // bit. For example, dpadState 0x10 (up) with analogState 0x40 (left) sets direction
            // bits 0x50 whatever controllerState held before.
            controllerState = (controllerState & ~0xF0) | (dpadState | analogState);
            return true;
        }
        
        return super.onGenericMotionEvent(event);
    }
    
    /**
     * Returns false for keys it does not map, so the caller can still act on Back or pass the key
     * to the framework. Mapped keys are always consumed.
     */
    private boolean handleGamepadInput(int keyCode, boolean pressed) {
        int buttonMask = 0;
        
        switch (keyCode) {
            // D-Pad (use dpad state)
            case KeyEvent.KEYCODE_DPAD_UP:
                buttonMask = BTN_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                buttonMask = BTN_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                buttonMask = BTN_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                buttonMask = BTN_RIGHT;
                break;
                
            // Action buttons
            case KeyEvent.KEYCODE_BUTTON_A:
                buttonMask = BTN_A;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                buttonMask = BTN_B;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                buttonMask = BTN_X;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                buttonMask = BTN_Y;
                break;
                
            // Bumpers
            case KeyEvent.KEYCODE_BUTTON_L1:
                buttonMask = BTN_L;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                buttonMask = BTN_R;
                break;
                
            // Start/Select
            case KeyEvent.KEYCODE_BUTTON_START:
                buttonMask = BTN_START;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                buttonMask = BTN_SELECT;
                break;
                
            default:
                return false;
        }
        
        // Handle D-pad separately from action buttons
        boolean isDpad = (keyCode == KeyEvent.KEYCODE_DPAD_UP || 
                          keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                          keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                          keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
        
        // D-pad keys update dpadState and then merge it with analogState into the 0xF0 bits, the
        // same way onGenericMotionEvent does, so neither source can clear a direction the other
        // still holds.
        if (isDpad) {
            if (pressed) {
                dpadState |= buttonMask;
            } else {
                dpadState &= ~buttonMask;
            }
            // Merge dpad state with analog state
            controllerState = (controllerState & ~0xF0) | (dpadState | analogState);
        } else {
            // Action buttons edit controllerState directly. Key auto-repeat only sets a bit that
            // is already set.
            if (pressed) {
                controllerState |= buttonMask;
            } else {
                controllerState &= ~buttonMask;
            }
        }
        return true;
    }
    
    /**
     * Pauses the GL render thread, stops frame stepping and quietly saves slot 0. The game can
     * therefore be restored later even if the process is killed while in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (emulatorSurface != null && rendererInitialized) {
            emulatorSurface.onPause();
        }
        isPaused = true;
        
        // Auto-save on pause (switching apps, receiving call, etc.)
        saveState(0);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (emulatorSurface != null && rendererInitialized) {
            emulatorSurface.onResume();
        }
        // The game stays paused while the menu is still open.
        isPaused = menuOverlay != null && menuOverlay.getVisibility() == View.VISIBLE;
        // Immersive flags are set again on each resume because the system can clear them while the
        // activity is away.
        hideSystemUI();
    }
    
    /**
     * Teardown order matters. The timer is removed first so no auto-save fires midway, slot 0 is
     * saved while the core still holds the game, and the loop is stopped before either core shuts
     * down, so no frame runs on a core that has been shut down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoSaveHandler != null) {
            autoSaveHandler.removeCallbacks(autoSaveRunnable);
        }
        saveState(0);
        stopEmulation();
        if (useLibretro && libretroCore != null) {
            libretroCore.shutdown();
        }
        if (emulator != null) {
            emulator.shutdown();
        }
        Logger.d(TAG, "EmulatorActivity destroyed");
    }
    
    /**
     * Sticky immersive mode hides the status and navigation bars; a swipe shows them for a moment,
     * and then they hide again on their own.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    
    /**
     * Reads every setting once, at creation, through SettingsFragment's static getters. Opacity is
     * stored as a percentage and divided by 100; for example, 60 becomes 0.6f.
     */
    private void loadEmulatorSettings() {
        showTouchControls = SettingsFragment.getShowTouchControls(this);
        aspectRatioMode = SettingsFragment.getEmulatorAspectRatio(this);
        // Convert percentage (0-100) to opacity (0.0-1.0)
        controlOpacity = SettingsFragment.getControlOpacity(this) / 100.0f;
        autoSaveEnabled = SettingsFragment.getEmulatorAutoSave(this);
        vibrationEnabled = SettingsFragment.getEmulatorVibration(this);
        autoLoadEnabled = SettingsFragment.getEmulatorAutoLoad(this);
        
        Logger.d(TAG, "Loaded settings - touchControls: " + showTouchControls 
            + ", aspectRatio: " + aspectRatioMode
            + ", opacity: " + controlOpacity
            + ", autoSave: " + autoSaveEnabled
            + ", vibration: " + vibrationEnabled
            + ", autoLoad: " + autoLoadEnabled);
    }
    
    /**
     * Applies one alpha to every touch control. A stored 0 percent would make them invisible, so
     * it falls back to 0.7, and buttons missing from the layout are skipped.
     */
    private void applyControlOpacity() {
        float opacity = controlOpacity > 0 ? controlOpacity : 0.7f;
        if (btnDpadUp != null) btnDpadUp.setAlpha(opacity);
        if (btnDpadDown != null) btnDpadDown.setAlpha(opacity);
        if (btnDpadLeft != null) btnDpadLeft.setAlpha(opacity);
        if (btnDpadRight != null) btnDpadRight.setAlpha(opacity);
        if (btnA != null) btnA.setAlpha(opacity);
        if (btnB != null) btnB.setAlpha(opacity);
        if (btnX != null) btnX.setAlpha(opacity);
        if (btnY != null) btnY.setAlpha(opacity);
        if (btnL != null) btnL.setAlpha(opacity);
        if (btnR != null) btnR.setAlpha(opacity);
        if (btnStart != null) btnStart.setAlpha(opacity);
        if (btnSelect != null) btnSelect.setAlpha(opacity);
        if (btnMenu != null) btnMenu.setAlpha(opacity);
    }
}
