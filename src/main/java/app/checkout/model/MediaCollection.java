package app.checkout.model;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The media objects of a "mediaArray", in order; empty by default.
 */
public class MediaCollection {
    private final ArrayList<MediaHolder> mediaItems = new ArrayList<>();

    public MediaCollection() {
    }

    public MediaCollection(JSONArray mediaArray) {
        for (int i = 0; i < mediaArray.length(); i++) {
            // A non-object entry gives a holder without a URL, so item positions still match the
            // array.
            mediaItems.add(new MediaHolder(mediaArray.optJSONObject(i)));
        }
    }

    public ArrayList<MediaHolder> getMediaItems() {
        // This is the live list, not a copy; changes to it change this collection.
        return mediaItems;
    }

    /**
     * The URLs of the items that have one.
     */
    public ArrayList<String> getMediaUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (MediaHolder media : mediaItems) {
            // Holders without a URL are skipped, so positions here can differ from getMediaItems.
            if (media.getMediaUrl() != null) {
                urls.add(media.getMediaUrl());
            }
        }
        return urls;
    }
}
