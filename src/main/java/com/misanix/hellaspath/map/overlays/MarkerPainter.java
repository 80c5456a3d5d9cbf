/*
 * Places map labels and icons so that none overlaps another drawn since the last clear(). Every
 * accepted box, text or icon, is appended to labelRectList, and each later label or icon is tested
 * against all of them. A text label tries one position or, for AUTO, a fixed list of candidates,
 * and is dropped when every candidate collides. Call clear() before each drawing pass, otherwise
 * boxes from the previous pass keep blocking new ones. Text wider than maxTextWidth is wrapped
 * with StaticLayout and placed by the size of the wrapped box.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;

/**
 * This class contains routines for drawing labels and icons placed on the
 * overlays.
 *
 */
public class MarkerPainter {

    /**
     * Wrap threshold for labels. It starts as 150 and the constructor replaces it with the result
     * of Units.dpToPixels, so after construction it is compared directly with measured text widths
     * in pixels.
     */
    int maxTextWidth = 150; // FIXME: parametrize

    /**
     * Added to matrix if an item is drawn at any position
     */
    private ArrayList<Rectangle> labelRectList = new ArrayList<>();
    /**
     * Order tried for Position.AUTO: the first box that overlaps nothing wins, so ABOVE is
     * preferred and BELOW_RIGHT is the last resort. ABOVE_LEFT and ABOVE_RIGHT are never tried
     * automatically.
     */
    private static final Position[] candidatePositions = new Position[]{
            Position.ABOVE, Position.BELOW, Position.LEFT, Position.RIGHT, Position.BELOW_LEFT, Position.BELOW_RIGHT,
    };

    public MarkerPainter(Context context) {


        maxTextWidth = (int)Units.dpToPixels(context, maxTextWidth);
    }

    /**
     * Removes all items from the matrix. Should by called before items are added
     * to the matrix
     */
    public void clear() {
        labelRectList.clear();
    }

    /**
     * Result of a successful placement: the chosen position and its box in canvas pixels, already
     * shifted to the anchor and the gap.
     */
    static class Placement {


        public Position position;
        public Rectangle rectangle;

        Placement(Position position, Rectangle rectangle) {
            this.position = position;
            this.rectangle = rectangle;
        }
    }

    /**
     * Builds a box for each candidate position relative to the anchor and shifts it by the gap. It
     * returns the first box that intersects no recorded box and records that box as a side effect;
     * it returns null when all collide. Example: width 100, height 20, anchor (200, 300), gap 4,
     * ABOVE gives (-50, -20, 50, 0) shifted by (200, 296), so left 150, top 276, right 250, bottom
     * 296.
     */
    private Placement getTextBoundsForPosition(int width, int height, boolean centerIfNeeded, Point xy, Position position, int gapPixels) {
        List<Position> positions;
        if (position == Position.AUTO) {
            positions = new ArrayList<>(Arrays.asList(candidatePositions));
            if (centerIfNeeded) {
                // CENTER goes first, so with centerIfNeeded an AUTO label sits on the anchor
                // whenever that spot is free.
                positions.add(0, Position.CENTER);
            }
        } else {
            positions = new ArrayList<>(Collections.singletonList(position));
        }
        for (Position p : positions) {
            Rectangle textBounds = null;



            switch (p) {
                case CENTER:
                    textBounds = new Rectangle(-width / 2f, -height / 2f, width / 2f, height / 2f);
                    break;
                case BELOW:
                    textBounds = new Rectangle(-width / 2f, 0, width / 2f, height);
                    break;
                case BELOW_LEFT:
                    textBounds = new Rectangle(-width, 0, 0, height);
                    break;
                case BELOW_RIGHT:
                    textBounds = new Rectangle(0, 0, width, height);
                    break;
                case ABOVE:
                    textBounds = new Rectangle(-width / 2f, -height, width / 2f, 0);
                    break;
                case ABOVE_LEFT:
                    textBounds = new Rectangle(-width, -height, 0, 0);
                    break;
                case ABOVE_RIGHT:
                    textBounds = new Rectangle(0, -height, width, 0);
                    break;
                case LEFT:
                    textBounds = new Rectangle(-width, -height / 2f, 0, height / 2f);
                    break;
                case RIGHT:
                    textBounds = new Rectangle(0, -height / 2f, width, height / 2f);
                    break;
                default:
                    break;
            }

            // The gap moves the box away from the anchor in the same direction as the position,
            // leaving space between the label and its point. CENTER gets no gap.
            double dx = 0, dy = 0;

            switch (p) {
                case CENTER:
                    break;
                case BELOW:
                    dy = gapPixels;
                    break;
                case BELOW_LEFT:
                    dx = -gapPixels;
                    dy =  gapPixels;
                    break;
                case BELOW_RIGHT:
                    dx = gapPixels;
                    dy = gapPixels;
                    break;
                case ABOVE:
                    dy = -gapPixels;
                    break;
                case ABOVE_LEFT:
                    dx = -gapPixels;
                    dy = -gapPixels;
                    break;
                case ABOVE_RIGHT:
                    dx = gapPixels;
                    dy = -gapPixels;
                    break;
                case LEFT:
                    dx = -gapPixels;
                    break;
                case RIGHT:
                    dx = gapPixels;
                    break;
                default:
                    break;
            }

            Rectangle r = textBounds.shift(new Point(xy.x + dx, xy.y + dy));

            boolean accept = true;

            for (Rectangle bb : labelRectList) {
                if (r.intersects(bb)) {
                    accept = false;
                    break;
                }
            }

            if (!accept)
                continue;

            // Reserving the box here means a later label or icon in the same pass cannot cover
            // this one.
            labelRectList.add(r);
            return new Placement(p, r);
        }

        return null;
    }


