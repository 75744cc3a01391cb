/*
 * Map marker content: a title, a snippet and a LatLng position, set once in the constructor and
 * exposed only through getters. toString leaves out the snippet.
 */
package app.order;

import com.google.android.gms.maps.model.LatLng;

public class MarkerData {
    private String snippet;
    private LatLng position;
    private String title;

    public MarkerData(String snippet, String title, LatLng position) {
        this.snippet = snippet;
        this.title = title;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "CustomMarkerData{" +
                "title='" + title + '\'' +
                ", latLng=" + position +
                '}';
    }
}
