// Stand-in for android-maps-extensions' SupportMapFragment: the real map needs Google Play services, which no machine here has.
package pl.mg6.android.maps.extensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Shows a plain gray view; its map exists from construction. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xffdddddd);
        return view;
    }

    public GoogleMap getExtendedMap() {
        return map;
    }
}
