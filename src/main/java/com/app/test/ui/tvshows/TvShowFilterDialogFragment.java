/*
 * Dialog that lets the user pick a TV-show genre, release year, sort order and adult-content flag.
 * newInstance packs the current choices into the fragment arguments, and onCreate unpacks them
 * into fields. onCreateDialog builds the widgets, fills the three spinners and preselects them
 * from those fields. Apply reads the widgets back, turns them into a genre id string, an optional
 * year and a sort key, and hands them to the FilterListener set through setFilterListener before
 * the dialog closes.
 */
package com.app.test.ui.tvshows;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.app.test.R;
import com.app.test.models.Genre;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TvShowFilterDialogFragment extends DialogFragment {

    private static final String ARG_GENRES = "genres";
    private static final String ARG_SELECTED_GENRE = "selectedGenre";
    private static final String ARG_SELECTED_YEAR = "selectedYear";
    private static final String ARG_SELECTED_SORT = "selectedSort";
    private static final String ARG_INCLUDE_ADULT = "includeAdult";

    /**
     * Values restored from the arguments; they are only used to preselect the widgets, while the
     * results come from the widgets themselves.
     */
    private List<Genre> genres;
    private String selectedGenre;
    /**
     * A null year means no year filter.
     */
    private Integer selectedYear;
    private String selectedSortBy;
    private boolean includeAdult;
    private FilterListener filterListener;

    private Spinner genreSpinner;
    private Spinner yearSpinner;
    private Spinner sortSpinner;
    private SwitchCompat adultCheckbox;

    /**
     * Callback for the chosen filters; a null genreId or year means that filter is not applied.
     */
    public interface FilterListener {
        void onFiltersApplied(String genreId, Integer year, String sortBy, boolean includeAdult);
    }

    public static TvShowFilterDialogFragment newInstance(List<Genre> genres,
                                                         String selectedGenre,
                                                         Integer selectedYear,
                                                         String selectedSortBy,
                                                         boolean includeAdult) {
        TvShowFilterDialogFragment fragment = new TvShowFilterDialogFragment();
        Bundle args = new Bundle();
        // The genres are copied into an ArrayList because putSerializable needs a Serializable
        // value.
        args.putSerializable(ARG_GENRES, new ArrayList<>(genres));
        args.putString(ARG_SELECTED_GENRE, selectedGenre);
        // The year is stored only when present, so a missing key stands for "no year" and onCreate
        // can tell it apart from any real int.
        if (selectedYear != null) {
            args.putInt(ARG_SELECTED_YEAR, selectedYear);
        }
        args.putString(ARG_SELECTED_SORT, selectedSortBy);
        args.putBoolean(ARG_INCLUDE_ADULT, includeAdult);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            genres = (List<Genre>) getArguments().getSerializable(ARG_GENRES);
            selectedGenre = getArguments().getString(ARG_SELECTED_GENRE);

            // containsKey is needed because getInt would return 0 for a missing key rather than
            // leaving selectedYear null.
            if (getArguments().containsKey(ARG_SELECTED_YEAR)) {
                selectedYear = getArguments().getInt(ARG_SELECTED_YEAR);
            }

            // Bundle.getString with a default also returns the default when null was stored, so a
            // null sort passed to newInstance becomes popularity descending.
            selectedSortBy = getArguments().getString(ARG_SELECTED_SORT, "popularity.desc");
            includeAdult = getArguments().getBoolean(ARG_INCLUDE_ADULT, false);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // Inflated with no parent because the AlertDialog hosts the view through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_tv_filter, null);

        // The order matters: views must be found before adapters are set, and setCurrentSelections
        // reads the year spinner's adapter, so it must run after setupSpinners.
        initViews(view);
        setupSpinners();
        setCurrentSelections();
        setupButtons(view);

        builder.setView(view);
        return builder.create();
    }

    private void initViews(View view) {
        genreSpinner = view.findViewById(R.id.genre_spinner);
        yearSpinner = view.findViewById(R.id.year_spinner);
        sortSpinner = view.findViewById(R.id.sort_spinner);
        adultCheckbox = view.findViewById(R.id.adult_checkbox);
    }

    /**
     * When the genre list is null or empty, the genre spinner gets no adapter, and applyFilters
     * then sees no selected item and sends a null genre.
     */
    private void setupSpinners() {
        // Setup Genre Spinner
        if (genres != null && !genres.isEmpty()) {
            ArrayAdapter<Genre> genreAdapter = new ArrayAdapter<>(
                    requireContext(),
                    R.layout.spinner_item,
                    genres
            );
            genreAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            genreSpinner.setAdapter(genreAdapter);
        }

        // Setup Year Spinner
        List<String> years = new ArrayList<>();
        years.add("All Years");
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Years are listed newest first after the "All Years" entry at position 0, so position k
        // holds the current year minus (k - 1), down to 1950.
        for (int year = currentYear; year >= 1950; year--) {
            years.add(String.valueOf(year));
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(
                requireContext(),
                R.layout.spinner_item,
                years
        );
        yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        // Setup Sort Spinner
        String[] sortOptions = {
                "Popularity Descending", "Popularity Ascending",
                "Rating Descending", "Rating Ascending",
                "First Air Date Descending", "First Air Date Ascending",
                "Name A-Z", "Name Z-A"
        };

        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(
                requireContext(),
                R.layout.spinner_item,
                sortOptions
        );
        sortAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
    }

    @SuppressWarnings("unchecked")
    private void setCurrentSelections() {
        // Set Genre
        if (selectedGenre != null && genres != null) {
            for (int i = 0; i < genres.size(); i++) {
                // The selected genre is kept as a string, so each id is turned into a string
                // before comparing. With no match, the spinner stays at its default position 0.
                if (selectedGenre.equals(String.valueOf(genres.get(i).getId()))) {
                    genreSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Set Year
        if (selectedYear != null) {
            // setupSpinners gave this spinner a String ArrayAdapter, so the cast holds. A year
            // outside the listed range matches nothing and leaves "All Years" selected.
            ArrayAdapter<String> yearAdapter = (ArrayAdapter<String>) yearSpinner.getAdapter();
            String yearStr = String.valueOf(selectedYear);
            for (int i = 0; i < yearAdapter.getCount(); i++) {
                if (yearStr.equals(yearAdapter.getItem(i))) {
                    yearSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Set Sort
        int sortPosition = getSortPosition(selectedSortBy);
        sortSpinner.setSelection(sortPosition);

        // Set Adult Content
        adultCheckbox.setChecked(includeAdult);
    }

    /**
     * Maps a sort key to its row in sortOptions. The order must match both that array and
     * getSortByFromPosition. For example, "vote_average.asc" gives 3, the "Rating Ascending" row.
     */
    private int getSortPosition(String sortBy) {
        switch (sortBy) {
            case "popularity.desc": return 0;
            case "popularity.asc": return 1;
            case "vote_average.desc": return 2;
            case "vote_average.asc": return 3;
            case "first_air_date.desc": return 4;
            case "first_air_date.asc": return 5;
            case "name.asc": return 6;
            case "name.desc": return 7;
            // Any unknown key falls back to the first row, popularity descending.
            default: return 0;
        }
    }

    private void setupButtons(View view) {
        Button cancelButton = view.findViewById(R.id.cancel_button);
        Button resetButton = view.findViewById(R.id.reset_button);
        Button applyButton = view.findViewById(R.id.apply_button);

        // Cancel closes the dialog without calling the listener, so earlier filters stay in
        // effect.
        cancelButton.setOnClickListener(v -> dismiss());

        // Reset only moves the widgets back to their first entries and turns adult content off.
        // Nothing is reported until Apply is pressed.
        resetButton.setOnClickListener(v -> {
            genreSpinner.setSelection(0);
            yearSpinner.setSelection(0);
            sortSpinner.setSelection(0);
            adultCheckbox.setChecked(false);
        });

        // The filters are read before dismissing, while the widgets are still in place.
        applyButton.setOnClickListener(v -> {
            applyFilters();
            dismiss();
        });
    }

    private void applyFilters() {
        // Without a listener, no values are read, but the Apply handler still dismisses the
        // dialog.
        if (filterListener != null) {
            // Get selected genre
            Genre selectedGenreItem = (Genre) genreSpinner.getSelectedItem();
            // A genre with id 0 is treated like no selection and sent as null.
            String genreId = selectedGenreItem != null && selectedGenreItem.getId() != 0 ?
                    String.valueOf(selectedGenreItem.getId()) : null;

            // Get selected year
            String selectedYearStr = (String) yearSpinner.getSelectedItem();
            Integer year = null;
            // The "All Years" entry becomes a null year. Every other entry is a number string
            // built in setupSpinners.
            if (selectedYearStr != null && !selectedYearStr.equals("All Years")) {
                try {
                    year = Integer.parseInt(selectedYearStr);
                } catch (NumberFormatException e) {
                    // Ignore parsing errors
                }
            }

            // Get selected sort option
            String sortBy = getSortByFromPosition(sortSpinner.getSelectedItemPosition());

            // Get adult switch state
            boolean includeAdultContent = adultCheckbox.isChecked();

            // Pass filter values to listener
            filterListener.onFiltersApplied(genreId, year, sortBy, includeAdultContent);
        }
    }

    /**
     * Reverse of getSortPosition. For example, position 5 ("First Air Date Ascending") gives
     * "first_air_date.asc", and any position outside 0 to 7 gives popularity descending.
     */
    private String getSortByFromPosition(int position) {
        switch (position) {
            case 0: return "popularity.desc";
            case 1: return "popularity.asc";
            case 2: return "vote_average.desc";
            case 3: return "vote_average.asc";
            case 4: return "first_air_date.desc";
            case 5: return "first_air_date.asc";
            case 6: return "name.asc";
            case 7: return "name.desc";
            default: return "popularity.desc";
        }
    }
}
