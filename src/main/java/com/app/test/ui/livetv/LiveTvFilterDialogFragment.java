/*
 * Dialog that lets the user pick a live TV source and a channel filter, then reports both to a
 * listener. newInstance stores the starting source, filter and letters in the arguments, and
 * onCreate reads them back into fields. onCreateDialog then builds the spinners from those fields
 * and wires the buttons. The filter list is "All Channels", then "# (Numbers & Symbols)", then
 * each supplied letter. Apply passes the selected source and filter to the FilterListener given
 * through setFilterListener and closes the dialog.
 */
package com.app.test.ui.livetv;

import android.app.Dialog;
import android.os.Bundle;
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
import java.util.List;

/**
 * Dialog fragment for filtering live TV channels
 */
public class LiveTvFilterDialogFragment extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; both methods must use the
     * same strings.
     */
    private static final String ARG_SELECTED_SOURCE = "selectedSource";
    private static final String ARG_SELECTED_FILTER = "selectedFilter";
    private static final String ARG_AVAILABLE_LETTERS = "availableLetters";

    private String selectedSource;
    private String selectedFilter;
    private List<String> availableLetters;
    /**
     * Set only through setFilterListener and not kept in the arguments; while it is null, Apply
     * just closes the dialog.
     */
    private FilterListener filterListener;

    private Spinner sourceSpinner;
    private Spinner filterSpinner;

    /**
     * Interface for receiving filter results
     */
    public interface FilterListener {
        void onFiltersApplied(String source, String filter);
    }

    /**
     * Creates a new instance of LiveTvFilterDialogFragment
     */
    public static LiveTvFilterDialogFragment newInstance(String selectedSource, String selectedFilter, List<String> availableLetters) {
        LiveTvFilterDialogFragment fragment = new LiveTvFilterDialogFragment();
        Bundle args = new Bundle();
        // A null source falls back to "UK TV Now", the first source option, so a missing source
        // selects the first spinner entry.
        args.putString(ARG_SELECTED_SOURCE, selectedSource != null ? selectedSource : "UK TV Now");
        args.putString(ARG_SELECTED_FILTER, selectedFilter);
        // The letters are copied into an ArrayList because putStringArrayList takes that type;
        // null becomes an empty list, which leaves only the two fixed filter entries.
        ArrayList<String> lettersList = availableLetters != null ? 
                new ArrayList<>(availableLetters) : new ArrayList<>();
        args.putStringArrayList(ARG_AVAILABLE_LETTERS, lettersList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedSource = getArguments().getString(ARG_SELECTED_SOURCE, "UK TV Now");
            // May be null, meaning no filter was chosen; the filter spinner then stays on its
            // first entry, "All Channels".
            selectedFilter = getArguments().getString(ARG_SELECTED_FILTER);
            availableLetters = getArguments().getStringArrayList(ARG_AVAILABLE_LETTERS);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_live_tv_filter, null);

        // Order matters: initViews assigns the spinner fields the later steps use, and
        // setCurrentSelection reads the filter adapter that setupSpinner installs.
        initViews(view);
        setupSpinner();
        setCurrentSelection();
        setupButtons(view);

        builder.setView(view);
        return builder.create();
    }

    /**
     * Initializes the view components
     */
    private void initViews(View view) {
        sourceSpinner = view.findViewById(R.id.source_spinner);
        filterSpinner = view.findViewById(R.id.filter_spinner);
    }

    /**
     * Sets current selection values in the spinners
     */
    private void setCurrentSelection() {
        // Source is handled in setupSpinner

        // Set filter selection if available
        if (selectedFilter != null && filterSpinner.getAdapter() != null) {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) filterSpinner.getAdapter();
            // getPosition returns -1 for a filter that is not in the list, for example a letter no
            // longer offered, and the spinner then keeps position 0.
            int position = adapter.getPosition(selectedFilter);
            if (position >= 0) {
                filterSpinner.setSelection(position);
            }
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
            // Position 0 is "All Channels", which applyFilters turns into a null filter.
            filterSpinner.setSelection(0);
            // Keep source selection
        });

        applyButton.setOnClickListener(v -> {
            applyFilters();
            dismiss();
        });
    }

    /**
     * Sets up the spinners
     */
    private void setupSpinner() {
        // Setup source spinner
        List<String> sourceItems = new ArrayList<>();
        // The listener receives these strings as they are, so the display names also serve as the
        // source values.
        sourceItems.add("UK TV Now");
        sourceItems.add("CDN Live");
        sourceItems.add("Pluto TV");
        sourceItems.add("IPTV Org");

        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<>(requireContext(),
                R.layout.spinner_item, sourceItems);
        sourceAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sourceSpinner.setAdapter(sourceAdapter);

        // Set current source selection
        int sourcePosition = sourceAdapter.getPosition(selectedSource);
        // getPosition returns -1 for a source not in this list, and the spinner then keeps its
        // first item, "UK TV Now".
        if (sourcePosition >= 0) {
            sourceSpinner.setSelection(sourcePosition);
        }

        // Setup filter spinner with letters
        List<String> filterItems = new ArrayList<>();
        filterItems.add("All Channels");
        filterItems.add("# (Numbers & Symbols)");
        if (availableLetters != null) {
            // Letters follow the two fixed entries, so the letter at index i of availableLetters
            // appears at spinner position i + 2.
            filterItems.addAll(availableLetters);
        }

        ArrayAdapter<String> filterAdapter = new ArrayAdapter<>(requireContext(),
                R.layout.spinner_item, filterItems);
        filterAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        filterSpinner.setAdapter(filterAdapter);
    }

    /**
     * Applies selected filters and notifies listener
     */
    private void applyFilters() {
        if (filterListener != null) {
            // Falls back to "UK TV Now" when the spinner has no selected item.
            String selectedSource = sourceSpinner.getSelectedItem() != null ?
                    sourceSpinner.getSelectedItem().toString() : "UK TV Now";

            String filter = null;
            if (filterSpinner.getSelectedItem() != null) {
                String selected = filterSpinner.getSelectedItem().toString();
                // "All Channels" is reported as a null filter; any other entry, including "#
                // (Numbers & Symbols)", is passed on as its display text.
                if (!selected.equals("All Channels")) {
                    filter = selected;
                }
            }

            filterListener.onFiltersApplied(selectedSource, filter);
        }
    }

    /**
     * Sets the filter listener
     */
    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }
}
