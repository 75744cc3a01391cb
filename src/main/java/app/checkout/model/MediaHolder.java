package app.checkout.model;

import org.json.JSONObject;

/**
 * One media object, {"url": ...}; a null object gives a holder without a URL.
 */
public class MediaHolder {
    private final String mediaUrl;

    public MediaHolder(JSONObject json) {
        // A missing "url" key stays null rather than becoming an empty string.
        mediaUrl = json == null ? null : json.optString("url", null);
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
