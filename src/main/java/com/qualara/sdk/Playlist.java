/*
 * Holds a playlist's items in order with a cursor. The current and get methods return null for an
 * index outside the list, and next advances only while another item remains.
 */
package com.qualara.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a playlist
 */
public final class Playlist
{
    public final String requestId;

    public String sessionUrl;

    public int slotCount;

    public int position;
    private int totalDuration;

    public boolean direct;

    public List<Item> items = new ArrayList<Item>();

    public Playlist(String requestId)
    {
        this.requestId = requestId;
    }

    public final Item current()
    {
        return get(position);
    }

    public final Item get(int index)
    {
        return index>=0 && index<items.size() ? items.get(index) : null;
    }

    /**
     * At the last item, or on an empty list, position stays unchanged and false is returned.
     */
    public final boolean next()
    {
        if (position+1 < items.size())
        {
            position++;
            return true;
        }
        return false;
    }

    public final void add(Item item)
    {
        items.add(item);

        totalDuration += item.duration;
    }
}
