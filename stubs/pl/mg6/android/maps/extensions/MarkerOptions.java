// Stand-in for android-maps-extensions' MarkerOptions: the real map needs Google Play services, which no machine here has.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private Object data;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getData() {
        return data;
    }
}
