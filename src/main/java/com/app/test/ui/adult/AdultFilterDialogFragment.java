/*
 * Shows a dialog with a spinner of category strings and reports the chosen one back. onCreate
 * reads the list and the preselected value from the arguments that newInstance stores.
 * onCreateDialog then inflates the layout, fills the spinner, selects the current value and wires
 * the buttons. Apply passes the spinner's selected string to the registered listener and closes
 * the dialog. Cancel closes the dialog without reporting anything, and Reset only moves the
 * spinner back to its first entry.
 */
package com.app.test.ui.adult;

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
import java.util.List;

public class AdultFilterDialogFragment extends DialogFragment {

    public interface FilterListener {
        void onFiltersApplied(String category);
    }

    /**
     * Set only through setFilterListener and not kept in the arguments. When it is null, Apply
     * still dismisses the dialog but reports nothing.
     */
    private FilterListener filterListener;
    private Spinner categorySpinner;

    private List<String> categories;
    private String selectedCategory;

    private static final String ARG_CATEGORIES = "categories";
    private static final String ARG_SELECTED_CATEGORY = "selectedCategory";

    private void applyFilters() {
        // The selected item is null when setupSpinner installed no adapter, so the listener can
        // receive null.
        String category = categorySpinner.getSelectedItem() != null ?
                categorySpinner.getSelectedItem().toString() : null;

        if (filterListener != null) {
            filterListener.onFiltersApplied(category);
        }
    }

    private void initViews(View view) {
        categorySpinner = view.findViewById(R.id.category_spinner);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categories = getArguments().getStringArrayList(ARG_CATEGORIES);
            selectedCategory = getArguments().getString(ARG_SELECTED_CATEGORY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_adult_filter, null);

        initViews(view);
        // These calls must run in this order: initViews assigns categorySpinner, setupSpinner
        // installs the adapter that setCurrentSelection looks up, and setupButtons uses the
        // spinner in its Reset handler.
        setupSpinner();
        setCurrentSelection();
        setupButtons(view);

        builder.setView(view);

        return builder.create();
    }

    public static AdultFilterDialogFragment newInstance(List<String> categories, String selectedCategory) {
        AdultFilterDialogFragment fragment = new AdultFilterDialogFragment();
        Bundle args = new Bundle();
        // putStringArrayList needs an ArrayList, so the list is copied into one. A null categories
        // list throws NullPointerException here.
        args.putStringArrayList(ARG_CATEGORIES, new ArrayList<>(categories));
        args.putString(ARG_SELECTED_CATEGORY, selectedCategory);
        fragment.setArguments(args);
        return fragment;
    }

    private void setCurrentSelection() {
        if (selectedCategory != null && categorySpinner.getAdapter() != null) {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) categorySpinner.getAdapter();
            // getPosition matches by equals and returns -1 when the value is absent. In that case
            // the spinner keeps its default first entry.
            int position = adapter.getPosition(selectedCategory);
            if (position >= 0) {
                categorySpinner.setSelection(position);
            }
        }
    }

    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    private void setupButtons(View view) {
        Button cancelButton = view.findViewById(R.id.cancel_button);
        Button resetButton = view.findViewById(R.id.reset_button);
        Button applyButton = view.findViewById(R.id.apply_button);

        cancelButton.setOnClickListener(v -> dismiss());

        resetButton.setOnClickListener(v -> {
            // Reset only moves the spinner and reports nothing. The listener still hears nothing
            // until Apply is pressed.
            categorySpinner.setSelection(0);
        });

        applyButton.setOnClickListener(v -> {
            applyFilters();
            dismiss();
        });
    }

    private void setupSpinner() {
        // With a null or empty list no adapter is set. The spinner stays blank and
        // setCurrentSelection skips its work.
        if (categories != null && !categories.isEmpty()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    requireContext(),
                    R.layout.spinner_item,
                    categories
            );
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            categorySpinner.setAdapter(adapter);
        }
    }
}
