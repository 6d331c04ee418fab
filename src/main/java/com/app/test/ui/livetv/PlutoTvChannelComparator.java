package com.app.test.ui.livetv;

import com.app.test.models.LiveTvChannel;

import java.util.Comparator;

// Sorts Pluto TV channels by name, ignoring case
class PlutoTvChannelComparator implements Comparator<LiveTvChannel> {
    @Override
    public int compare(LiveTvChannel c1, LiveTvChannel c2) {
        return c1.getChannelName().compareToIgnoreCase(c2.getChannelName());
    }
}
