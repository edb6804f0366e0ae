package com.handmark.facebook;

/**
 * Callback for Facebook feed requests: a response to parse, or an error.
 */
public interface FacebookResultsListener {
    /**
     * Handle a server response.
     * @param response The string representation of the JSON
     * @param deltaError true if the response is for a delta update request
     */
    public void onFacebookResponse(String response, boolean deltaError);

    /**
     * Handle a failed request.
     */
    public void onFacebookError();
}
