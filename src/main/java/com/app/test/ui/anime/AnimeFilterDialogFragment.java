/*
 * Shows a dialog with five spinners for choosing anime genre, type, status, language and sort
 * order, and reports the chosen labels to a listener. newInstance packs the genre list and earlier
 * selections into the fragment arguments, and onCreate copies them back into fields.
 * onCreateDialog then inflates the layout, finds the spinners, fills their adapters, restores
 * earlier selections by matching label text, and wires the buttons, in that order. Apply reads
 * each spinner's selected label, passes all five strings to the listener held in a field set
 * through setFilterListener, then dismisses.
 */
package com.app.test.ui.anime;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.app.test.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnimeFilterDialogFragment extends DialogFragment {
    /**
     * Set only through setFilterListener; when null, Apply still dismisses the dialog but reports
     * nothing.
     */
    private FilterListener filterListener;
    /**
     * Null when the fragment has no arguments; setupSpinners then offers only the "All Genres"
     * entry.
     */
    private List<String> genres;
    /**
     * Earlier selections hold label text, not positions, and are matched against spinner entries;
     * null leaves that spinner on its first entry.
     */
    private String selectedGenre;
    private String selectedType;
    private String selectedStatus;
    private String selectedLanguage;
    private String selectedSort;

    private Spinner genreSpinner;
    private Spinner typeSpinner;
    private Spinner statusSpinner;
    private Spinner languageSpinner;
    private Spinner sortSpinner;

    /**
     * Keys shared by newInstance when writing and onCreate when reading; a change must be made in
     * both places.
     */
    private static final String ARG_GENRES = "genres";
    private static final String ARG_SELECTED_GENRE = "selectedGenre";
    private static final String ARG_SELECTED_TYPE = "selectedType";
    private static final String ARG_SELECTED_STATUS = "selectedStatus";
    private static final String ARG_SELECTED_LANGUAGE = "selectedLanguage";
    private static final String ARG_SELECTED_SORT = "selectedSort";

    /**
     * Each argument is the label exactly as shown in its spinner, so an unfiltered field arrives
     * as its default text, such as "All Types" or "Default".
     */
    public interface FilterListener {
        void onFiltersApplied(String genre, String type, String status, String language, String sort);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with its plain constructor skips this block, so every field stays null.
        if (getArguments() != null) {
            genres = getArguments().getStringArrayList(ARG_GENRES);
            selectedGenre = getArguments().getString(ARG_SELECTED_GENRE);
            selectedType = getArguments().getString(ARG_SELECTED_TYPE);
            selectedStatus = getArguments().getString(ARG_SELECTED_STATUS);
            selectedLanguage = getArguments().getString(ARG_SELECTED_LANGUAGE);
            selectedSort = getArguments().getString(ARG_SELECTED_SORT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // No parent is passed because the view is handed to the builder through setView below.
        View dialogView = inflater.inflate(R.layout.dialog_anime_filter, null);

        // setupViews must run first because the later steps use the spinner fields. loadSavedState
        // needs the adapters from setupSpinners, since it looks positions up through getAdapter().
        setupViews(dialogView);
        setupSpinners();
        loadSavedState();
        setupButtons(dialogView);

        builder.setView(dialogView);
        return builder.create();
    }

    private void setupViews(View view) {
        genreSpinner = view.findViewById(R.id.genre_spinner);
        typeSpinner = view.findViewById(R.id.type_spinner);
        statusSpinner = view.findViewById(R.id.status_spinner);
        languageSpinner = view.findViewById(R.id.language_spinner);
        sortSpinner = view.findViewById(R.id.sort_spinner);
    }

    private void setupSpinners() {
        // Genre Spinner
        List<String> genreList = new ArrayList<>();
        // "All Genres" always sits at position 0, so caller genres shift by one. For example,
        // genres [Action, Drama] puts Drama at position 2.
        genreList.add("All Genres");
        if (genres != null) {
            genreList.addAll(genres);
        }
        ArrayAdapter<String> genreAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_item,
                genreList
        );
        genreAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        genreSpinner.setAdapter(genreAdapter);

        // Type Spinner
        List<String> typeList = Arrays.asList("All Types", "TV", "Movie", "OVA", "ONA", "Special");
        // Each list starts with its no-filter label, which is the position 0 that Reset selects.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_item,
                typeList
        );
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        // Status Spinner
        List<String> statusList = Arrays.asList("All Status", "Finished Airing", "Currently Airing", "Not Yet Aired");
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_item,
                statusList
        );
        statusAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);

        // Language Spinner
        List<String> languageList = Arrays.asList("All Languages", "Sub", "Dub", "Sub & Dub");
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_item,
                languageList
        );
        languageAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);

        // Sort Spinner
        List<String> sortList = Arrays.asList(
                "Default",
                "Recently Added",
                "Recently Updated",
                "Score",
                "Name A-Z",
                "Released Date",
                "Most Watched"
        );
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_item,
                sortList
        );
        sortAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
    }

    private void loadSavedState() {
        if (selectedGenre != null) {
            // The cast holds because setupSpinners installed an ArrayAdapter of strings on every
            // spinner before this runs.
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) genreSpinner.getAdapter();
            // getPosition returns -1 when the saved text is not in the list, for example a genre
            // missing from the current genres. The spinner then keeps its first entry.
            int position = adapter.getPosition(selectedGenre);
            if (position >= 0) genreSpinner.setSelection(position);
        }

        if (selectedType != null) {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) typeSpinner.getAdapter();
            int position = adapter.getPosition(selectedType);
            if (position >= 0) typeSpinner.setSelection(position);
        }

        if (selectedStatus != null) {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) statusSpinner.getAdapter();
            int position = adapter.getPosition(selectedStatus);
            if (position >= 0) statusSpinner.setSelection(position);
        }

        if (selectedLanguage != null) {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) languageSpinner.getAdapter();
            int position = adapter.getPosition(selectedLanguage);
            if (position >= 0) languageSpinner.setSelection(position);
        }

        if (selectedSort != null) {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) sortSpinner.getAdapter();
            int position = adapter.getPosition(selectedSort);
            if (position >= 0) sortSpinner.setSelection(position);
        }
    }

    private void setupButtons(View view) {
        Button cancelButton = view.findViewById(R.id.cancel_button);
        Button resetButton = view.findViewById(R.id.reset_button);
        Button applyButton = view.findViewById(R.id.apply_button);

        // Dismisses without calling the listener, so the caller's current filters are not told of
        // any change.
        cancelButton.setOnClickListener(v -> dismiss());

        resetButton.setOnClickListener(v -> {
            // Reset only moves every spinner back to its no-filter entry; the listener hears
            // nothing until Apply is pressed.
            genreSpinner.setSelection(0);
            typeSpinner.setSelection(0);
            statusSpinner.setSelection(0);
            languageSpinner.setSelection(0);
            sortSpinner.setSelection(0);
        });

        applyButton.setOnClickListener(v -> {
            // The listener gets the values before the dialog closes.
            applyFilters();
            dismiss();
        });
    }

    private void applyFilters() {
        // Each spinner has at least its default entry and a selection is always made, so
        // getSelectedItem yields one of the label strings.
        String genre = genreSpinner.getSelectedItem().toString();
        String type = typeSpinner.getSelectedItem().toString();
        String status = statusSpinner.getSelectedItem().toString();
        String language = languageSpinner.getSelectedItem().toString();
        String sort = sortSpinner.getSelectedItem().toString();

        if (filterListener != null) {
            filterListener.onFiltersApplied(genre, type, status, language, sort);
        }
    }

    /**
     * Sends the five position-0 labels straight to the listener without touching the spinners.
     */
    private void clearFilters() {
        if (filterListener != null) {
            filterListener.onFiltersApplied("All Genres", "All Types", "All Status", "All Languages", "Default");
        }
    }

    /**
     * Call this after creating the instance and before the user can press Apply; otherwise Apply
     * reports nothing.
     */
    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Selections may be null, which leaves the matching spinner on its first entry when the dialog
     * opens.
     */
    public static AnimeFilterDialogFragment newInstance(List<String> genres, String selectedGenre,
                                                        String selectedType, String selectedStatus,
                                                        String selectedLanguage, String selectedSort) {
        AnimeFilterDialogFragment fragment = new AnimeFilterDialogFragment();
        Bundle args = new Bundle();
        // Copies the genres into a new ArrayList, as putStringArrayList requires; a null list
        // becomes empty, so the genre spinner shows only "All Genres".
        args.putStringArrayList(ARG_GENRES, genres != null ? new ArrayList<>(genres) : new ArrayList<>());
        args.putString(ARG_SELECTED_GENRE, selectedGenre);
        args.putString(ARG_SELECTED_TYPE, selectedType);
        args.putString(ARG_SELECTED_STATUS, selectedStatus);
        args.putString(ARG_SELECTED_LANGUAGE, selectedLanguage);
        args.putString(ARG_SELECTED_SORT, selectedSort);
        fragment.setArguments(args);
        return fragment;
    }
}
