/*
 * Dialog for choosing a movie genre, release year, sort order and adult-content flag, reporting
 * the choice to a FilterListener. newInstance packs the starting values into the arguments, and
 * onCreate unpacks them into fields. onCreateDialog finds the views, fills the spinners, selects
 * the starting values and wires the buttons, in that order. Sort strings such as "popularity.desc"
 * and spinner positions are converted in both directions by two matching switch methods that
 * follow the sortOptions array. Apply turns the widgets back into a genre id string, a year or
 * null, a sort string and a boolean, then dismisses the dialog.
 */
package com.app.test.ui.movies;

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
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.app.test.R;
import com.app.test.models.Genre;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog fragment for filtering movies
 */
public class FilterDialogFragment extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; the strings must match
     * between the two methods.
     */
    private static final String ARG_GENRES = "genres";
    private static final String ARG_SELECTED_GENRE = "selectedGenre";
    private static final String ARG_SELECTED_YEAR = "selectedYear";
    private static final String ARG_SELECTED_SORT = "selectedSort";
    private static final String ARG_INCLUDE_ADULT = "includeAdult";

    private List<Genre> genres;
    private String selectedGenre;
    /**
     * Null means no year filter; it is an Integer so that "no year" stays distinct from every real
     * year.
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
     * Interface for receiving filter results
     */
    public interface FilterListener {
        void onFiltersApplied(String genreId, Integer year, String sortBy, boolean includeAdult);
    }

    /**
     * Creates a new instance of FilterDialogFragment
     */
    public static FilterDialogFragment newInstance(List<Genre> genres, String selectedGenre, 
                                                 Integer selectedYear, String selectedSort, 
                                                 boolean includeAdult) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList so the Bundle holds a Serializable list; the copy is made
        // unconditionally, so genres must not be null here.
        args.putSerializable(ARG_GENRES, new ArrayList<>(genres));
        args.putString(ARG_SELECTED_GENRE, selectedGenre);
        // The year key is written only when a year is set, so onCreate can detect its absence with
        // containsKey instead of reading getInt's default of 0.
        if (selectedYear != null) {
            args.putInt(ARG_SELECTED_YEAR, selectedYear);
        }
        args.putString(ARG_SELECTED_SORT, selectedSort);
        args.putBoolean(ARG_INCLUDE_ADULT, includeAdult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            genres = (List<Genre>) getArguments().getSerializable(ARG_GENRES);
            selectedGenre = getArguments().getString(ARG_SELECTED_GENRE);
            if (getArguments().containsKey(ARG_SELECTED_YEAR)) {
                selectedYear = getArguments().getInt(ARG_SELECTED_YEAR);
            }
            // A missing or null sort falls back to "popularity.desc", which is spinner position 0.
            selectedSortBy = getArguments().getString(ARG_SELECTED_SORT, "popularity.desc");
            includeAdult = getArguments().getBoolean(ARG_INCLUDE_ADULT, false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_filter, null);

        initViews(view);
        setupSpinners();
        setCurrentSelections();
        setupButtons(view);

        builder.setView(view);
        return builder.create();
    }

    /**
     * Initializes the view components
     */
    private void initViews(View view) {
        genreSpinner = view.findViewById(R.id.genre_spinner);
        yearSpinner = view.findViewById(R.id.year_spinner);
        sortSpinner = view.findViewById(R.id.sort_spinner);
        adultCheckbox = view.findViewById(R.id.adult_checkbox);
    }

    /**
     * Sets current selection values in the spinners
     */
    private void setCurrentSelections() {
        // Set genre selection
        if (selectedGenre != null && genres != null) {
            // The genre adapter is built from this same list, so list index i is spinner position
            // i; for example, a selectedGenre of "28" selects the genre whose getId() is 28.
            for (int i = 0; i < genres.size(); i++) {
                if (selectedGenre.equals(String.valueOf(genres.get(i).getId()))) {
                    genreSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Set year selection
        if (selectedYear != null) {
            // The cast relies on setupSpinners having installed the String year adapter first.
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) yearSpinner.getAdapter();
            String yearString = String.valueOf(selectedYear);
            // Position 0 is "All Years", and each position i of 1 or more holds the current year
            // minus (i - 1); a year outside that range, such as 1899, matches nothing and leaves
            // "All Years" selected.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (yearString.equals(adapter.getItem(i))) {
                    yearSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Set sort selection
        int sortPosition = getSortPosition(selectedSortBy);
        sortSpinner.setSelection(sortPosition);

        // Set adult checkbox
        adultCheckbox.setChecked(includeAdult);
    }

    /**
     * Converts sort string to spinner position
     */
    private int getSortPosition(String sortBy) {
        // Unknown sort strings map to 0, the same position as "popularity.desc", so the result
        // always lies within the eight sort options.
        switch (sortBy) {
            case "popularity.asc":
                return 1;
            case "vote_average.desc":
                return 2;
            case "vote_average.asc":
                return 3;
            case "release_date.desc":
                return 4;
            case "release_date.asc":
                return 5;
            case "title.asc":
                return 6;
            case "title.desc":
                return 7;
            case "popularity.desc":
            default:
                return 0;
        }
    }

    /**
     * Converts sort position to string value
     */
    private String getSortByFromPosition(int position) {
        // Inverse of getSortPosition; both must stay in step with the order of sortOptions, e.g.
        // position 4 is "Release Date Descending" and "release_date.desc".
        switch (position) {
            case 1:
                return "popularity.asc";
            case 2:
                return "vote_average.desc";
            case 3:
                return "vote_average.asc";
            case 4:
                return "release_date.desc";
            case 5:
                return "release_date.asc";
            case 6:
                return "title.asc";
            case 7:
                return "title.desc";
            case 0:
            default:
                return "popularity.desc";
        }
    }

    /**
     * Sets up button listeners
     */
    private void setupButtons(View view) {
        Button cancelButton = view.findViewById(R.id.cancel_button);
        Button resetButton = view.findViewById(R.id.reset_button);
        Button applyButton = view.findViewById(R.id.apply_button);

        cancelButton.setOnClickListener(v -> dismiss());

        resetButton.setOnClickListener(v -> {
            // Reset filter selections
            genreSpinner.setSelection(0);
            // Year position 0 is "All Years" and sort position 0 is "Popularity Descending",
            // matching the defaults onCreate uses; genre position 0 is just the first genre in the
            // list.
            yearSpinner.setSelection(0);
            sortSpinner.setSelection(0);
            adultCheckbox.setChecked(false);
        });

        applyButton.setOnClickListener(v -> {
            applyFilters();
            dismiss();
        });
    }

    /**
     * Sets up the spinners
     */
    private void setupSpinners() {
        // Setup genre spinner
        if (genres != null && !genres.isEmpty()) {
            // ArrayAdapter shows each Genre through its toString(); with no genres no adapter is
            // set, so applyFilters finds no selected genre and sends a null id.
            ArrayAdapter<Genre> genreAdapter = new ArrayAdapter<>(requireContext(),
                    R.layout.spinner_item, genres);
            genreAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            genreSpinner.setAdapter(genreAdapter);
        }

        // Setup year spinner
        List<String> years = new ArrayList<>();
        years.add("All Years");
        // Years run from the current year down to 1900 inclusive, newest first, after the "All
        // Years" entry.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int year = currentYear; year >= 1900; year--) {
            years.add(String.valueOf(year));
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(requireContext(),
                R.layout.spinner_item, years);
        yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        // Setup sort spinner
        String[] sortOptions = new String[] {
                "Popularity Descending",
                "Popularity Ascending",
                "Rating Descending",
                "Rating Ascending",
                "Release Date Descending",
                "Release Date Ascending",
                "Title A-Z",
                "Title Z-A"
        };

        // The order of these labels defines the positions that getSortPosition and
        // getSortByFromPosition use.
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(requireContext(),
                R.layout.spinner_item, sortOptions);
        sortAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
    }

    /**
     * Applies selected filters and notifies listener
     */
    private void applyFilters() {
        if (filterListener != null) {
            // Get genre
            String genreId = null;
            // A genre with id 0 counts as no genre, so genreId stays null; any other id is sent as
            // its decimal string, e.g. 28 becomes "28".
            Genre selectedGenre = (Genre) genreSpinner.getSelectedItem();
            if (selectedGenre != null && selectedGenre.getId() != 0) {
                genreId = String.valueOf(selectedGenre.getId());
            }

            // Get year
            Integer year = null;
            String yearString = (String) yearSpinner.getSelectedItem();
            // "All Years" becomes null; every other entry is a year string built in setupSpinners,
            // so parsing fails only on unexpected text, which also leaves the year null.
            if (yearString != null && !yearString.equals("All Years")) {
                try {
                    year = Integer.parseInt(yearString);
                } catch (NumberFormatException e) {
                    // Keep null if parsing fails
                }
            }

            // Get sort
            String sortBy = getSortByFromPosition(sortSpinner.getSelectedItemPosition());

            // Get adult
            boolean includeAdult = adultCheckbox.isChecked();

            // Apply filters
            filterListener.onFiltersApplied(genreId, year, sortBy, includeAdult);
        }
    }

    /**
     * Sets the filter listener
     */
    public void setFilterListener(FilterListener listener) {
        // The listener is kept only in this field and not in the arguments; if it is null, Apply
        // just dismisses the dialog.
        this.filterListener = listener;
    }
}
