/*
 * The clustering library passes in a marker count. The method draws a filled circle onto a new
 * bitmap, writes the count centred in white text, and wraps the result as the cluster marker's
 * icon.
 */
package com.taltator.vts24.vts.Model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.MarkerOptions;

/**
 * Icon of a marker cluster on the live-tracking map: a circle with the number of vehicles in it,
 * larger for larger clusters.
 */
public class ClusterIconProvider implements ClusteringSettings.IconDataProvider {

    private final Resources resources;

    public ClusterIconProvider(Resources resources) {
        this.resources = resources;
    }

    @Override
    public MarkerOptions getIconData(int markersCount) {
        // Fewer than 10 markers gives 32 dp, 10 to 99 gives 40 dp, and 100 or more gives 48 dp.
        int dp = markersCount < 10 ? 32 : markersCount < 100 ? 40 : 48;
        // At density 2.0, 25 markers give 40 dp, which is an 80 px square. That holds a circle of
        // radius 40 centred at (40, 40) and text 32 px in size.
        int size = (int) (dp * resources.getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#1565C0"));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // by half the glyph height and centres the number vertically.
        canvas.drawText(String.valueOf(markersCount), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }
}
