// Stand-in for android-maps-extensions' ClusteringSettings: the real map needs Google Play services, which no machine here has.
package pl.mg6.android.maps.extensions;

/** Kept as given; the stand-in map does not cluster. */
public class ClusteringSettings {
    public interface IconDataProvider {
        MarkerOptions getIconData(int markersCount);
    }

    private boolean addMarkersDynamically;
    private IconDataProvider iconDataProvider;

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public ClusteringSettings iconDataProvider(IconDataProvider iconDataProvider) {
        this.iconDataProvider = iconDataProvider;
        return this;
    }

    public boolean isAddMarkersDynamically() {
        return addMarkersDynamically;
    }

    public IconDataProvider getIconDataProvider() {
        return iconDataProvider;
    }
}
