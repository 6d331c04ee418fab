/*
 * Binds each setting control to one key of the prefs file and writes with apply on every change.
 * The static getters hold the defaults, and onCreateView seeds each control from those same
 * getters, so an unset key shows its default. Writes come only from the controls' listeners, and a
 * spinner typically reports its first selection once laid out. That stores the shown value even if
 * the user never touches it.
 */
package com.app.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen. Each value lives in App's prefs file; other screens read it through the
 * static getters.
 */
public class SettingsFragment extends Fragment {

    /**
     * Name of the SharedPreferences file that every getter and listener uses.
     */
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_DEFAULT_PLAYER = "default_player";
    private static final String KEY_SHOW_ADULT = "show_adult_in_lists";
    private static final String KEY_TOUCH_CONTROLS = "emulator_touch_controls";
    private static final String KEY_ASPECT_RATIO = "emulator_aspect_ratio";
    private static final String KEY_CONTROL_OPACITY = "emulator_control_opacity";
    private static final String KEY_AUTO_SAVE = "emulator_auto_save";
    private static final String KEY_VIBRATION = "emulator_vibration";
    private static final String KEY_AUTO_LOAD = "emulator_auto_load";

    /**
     * The framework returns the same cached instance for a given name, so calling this on each
     * read or write is cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** "always_ask", "internal", or the package name of an external player. */
    public static String getDefaultPlayer(Context context) {
        // Unset means "always_ask".
        return prefs(context).getString(KEY_DEFAULT_PLAYER, "always_ask");
    }

    public static boolean shouldShowAdultInLists(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_ADULT, false);
    }

    public static boolean getShowTouchControls(Context context) {
        return prefs(context).getBoolean(KEY_TOUCH_CONTROLS, true);
    }

    /** Index into R.array.aspect_ratio_modes: 0 original, 1 stretch to screen. */
    public static int getEmulatorAspectRatio(Context context) {
        // Default 0, original.
        return prefs(context).getInt(KEY_ASPECT_RATIO, 0);
    }

    /** Percentage, 0-100. */
    public static int getControlOpacity(Context context) {
        // Default 70.
        return prefs(context).getInt(KEY_CONTROL_OPACITY, 70);
    }

    public static boolean getEmulatorAutoSave(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_SAVE, false);
    }

    public static boolean getEmulatorVibration(Context context) {
        return prefs(context).getBoolean(KEY_VIBRATION, true);
    }

    public static boolean getEmulatorAutoLoad(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_LOAD, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        Context context = requireContext();
        bindPlayer(root.findViewById(R.id.spinner_default_player));
        bindSwitch(root, R.id.switch_show_adult, KEY_SHOW_ADULT, shouldShowAdultInLists(context));
        bindSwitch(root, R.id.switch_touch_controls, KEY_TOUCH_CONTROLS, getShowTouchControls(context));
        bindSwitch(root, R.id.switch_auto_save, KEY_AUTO_SAVE, getEmulatorAutoSave(context));
        bindSwitch(root, R.id.switch_vibration, KEY_VIBRATION, getEmulatorVibration(context));
        bindSwitch(root, R.id.switch_auto_load, KEY_AUTO_LOAD, getEmulatorAutoLoad(context));

        Spinner aspect = root.findViewById(R.id.spinner_aspect_ratio);
        // Seeded before the listener is attached.
        aspect.setSelection(getEmulatorAspectRatio(context));
        // Stores the spinner position itself, so the order of R.array.aspect_ratio_modes must
        // match the index meanings of the getter.
        onSelected(aspect, position -> prefs(context).edit().putInt(KEY_ASPECT_RATIO, position).apply());

        SeekBar opacity = root.findViewById(R.id.seek_control_opacity);
        opacity.setProgress(getControlOpacity(context));
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes on every step of a drag, not only on release.
                prefs(context).edit().putInt(KEY_CONTROL_OPACITY, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return root;
    }

    /** Offers "always ask", then the options of PlayerSelectionDialog. */
    private void bindPlayer(Spinner spinner) {
        Context context = requireContext();
        List<String> values = new ArrayList<>();
        List<String> names = new ArrayList<>();
        values.add("always_ask");
        names.add(getString(R.string.always_ask));
        for (PlayerSelectionDialog.PlayerOption option : PlayerSelectionDialog.getPlayerOptions(context)) {
            // Values match names by position, for example index 0 "always_ask", 1 "internal", then
            // one package name per external player.
            values.add(option.isInternalPlayer ? "internal" : option.packageName);
            names.add(option.name);
        }
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
        // indexOf gives -1 when the stored package is no longer offered, and Math.max turns that
        // into 0, "always ask".
        spinner.setSelection(Math.max(0, values.indexOf(getDefaultPlayer(context))));
        // values.get(position) matches the shown name because both lists were built in the same
        // order.
        onSelected(spinner, position -> prefs(context).edit()
                .putString(KEY_DEFAULT_PLAYER, values.get(position)).apply());
    }

    private interface PositionListener {
        void onPosition(int position);
    }

    /**
     * Wraps the two-method listener so callers pass one lambda; "nothing selected" is ignored.
     */
    private static void onSelected(Spinner spinner, PositionListener listener) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void bindSwitch(View root, int id, String key, boolean value) {
        CompoundButton button = root.findViewById(id);
        button.setChecked(value);
        // Each switch writes its own key as soon as it flips.
        button.setOnCheckedChangeListener((b, checked) ->
                prefs(b.getContext()).edit().putBoolean(key, checked).apply());
    }
}
