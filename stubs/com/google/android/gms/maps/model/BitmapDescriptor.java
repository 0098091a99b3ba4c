// Stand-in for Google Maps' BitmapDescriptor: the real map needs Google Play services, which no machine here has.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap it was made from, or null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource id it was made from, or 0 when made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }
}
