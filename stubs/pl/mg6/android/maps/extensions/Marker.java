// Stand-in for android-maps-extensions' Marker: the real map needs Google Play services, which no machine here has.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public Object getData() {
        return options.getData();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.removeMarker(this);
    }
}
