/*
 * Base for playlist entries; the id, URL, title and duration are fixed at construction.
 */
package com.qualara.sdk;

/**
 * A playlist item
 */
public abstract class Item
{
    public final String id;
    public final String url;
    public final int duration; // milliseconds.
    public boolean flagged;

    public Item(String id, String url, String title, int duration)
    {
        this.id = id;
        this.url = url;
        this.title = title;
        this.duration = duration;
    }

    /**
     * Returns the id as an int, or -1 when it is null or not a decimal integer; "42" gives 42.
     */
    public final int getIntId()
    {
        try
        {
            return Integer.parseInt(id);
        }
        catch (Throwable t) { return -1; }
    }

    private final String title;
}