    /**
     * Suitable for internal use.
     */
    private synchronized void drawAlignedText(Canvas canvas, Point xy, String text, Paint paint, Paint outline, Position position, boolean centerIfNeeded, int gapPixels) {
        StaticLayout textLayout = null;
        StaticLayout outlineTextLayout = null;
        int textWidth, textHeight;

        Rect textBounds = new Rect();
        // Measures the unwrapped text. The width decides whether to wrap, and the height sets the
        // baseline of single-line text.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();

        // size of the box that is placed, the layout size when wrapping
        int boxWidth = textWidth, boxHeight = textHeight;

        // Wrapped text is placed by the layout's own width and height, so a long label grows in
        // lines rather than in width.
        if(textWidth > maxTextWidth) { // use static-layout

            TextPaint textPaint = new TextPaint(paint); // text drawn with background (xmlFill)
            textPaint.setAntiAlias(true);

            TextPaint outlineTextPaint = null;

            if(outline != null) {   // text drawn without background (xmlStroke)
                outlineTextPaint = new TextPaint(outline);
            }

            Layout.Alignment layoutAlign = Layout.Alignment.ALIGN_CENTER;

            // Wrapped lines are aligned toward the anchor. Text placed to the left of the point is
            // right-aligned (ALIGN_OPPOSITE in a left-to-right layout), text on the right is
            // left-aligned, and every other position is centered.
            if(Position.LEFT == position || Position.BELOW_LEFT == position || Position.ABOVE_LEFT == position) {
                layoutAlign = Layout.Alignment.ALIGN_OPPOSITE;
            } else if(Position.RIGHT == position || Position.BELOW_RIGHT == position || Position.ABOVE_RIGHT == position) {
                layoutAlign = Layout.Alignment.ALIGN_NORMAL;
            }

            textPaint.setTextAlign(Paint.Align.LEFT);   // we need to manually align the text using translation
            if(outline != null) outlineTextPaint.setTextAlign(Paint.Align.LEFT);

            // Both layouts share width and alignment, so the outline lines up exactly behind the
            // fill.
            textLayout = new StaticLayout(text, textPaint, maxTextWidth, layoutAlign, 1, 0, false);
            if(outline != null) outlineTextLayout = new StaticLayout(text, outlineTextPaint, maxTextWidth, layoutAlign, 1, 0, false);

            boxWidth = textLayout.getWidth();
            boxHeight = textLayout.getHeight();
        }


        Placement placement = getTextBoundsForPosition(boxWidth, boxHeight, centerIfNeeded, xy, position, gapPixels);

        // With no free spot the label is skipped and nothing is reserved.
        if ( placement == null)
            return;

        canvas.save();

        // Translate the canvas so that 0, 0 is the position, where the text or symbol should be drawn.
        canvas.translate((float)placement.rectangle.left, (float)placement.rectangle.top);

        // This is the same test as above, so both layouts exist whenever this branch runs; the
        // outline layout is drawn first so the fill covers it.
        if(textWidth > maxTextWidth) {

            if(outlineTextLayout != null) outlineTextLayout.draw(canvas);
            textLayout.draw(canvas);
        } else {
            // The outline is drawn before the fill so the fill lies on top. A baseline at
            // textHeight puts the measured text height inside the placed box.
            if(outline != null) canvas.drawText(text, 0, textHeight, outline);    // xmlStroke
            canvas.drawText(text, 0f, textHeight, paint);
        }

        // Restoring undoes the translate, so later drawing on the same canvas is not offset.
        canvas.restore();
    }


    /**
     * Reserves a width-by-height box whose (centerX, centerY) point lies on (x, y), then draws the
     * icon in it, unless the box overlaps a recorded one. Example: x 100, y 100, size 32 by 32,
     * center (16, 32) gives left 84, top 68, right 116, bottom 100, with the icon's bottom middle
     * on the point.
     */
    public void drawIcon(Canvas canvas, Drawable icon, int x, int y, int width, int height,int centerX, int centerY) {

        // find position and check for overlap

        int left = x - centerX;
        int top = y - centerY;
        int right = left + width;
        int bottom = top + height;

        Rectangle r = new Rectangle(left, top, right, bottom);
        boolean accept = true;

        for (Rectangle rect : labelRectList) {
            if (rect.intersects(r)) {
                accept = false;
                break;
            }
        }

        if (!accept)
            return;

        // housekeeping

        labelRectList.add(r);

        // draw

        if (icon == null) {
            // A null icon still reserves its box, so it keeps labels away without drawing
            // anything.
            return;
        }

        // mutate() gives this drawable its own state, so the setBounds call below does not change
        // other drawables loaded from the same resource.
        icon = icon.mutate();

        if(icon instanceof PictureDrawable) {
            PictureDrawable pd = (PictureDrawable)icon;
            // Picture drawables are scaled into the box by drawPicture instead of through
            // setBounds.
            canvas.drawPicture(pd.getPicture(), new RectF(left, top, right, bottom));
        } else {
            icon.setBounds(left,top,right,bottom);
            icon.draw(canvas);
        }

    }






    /**
     * Wraps the anchor in a mapsforge Point and delegates. strokesPaint may be null for text drawn
     * without an outline.
     */
    public void drawLabel(Canvas canvas, String text, int x, int y, Paint paint, Paint strokesPaint, Position position, boolean centerIfNeeded, int gapPixels) {

        drawAlignedText(canvas, new Point(x, y), text, paint, strokesPaint, position, centerIfNeeded, gapPixels);
    }

}
