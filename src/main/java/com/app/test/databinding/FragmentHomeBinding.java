/*
 * Binds the home fragment's layout. inflate builds the view tree, optionally attaches it to the
 * parent, and keeps the root FrameLayout and the text view found by id, so callers need not look
 * them up again.
 */
package com.app.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.test.R;

/** View binding of res/layout/fragment_home.xml, written as the view-binding generator writes it. */
public final class FragmentHomeBinding {

    private final FrameLayout rootView;

    public final TextView textHome;

    private FragmentHomeBinding(FrameLayout rootView, TextView textHome) {
        this.rootView = rootView;
        this.textHome = textHome;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false and added by hand, so root is the layout's own root
        // rather than the parent.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentHomeBinding((FrameLayout) root, root.findViewById(R.id.text_home));
    }
}
