/*
 * Draws points of interest from MapPOIDatabase on an osmdroid map, styled per tag and zoom through
 * POIStyleMap. The constructor precomputes the tag ids worth fetching for each zoom level below 12
 * and keeps the database's bounding box. draw uses both to skip work, fetches the POIs in view,
 * and builds one cached MarkerPaint per style on first use. Each POI is visited twice, labels in
 * the first pass and icons in the second, so no icon is hidden under another POI's label. The POI
 * whose id was passed to setSelection gets a selection frame or a check marker instead of its
 * plain icon.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.MapPOI;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.storage.MapPOIDatabase;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.ui.POIStyleMap;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mapsforge.core.graphics.Position;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class MapPOIsOverlay extends Overlay {

    /**
     * Zoom levels below this use the precomputed lists in tagsForZoomLevel; at this level and
     * above, no tag filter is passed to the fetch.
     */
    private static final int prefetchZoomLevel = 12;


    /**
     * Paints and drawables are built once per style and reused across frames and POIs.
     */
    HashMap<MarkerStyle, MarkerPaint> markerCache = new HashMap<>();
    private POIStyleMap styleMap;
    /**
     * Entry i holds the database tag ids for zoom level i, for i from 0 to prefetchZoomLevel - 1.
     */
    List<List<Integer>> tagsForZoomLevel;

    private MapPOIDatabase db;


    private Drawable centerIcon;
    private Drawable selectionIcon;

    private Context ctx;
    private Long selection = null;

    private MarkerPainter markerPainter;

    private byte minZoomLevel = 8;

    IconManager iconManager;

    /**
     * Pixel measurements of the selection frame artwork: full size, inner icon rectangle and
     * padding; drawSelectionIcon scales all of them by one factor.
     */
    private final int selIconSizeX, selIconSizeY;
    private final int selIconRectX, selIconRectY;
    private final int selIconPad;


    /**
     * The on-screen height the selection frame is scaled to.
     */
    static final float targetHeightDp = 42;



    public MapPOIsOverlay(Context ctx)
    {
        this.ctx = ctx;
        markerPainter = new MarkerPainter(ctx);
        iconManager = IconManager.getInstance(ctx);
        db = MapPOIDatabase.getInstance(ctx);
        styleMap = POIStyleMap.getInstance(ctx);

        centerIcon = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_marker_check, null);

        selectionIcon = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_marker_selection, null);

        selIconSizeX = Math.round(Units.dpToPixels(ctx, 100));
        selIconSizeY = Math.round(Units.dpToPixels(ctx, 120));

        selIconRectX = Math.round(Units.dpToPixels(ctx, 80));
        selIconRectY = Math.round(Units.dpToPixels(ctx, 100));

        selIconPad = Math.round(Units.dpToPixels(ctx, 10));

        tagsForZoomLevel = new ArrayList<>();
        // Filled once here, so draw can look up the tag list by zoom without querying the style
        // map or database each frame.
        for(int i=0; i<prefetchZoomLevel; i++)
            tagsForZoomLevel.add(getValidTags(i));

        box = db.getBoundingBox();
    }

    private BoundingBox box = null;

    public void setSelection(Long id) {
        selection = id;
    }

    private void makeLabelPaint(MarkerStyle.Label label, MarkerPaint paint) {
        paint.labelPaintFront = new Paint();

        paint.labelPaintFront.setColor(label.colorFront.clr);
        paint.labelPaintFront.setStyle(Paint.Style.FILL);
        paint.labelPaintFront.setTextSize(label.getTextSizePx(ctx));

        // label style: 1 = bold, 2 = italic, 3 = bold italic
        switch ( label.style ) {
            case MarkerStyle.LABEL_STYLE_BOLD: paint.labelPaintFront.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)); break;
            case MarkerStyle.LABEL_STYLE_ITALIC: paint.labelPaintFront.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)); break;
            case MarkerStyle.LABEL_STYLE_BOLD_ITALIC: paint.labelPaintFront.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)); break;
        }

        // The halo copies the front paint, so text size and typeface match and the stroke outlines
        // the same glyphs; its width comes from the label_text_halo dimension.
        paint.labelPaintBack = new Paint(paint.labelPaintFront);
        paint.labelPaintBack.setColor(label.colorBack.clr);
        paint.labelPaintBack.setStyle(Paint.Style.STROKE);
        paint.labelPaintBack.setStrokeWidth(ctx.getResources().getDimension(R.dimen.label_text_halo));
    }

    public void setMinZoomLevel(byte minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }

    POIStyleMap.Style getMarkerStyle(String tag, int mapZoom)
    {
        POIStyleMap.Style prf = styleMap.queryStyle(tag, mapZoom);
        // The style is normalized on every lookup before it is returned.
        if ( prf != null ) { prf.normalize(); return prf; }

        return null;
    }

    static class MarkerPaint {

        Paint labelPaintFront;
        Paint labelPaintBack= null;

        IconManager.Resource iconRes = null;
        IconDrawable icon = null;
    }

    List<Integer> getValidTags(int zoomLevel) {
        List<String> tmp = styleMap.getTagsForZoomLevel(zoomLevel);
        return db.getTagIds(tmp);
    }


    @Override
    public synchronized void draw(Canvas canvas, Projection projection) {
        int zl = (int) projection.getZoomLevel();
        if ( zl < minZoomLevel ) return;

        BoundingBox bb = projection.getBoundingBox();
        // Skips the database query when the view lies wholly outside the area the database covers;
        // with no stored box the check is bypassed.
        if ( box != null && bb != null && !box.overlaps(bb, zl) ) return;

        List<Integer> valid = null; // default to all tags

        if ( zl < prefetchZoomLevel )
            valid = tagsForZoomLevel.get(zl);


        // Called once per frame, before any label or icon of that frame is drawn.
        markerPainter.clear();

        List<MapPOI> pois = db.fetch(bb.getLonWest(), bb.getLatSouth(), bb.getLonEast(), bb.getLatNorth(), valid);

        // One Point is reused for every POI; toPixels writes into it instead of allocating a new
        // one.
        Point mapPosition = new Point() ;

        // first pass draws labels, second pass draws icons on top
        for(int pass = 0 ; pass < 2 ; pass++)
        for ( MapPOI p : pois ) {

            projection.toPixels(p.coords, mapPosition);

            int x = mapPosition.x;
            int y = mapPosition.y;


            POIStyleMap.Style style = getMarkerStyle(p.tag, (int) projection.getZoomLevel());
            if ( style == null ) continue;


            MarkerPaint mp = markerCache.get(style);

            if ( mp == null ) {
                mp = new MarkerPaint();

                if ( style.label != null )
                    makeLabelPaint(style.label, mp);

                if ( style.showIcon ) {
                    mp.iconRes = iconManager.getResourceId(style.icon.id);

                    mp.icon = new IconDrawable(ctx, style.icon);
                }

                markerCache.put(style, mp);
            }

            int iconWidth = 0, iconHeight = 0, ax = 0, ay = 0;

            if ( style.showIcon ) {
                // Width is 32 dp times the icon scale, and height follows the drawable's own
                // aspect ratio: an intrinsic 24 by 48 icon at scale 1 becomes 32 by 64 dp. The
                // anchor is the horizontal middle, and vertically either the bottom edge or the
                // middle.
                float aspect = (float)mp.icon.getIntrinsicHeight()/mp.icon.getIntrinsicWidth();
                iconWidth = Math.round(Units.dpToPixels(ctx, 32*style.icon.getScale()));
                iconHeight = Math.round(Units.dpToPixels(ctx, 32*aspect*style.icon.getScale()));
                ax = Math.round(iconWidth*0.5f);
                ay = Math.round(iconHeight * (mp.iconRes.anchorBottom ? 1f : 0.5f));
            }

            canvas.save();



            // Rotates against the map orientation around the POI, so icons and labels stay upright
            // when the map is rotated; restore undoes this before the next POI.
            canvas.rotate(-projection.getOrientation(), x, y);


            if ( pass == 1 ) {

                if ( style.showIcon ) {
                    // A selected POI with an icon is drawn inside the selection frame; a selected
                    // one without an icon gets the check marker.
                    if ( selection != null && selection == p.id )
                        drawSelectionIcon(canvas, mp.icon, x, y);
                    else
                        markerPainter.drawIcon(canvas, mp.icon, x, y, iconWidth, iconHeight, ax, ay);
                } else {
                    if ( selection != null && selection == p.id )
                        drawCenterIcon(canvas, x, y);
                }

            } else
            if ( style.label != null) {



                // Moves the label past the part of the icon beyond its anchor, plus 4 px. A
                // bottom-anchored icon gives min(w - w/2, 0) + 4 = 4; a centred 64 by 64 px icon
                // gives 32 + 4 = 36.
                int delta = style.showIcon ? Math.min(iconWidth - ax, iconHeight - ay) + 4 : 0;

                // With altitude shown, the name always goes above and the altitude below, ignoring
                // the style's placement.
                if ( style.label.showAltitude ) {
                    if ( !StringUtils.isEmpty(p.name) )
                        markerPainter.drawLabel(canvas, p.name, x, y, mp.labelPaintFront, mp.labelPaintBack, Position.ABOVE, !style.showIcon, delta);

                    String elev = p.getAltitude();
                    if ( !StringUtils.isEmpty(elev) )
                        markerPainter.drawLabel(canvas, elev, x, y, mp.labelPaintFront, mp.labelPaintBack, Position.BELOW, !style.showIcon, delta);
                }
                else {
                    markerPainter.drawLabel(canvas, p.name, x, y, mp.labelPaintFront, mp.labelPaintBack, style.label.placement, !style.showIcon, delta);

                }
            }
            canvas.restore();
        }
    }

    /**
     * Scales the frame so its height is targetHeightDp and its bottom edge sits on the point,
     * centred horizontally, with width keeping the artwork's 100:120 ratio. At scale 42/120 = 0.35
     * the frame is 35 by 42 dp, and its inner rectangle is 28 by 35 dp, 3.5 dp from the top-left
     * corner.
     */
    private void drawSelectionIcon(Canvas canvas, IconDrawable icon, int x, int y) {
        float symbolHeight = Units.dpToPixels(ctx, targetHeightDp);
        float selScaleY = symbolHeight/selIconSizeY;
        float scaledHeight = selIconSizeX*selScaleY;
        float horizontalOffset = scaledHeight/2;
        int x1 = Math.round(x - horizontalOffset);
        int y1 = Math.round(y - symbolHeight);
        int x2 = Math.round(x1 + scaledHeight);
        int y2 = y;
        selectionIcon.setBounds(x1, y1, x2, y2);
        selectionIcon.draw(canvas);


        float scaledPad = selIconPad*selScaleY;
        float selRectSizeX = selIconRectX*selScaleY;
        float selRectSizeY = selIconRectY*selScaleY;


        // Centre of the inner rectangle, where the icon is placed.
        float ox = x1 + scaledPad + selRectSizeX/2;
        float oy = y1 + scaledPad + selRectSizeY/2;

        float selectionAspect = selRectSizeX/selRectSizeY;

        float iconAspect= (float)icon.getIntrinsicWidth()/icon.getIntrinsicHeight();

        // fit the icon inside the selection rectangle keeping its aspect ratio
        float outx, outy;
        // An icon wider than the rectangle's 0.8 ratio fills the rectangle's width, otherwise its
        // height; a 2:1 icon in a 28 by 35 dp rectangle becomes 28 by 14 dp.
        if ( iconAspect > selectionAspect  ) {
            outx = selRectSizeX;
            outy = selRectSizeX/iconAspect;
        } else {
            outy = selRectSizeY;
            outx = selRectSizeY*iconAspect;
        }

        int r1x = Math.round(ox - outx/2);
        int r1y = Math.round(oy - outy/2);
        int r2x = Math.round(r1x + outx);
        int r2y = Math.round(r1y + outy);

        icon.setBounds( r1x, r1y, r2x, r2y);
        icon.draw(canvas);
    }

    private void drawCenterIcon(Canvas canvas, int x, int y) {
        int wd = centerIcon.getIntrinsicWidth(), ht = centerIcon.getIntrinsicHeight();

        // Anchored at bottom centre, so the marker stands on the POI with its bottom edge.
        centerIcon.setBounds(x - wd/2, y - ht, x + wd/2, y);

        centerIcon.draw(canvas);
    }
}
