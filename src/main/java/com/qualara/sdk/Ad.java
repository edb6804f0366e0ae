/*
 * Carries one ad in a playlist: the shared Item fields plus tracking, display and action data, all
 * set directly on public fields.
 */
package com.qualara.sdk;

import com.qualara.sdk.tracking.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an ad in the playlist
 */
public final class Ad extends Item
{

    /**
     * Starts at -1, outside the range of any list index.
     */
    public int selectedIndex=-1;
    public final List<Tracker> trackers = new ArrayList<Tracker>();
    public String label;
    public double rating;
    public List<Action> actions;
    public AdLayout layout;
    public boolean hasVideo;

    public Ad(String adId, String url, String title, int duration)
    {
        super(adId, url, title, duration);
    }
}
