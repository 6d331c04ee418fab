/*
 * Wraps the slideshow fragment's inflated layout. It holds its root FrameLayout and its text view,
 * both looked up once in inflate, and it adds the root to the parent only when the caller asks.
 */
package com.app.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.test.R;

/** View binding of res/layout/fragment_slideshow.xml, written as the view-binding generator writes it. */
public final class FragmentSlideshowBinding {

    private final FrameLayout rootView;

    public final TextView textSlideshow;

    private FragmentSlideshowBinding(FrameLayout rootView, TextView textSlideshow) {
        this.rootView = rootView;
        this.textSlideshow = textSlideshow;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentSlideshowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_slideshow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is cast to FrameLayout, so the layout's root element must be one. findViewById
        // returns null if text_slideshow is absent.
        return new FragmentSlideshowBinding((FrameLayout) root, root.findViewById(R.id.text_slideshow));
    }
}
