/*
 * Builds the list of players, shows it as a dialog and reports the tapped one to a listener.
 * getPlayerOptions asks the package manager for activities that view a video URL and puts the
 * internal player first; SettingsFragment reuses it for its player spinner. The caller sets the
 * listener after newInstance; with no listener set, a choice is ignored.
 */
package com.app.test;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which player plays a stream: the internal player or an installed app that views video.
 */
public class PlayerSelectionDialog extends DialogFragment {

    public interface PlayerSelectionListener {
        void onPlayerSelected(PlayerOption playerOption);
    }

    public static class PlayerOption {
        /**
         * Label shown in the list.
         */
        public final String name;
        public final boolean isInternalPlayer;
        /**
         * Null for the internal player.
         */
        public final String packageName;

        PlayerOption(String name, boolean isInternalPlayer, String packageName) {
            this.name = name;
            this.isInternalPlayer = isInternalPlayer;
            this.packageName = packageName;
        }
    }

    private PlayerSelectionListener listener;

    public static PlayerSelectionDialog newInstance() {
        return new PlayerSelectionDialog();
    }

    public void setPlayerSelectionListener(PlayerSelectionListener listener) {
        this.listener = listener;
    }

    /** The internal player first, then each installed app that handles ACTION_VIEW of video/*. */
    static List<PlayerOption> getPlayerOptions(Context context) {
        List<PlayerOption> options = new ArrayList<>();
        options.add(new PlayerOption(context.getString(R.string.internal_player), true, null));
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL only gives the query a scheme and a type to match; it is never opened.
        intent.setDataAndType(Uri.parse("https://localhost/video"), "video/*");
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            // This app is left out, since its player is already the first option.
            if (!packageName.equals(context.getPackageName())) {
                options.add(new PlayerOption(info.loadLabel(pm).toString(), false, packageName));
            }
        }
        return options;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<PlayerOption> options = getPlayerOptions(requireContext());
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = options.get(i).name;
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.select_player)
                .setItems(names, (dialog, which) -> {
                    if (listener != null) {
                        // which is the tapped index in names, and names was filled in the same
                        // order as options.
                        listener.onPlayerSelected(options.get(which));
                    }
                })
                .create();
    }
}
