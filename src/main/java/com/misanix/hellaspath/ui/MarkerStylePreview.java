/*
 * View previewing a MarkerStyle: its icon placed at the view centre and, when the style has a
 * label, sample text drawn below it. setStyle must be called before drawing shows anything. It
 * builds the label paints, looks up the icon's Resource in IconManager for its anchor flag,
 * creates the IconDrawable and invalidates. onDraw sizes the icon from the style's scale and the
 * drawable's aspect ratio, anchors it at its centre or bottom edge, and passes drawing to
 * MarkerPainter. onMeasure prefers 100 x 100 px.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.overlays.MarkerPainter;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.storage.IconDirectory;
import com.misanix.hellaspath.utils.Units;

import org.mapsforge.core.graphics.Position;

public class MarkerStylePreview extends View {

    MarkerPainter painter ;

    MarkerStyle currentStyle ;

    IconManager iconManager ;
    IconDirectory iconDir ;
    int iconId ;

    IconDrawable icon ;

    /**
     * Fill paint for the text and stroke paint for its halo; rebuilt only when a style with a
     * label is set.
     */
    Paint labelPaintFront, labelPaintBack = null ;

    /**
     * Set by setStyle from IconManager by icon id; onDraw reads its anchorBottom flag.
     */
    IconManager.Resource iconRes = null ;

    public MarkerStylePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconDir = IconDirectory.getInstance(context) ;
        iconManager = IconManager.getInstance(context) ;

        painter = new MarkerPainter(context) ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = getWidth()/2 ;
        int y = getHeight()/2 ;

        painter.clear();

        if ( icon != null ) {
            // Height over width of the drawable's intrinsic size, used to keep the icon's
            // proportions.
            float aspect = (float) icon.getIntrinsicHeight() / icon.getIntrinsicWidth();


            // Width is 32 dp times the style scale and height follows the aspect ratio; with scale
            // 1.5, density 2 and aspect 1.25 this gives 96 x 120 px.
            int w = Math.round(Units.dpToPixels(getContext(), currentStyle.icon.getScale() * 32.0f));
            int h = Math.round(Units.dpToPixels(getContext(), currentStyle.icon.getScale() * 32.0f * aspect));
            int anchorX = Math.round(w * 0.5f);
            // Horizontally the anchor is always the icon's centre; vertically it is the bottom
            // edge when anchorBottom is set, so the icon sits above the view centre, otherwise the
            // centre. In the example this is 48, 120.
            int anchorY = Math.round(h * (iconRes.anchorBottom? 1 : 0.5f));

            painter.drawIcon(canvas, icon, x, y, w, h, anchorX, anchorY);


            if ( currentStyle.label != null ) {

                String labelText = getResources().getString(R.string.label_preview_text) ;
                // Label offset is the smaller distance from the anchor to the icon's right or
                // bottom edge, plus 4 px: min(48, 60) + 4 = 52 for a centre anchor, min(48, 0) + 4
                // = 4 for a bottom anchor.
                int yOff = Math.min(w - anchorX, h - anchorY) + 4;

                 painter.drawLabel(canvas, labelText, x, y, labelPaintFront, labelPaintBack, Position.BELOW, false, yOff ) ;
            }

        }

    }

    public void setStyle(MarkerStyle style) {
        // Paints are rebuilt only when a label exists; onDraw also skips the label when it is
        // null, so older paints are never used for a label-less style.
        if ( style.label != null )  makeLabelPaint(style.label);
        iconRes = iconManager.getResourceId(style.icon.id);
        icon = new IconDrawable(getContext(), style.icon) ;
        currentStyle = style ;

        invalidate();
    }

    private void makeLabelPaint(MarkerStyle.Label label) {
        labelPaintFront = new Paint() ;
        labelPaintFront.setColor(label.colorFront.clr);
        labelPaintFront.setStyle(Paint.Style.FILL);
        labelPaintFront.setTextSize(label.getTextSizePx(getContext()));
        // label styles: 1 bold, 2 italic, 3 bold italic
        switch ( label.style ) {
            case MarkerStyle.LABEL_STYLE_BOLD:
                labelPaintFront.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                break ;
            case MarkerStyle.LABEL_STYLE_ITALIC:
                labelPaintFront.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                break ;
            case MarkerStyle.LABEL_STYLE_BOLD_ITALIC:
                labelPaintFront.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
                break ;
        }

        // The halo paint copies the size and typeface so its stroke outlines the same glyphs, then
        // switches to the back colour and the halo width from resources.
        labelPaintBack = new Paint(labelPaintFront);
        labelPaintBack.setColor(label.colorBack.clr);
        labelPaintBack.setStyle(Paint.Style.STROKE);
        labelPaintBack.setStrokeWidth(getContext().getResources().getDimension(R.dimen.label_text_halo));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wspec = MeasureSpec.getMode(widthMeasureSpec) ;
        int wval = MeasureSpec.getSize(widthMeasureSpec) ;

        int hspec = MeasureSpec.getMode(heightMeasureSpec) ;
        int hval = MeasureSpec.getSize(heightMeasureSpec) ;

        // Preferred size in raw pixels; UNSPECIFIED keeps it, AT_MOST caps it at the limit and
        // EXACTLY replaces it.
        int width = 100, height = 100 ;

        if ( wspec == MeasureSpec.EXACTLY ) {
            width = wval ;
        } else if ( wspec == MeasureSpec.AT_MOST) {
            width = Math.min(width, wval) ;
        }

        if ( hspec == MeasureSpec.EXACTLY ) {
            height = hval ;
        } else if ( hspec == MeasureSpec.AT_MOST) {
            height = Math.min(height, hval) ;
        }

        setMeasuredDimension(width, height);
    }
}
