/*
 * Draws a map icon: an optional shield shape (circle, square or pin-like mark) with an offset
 * shadow and an outline, and the style's icon drawable centred inside it. The icon is tinted with
 * the front colour unless the style is opaque. The constructor converts dp sizes to pixels, loads
 * the icon through IconManager and prepares three paints. onBoundsChange builds the mark outline
 * from the bounds, and draw lays out the shape and icon from the current bounds.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.utils.Units;

public class IconDrawable extends Drawable {

    IconStyle style ;
    Drawable icon ;
    IconManager.Resource resId ;
    IconManager iconManager ;
    Paint shieldPaint ;
    Paint shadowPaint ;
    Paint outlinePaint ;
    int shadowOffset = 4 ;
    int boxSize ;
    int iconPaddingPx = 8 ;
    Path markPath ;
    Rect bounds ;
    /**
     * Width, and also height except for the mark shape, in pixels after the constructor's dp
     * conversion.
     */
    int intrinsicSize = 32 ;


    public IconDrawable(Context context, IconStyle style) {

        this.style = style ;

        iconManager = IconManager.getInstance(context) ;


        markPath = new Path() ;

        iconPaddingPx = (int) Units.dpToPixels(context, iconPaddingPx) ;

        intrinsicSize =  (int) Units.dpToPixels(context, intrinsicSize) ;
        shadowOffset = (int) Units.dpToPixels(context, shadowOffset) ;

        resId = iconManager.getResourceId(style.id) ;
        // mutate() gives this drawable its own state, so the tint applied in draw does not change
        // other drawables loaded from the same resource.
        icon = ResourcesCompat.getDrawable(context.getResources(), resId.id, null).mutate() ;


        shieldPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        shieldPaint.setStyle(Paint.Style.FILL) ;
        shieldPaint.setColor(style.colorBack.clr) ;

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        shadowPaint.setStyle(Paint.Style.FILL) ;
        shadowPaint.setColor(Color.argb(100, 100, 100,100)) ;


        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        outlinePaint.setStyle(Paint.Style.STROKE) ;
        outlinePaint.setColor(style.outlineColor.clr) ;
        outlinePaint.setStrokeWidth((int) Units.dpToPixels(context, style.outlineWidth)) ;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        // The mark adds a point below its box, so it is taller: 64 px wide gives 91 px high.
        return style.shield == IconStyle.SHIELD_MARK ? (int)(intrinsicSize / 0.7) : intrinsicSize ;
    }

    /**
     * Precomputes boxSize and markPath, which draw uses for the mark shape, so bounds must be set
     * before the mark is drawn.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        this.bounds = bounds ;

        int size = bounds.height() ;
        int pinHeight = size ;
        // The top 80% of the height is the square box and the rest is the point, whose base is 40%
        // of the box width. Example: height 100 gives a box of 80, a point 20 high and a base of
        // 32. The path runs from (cx-40, top) across and down the box, in to cx+16, down to the
        // tip at (cx, top+100), up to cx-16 and back out to cx-40.
        this.boxSize = (int)(size * 0.8) ;
        int remSize = pinHeight - boxSize ;
        int coreSize = (int)(boxSize * 0.4);

        int cx = bounds.centerX() ;
        int cy =  bounds.centerY() ;

        markPath.reset(); ;
        markPath.moveTo(cx - boxSize / 2, bounds.top);
        markPath.rLineTo(boxSize, 0);
        markPath.rLineTo(0, boxSize);
        markPath.rLineTo(-(boxSize - coreSize) / 2, 0);
        markPath.rLineTo(-coreSize / 2, remSize);
        markPath.rLineTo(-coreSize / 2, -remSize);
        markPath.rLineTo( - (boxSize - coreSize) / 2, 0);
        markPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bds = getBounds() ;

        int size = Math.min(bds.width(), bds.height()) ;

        int cx = bds.centerX() ;
        int cy =  bds.centerY() ;

        int iconSize ;

        // Padding is recomputed on each draw as 40% of the smaller bound side; 80 px gives 32 px.
        iconPaddingPx = Math.round(size * 0.4f) ;

        if ( style.shield == IconStyle.SHIELD_CIRCLE) {
            // size/√2 is the side of the square inscribed in the circle, so the icon stays inside
            // it: 80 px gives 56 - 32 = 24 px.
            iconSize = (int) (size / Math.sqrt(2.0)) - iconPaddingPx;

            if ( style.drawShade) {
                // The shadow is drawn first, shifted by shadowOffset, and the shift is undone
                // before the shield, so the shield covers all of it but the offset edge.
                canvas.save();

                canvas.translate(shadowOffset, shadowOffset);
                canvas.drawCircle(cx, cy, size / 2, shadowPaint);
                canvas.restore(); ;
            }

            canvas.drawCircle(cx, cy, size / 2, shieldPaint);
            // The outline is stroked over the fill using the same geometry.
            canvas.drawCircle(cx, cy, size / 2, outlinePaint);

            icon.setBounds(cx - iconSize / 2, cy - iconSize / 2, cx + iconSize / 2, cy + iconSize / 2);
            if ( !style.isOpaque ) DrawableCompat.setTint(icon, style.colorFront.clr);

            icon.draw(canvas);
        }
        else if ( style.shield == IconStyle.SHIELD_SQUARE ) {
            iconSize = size - iconPaddingPx ;

            if ( style.drawShade ) {
                canvas.save() ;
                canvas.translate(shadowOffset, shadowOffset);
                canvas.drawRect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, shadowPaint);
                canvas.restore(); ;
            }

            canvas.drawRect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, shieldPaint);
            canvas.drawRect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, outlinePaint);

            icon.setBounds(cx - iconSize / 2, cy - iconSize / 2, cx + iconSize / 2, cy + iconSize / 2);
            if ( !style.isOpaque )  DrawableCompat.setTint(icon, style.colorFront.clr);

            icon.draw(canvas) ;

        } else if (style.shield == IconStyle.SHIELD_MARK) {

            iconSize = boxSize - iconPaddingPx ;

            if ( style.drawShade ) {
                canvas.save() ;
                canvas.translate(shadowOffset, shadowOffset);
                canvas.drawPath(markPath, shadowPaint) ;
                canvas.restore() ;
            }

            canvas.drawPath(markPath, shieldPaint) ;
            canvas.drawPath(markPath, outlinePaint) ;

            // The icon sits in the box part of the mark, inset by half the padding at top and
            // bottom, so it never enters the point.
            icon.setBounds(cx - iconSize / 2, bds.top + iconPaddingPx / 2, cx + iconSize / 2, bds.top + boxSize - iconPaddingPx / 2);
            if ( !style.isOpaque )  DrawableCompat.setTint(icon, style.colorFront.clr);

            icon.draw(canvas) ;
        }
        else {
            // No shield: only the icon, padded and centred.
            iconSize = size - iconPaddingPx ;
            icon.setBounds(cx - iconSize / 2, cy - iconSize / 2, cx + iconSize / 2, cy + iconSize / 2);
            if ( !style.isOpaque )  DrawableCompat.setTint(icon, style.colorFront.clr);

            icon.draw(canvas) ;
        }



    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT ;
    }
}
