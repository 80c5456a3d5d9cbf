/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.Style (osmbonuspack is not served): the
 * style a placemark is drawn with, either given by the app (the constructor KmlOverlay calls) or
 * read from a KML Style element.
 */
package org.osmdroid.bonuspack.kml;

import android.graphics.Bitmap;

public class Style {

    /** The point icon; null when none could be loaded. */
    Bitmap mIcon;
    /** ARGB colours. */
    int mIconColor = 0xFFFFFFFF;
    int mLineColor = 0xFFFFFFFF;
    float mLineWidth = 1f;
    int mFillColor = 0xFFFFFFFF;

    /**
     * KML's defaults for what a Style element leaves out: white lines 1 pixel wide, white fill, an
     * untinted icon.
     */
    Style() {
    }

    public Style(Bitmap defaultMarkerBitmap, int lineColor, float lineWidth, int fillColor) {
        mIcon = defaultMarkerBitmap;
        mLineColor = lineColor;
        mLineWidth = lineWidth;
        mFillColor = fillColor;
    }
}
