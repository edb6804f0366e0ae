package com.qualara.sdk;

/**
 * Content item in the playlist.
 */
public final class Content extends Item {
    /**
     * Duration is in milliseconds, as stored by Item.
     */
    public Content(String id, String url, String title, int duration) {
        super(id, url, title, duration);
    }
}
