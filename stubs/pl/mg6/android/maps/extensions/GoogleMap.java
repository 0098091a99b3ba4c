// Stand-in for android-maps-extensions' GoogleMap: the real map needs Google Play services, which no machine here has.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws nothing; keeps what the app gives it. Markers may be added and removed from any thread.
 * Read hooks: getMarkers, getPolylines, getLastCameraUpdate, getClusteringSettings, getMapType,
 * getCameraPosition. User hooks: tapMarker, tapMap.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public static class UiSettings {
        public void setZoomControlsEnabled(boolean enabled) {
        }
    }

    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<PolylineOptions> polylines = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile int mapType = MAP_TYPE_NORMAL;
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private volatile CameraUpdate lastCameraUpdate;
    private volatile ClusteringSettings clustering;
    private volatile OnMapClickListener mapClickListener;
    private volatile OnMarkerClickListener markerClickListener;

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        markers.add(m);
        return m;
    }

    void removeMarker(Marker m) {
        markers.remove(m);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setClustering(ClusteringSettings settings) {
        clustering = settings;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        lastCameraUpdate = update;
        LatLngBounds b = update.getBounds();
        if (b == null) {
            camera = new CameraPosition(update.getTarget(), update.getZoom());
        } else {
            double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
            camera = new CameraPosition(b.getCenter(), span > 0 ? (float) Math.min(21, Math.log(360 / span) / Math.log(2)) : 21);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The markers now on the map, in the order added (a live, read-only view). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The polylines now on the map, in the order added. */
    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public CameraUpdate getLastCameraUpdate() {
        return lastCameraUpdate;
    }

    public ClusteringSettings getClusteringSettings() {
        return clustering;
    }

    /** Acts like a user tapping the marker: calls the marker-click listener, returns its answer (false without one). */
    public boolean tapMarker(Marker marker) {
        OnMarkerClickListener l = markerClickListener;
        return l != null && l.onMarkerClick(marker);
    }

    /** Acts like a user tapping the map at a point: calls the map-click listener, if any. */
    public void tapMap(LatLng point) {
        OnMapClickListener l = mapClickListener;
        if (l != null) {
            l.onMapClick(point);
        }
    }
}
