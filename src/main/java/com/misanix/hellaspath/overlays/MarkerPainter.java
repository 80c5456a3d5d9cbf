/*
 * Paints marker icons and their text labels onto an Android canvas while avoiding overlaps between
 * them. A list of occupied rectangles is shared across calls. drawIcon always adds the icon's box.
 * Labels placed with Position.AUTO try a fixed sequence of positions around the point and take the
 * first that overlaps nothing in the list, adding it in turn. Callers clear the list at the start
 * of each frame and draw each icon before its label, so labels steer clear of icons already drawn.
 */
package com.misanix.hellaspath.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;

public class MarkerPainter {

    /**
     * Width in pixels above which a label is wrapped; wrapped labels take exactly this layout
     * width.
     */
    int maxTextWidth = 200 ;

    /**
     * Screen rectangles already taken this frame; only clear() empties the list.
     */
    private ArrayList<Rectangle> labelRectList = new ArrayList<>();

    /**
     * Order in which AUTO placement tries positions. The first free one wins, so a label prefers
     * to sit below its marker and moves above only when the sides are taken.
     */
    private static Position [] candidatePositions = {
        Position.BELOW, Position.LEFT, Position.RIGHT, Position.BELOW_LEFT, Position.BELOW_RIGHT,
        Position.ABOVE_LEFT, Position.ABOVE_RIGHT, Position.ABOVE
    } ;


    public void clear() {
        labelRectList.clear() ;
    }



    /**
     * Returns where a textWidth×textHeight label sits for a given position around point, pushed
     * out by dy. For AUTO it returns the first free candidate and records it, or null when every
     * candidate collides. Explicit positions are returned without any collision check and are not
     * recorded.
     */
    private Placement getTextBoundsForPosition(int textWidth, int textHeight, boolean multiline, Point point, Position position, int dy) {

        Rectangle labelRect = null ;

        // Builds the label box relative to the anchor point, before it is shifted. For AUTO no
        // case matches, and the recursive calls build the box instead.
        switch (position) {
            case CENTER:
                labelRect = new Rectangle(-textWidth / 2f, -textHeight / 2f,
                        textWidth / 2f, textHeight / 2f);
                break;
            case BELOW:
                labelRect = new Rectangle(-textWidth / 2f, 0,
                        textWidth / 2f, textHeight);
                break;
            case BELOW_LEFT:
                labelRect = new Rectangle(-textWidth, 0,
                        0, textHeight);
                break;
            case BELOW_RIGHT:
                labelRect = new Rectangle(0, 0,
                        textWidth, textHeight);
                break;
            case ABOVE:
                labelRect = new Rectangle(-textWidth / 2f, -textHeight,
                        textWidth / 2f, 0);
                break;
            case ABOVE_LEFT:
                labelRect = new Rectangle(-textWidth, -textHeight, 0, 0);
                break;
            case ABOVE_RIGHT:
                labelRect = new Rectangle(0, -textHeight, textWidth, 0);
                break;
            case LEFT:
                labelRect = new Rectangle(-textWidth, -textHeight / 2f,
                        0, textHeight / 2f);
                break;
            case RIGHT:
                labelRect = new Rectangle(0, -textHeight / 2f,
                        textWidth, textHeight / 2f);
                break;
        }

        if(position == Position.AUTO) {
            for (Position position1 : candidatePositions) {
                Placement label = getTextBoundsForPosition(textWidth, textHeight, multiline, point, position1, dy) ;
                if(label == null) continue ;
                if(labelRectList.isEmpty()) {
                    labelRectList.add(label.rectangle);
                    return label ;
                }

                // A candidate is rejected if it overlaps any recorded rectangle, icons included.
                boolean intersects = false ;
                for(Rectangle l: labelRectList) {
                    if(l.intersects(label.rectangle)){
                        intersects = true ;
                        break ;
                    }
                }
                if(!intersects) {
                    labelRectList.add(label.rectangle);
                    return label ;
                }

            }
            // All eight candidates collide, so the caller draws nothing.
            return null ;
        } else {
            int dxx = 0, dyy = 0 ;
            // Moves the box away from the point by dy in the chosen direction. Diagonal positions
            // move dy on both axes, and CENTER stays put.
            switch (position) {
                case BELOW:
                    dyy = dy;
                    break;
                case BELOW_LEFT:
                    dxx = -dy;
                    dyy = dy;
                    break;
                case BELOW_RIGHT:
                    dxx = dy;
                    dyy = dy;
                    break;
                case ABOVE:
                    dyy = -dy;
                    break;
                case ABOVE_LEFT:
                    dxx = -dy;
                    dyy = -dy;
                    break;
                case ABOVE_RIGHT:
                    dxx = dy;
                    dyy = -dy;
                    break;
                case LEFT:
                    dxx = -dy;
                    break;
                case RIGHT:
                    dxx = dy;
                    break;
            }


            // Example: a 100×20 label placed BELOW point (50, 80) with dy 24 starts as (-50, 0,
            // 50, 20) and ends as (0, 104, 100, 124).
            labelRect = labelRect.shift(
                    new Point(point.x + dxx, point.y + dyy)
            );

            return new Placement(position, labelRect) ;
        }
    }

    // Draws a text label at a given point, taking into account its position relative to the point

    private synchronized void drawAlignedText(Canvas canvas, Point point, String text, Paint labelFillPaint,
                                              Paint labelStrokePaint, Position position, int dy) {

        Rect bounds = new Rect();
        labelFillPaint.getTextBounds(text, 0, text.length(), bounds);

        int tw = bounds.width(), th = bounds.height() ; // text dimensions

        boolean multiline = false ;

        StaticLayout frontLayout = null; StaticLayout backLayout = null ;

        if(tw > maxTextWidth){

            multiline = true ;

            TextPaint textPaintFront = new TextPaint(labelFillPaint);
            textPaintFront.setAntiAlias(true);

            TextPaint textPaintBack = labelStrokePaint != null ? new TextPaint(labelStrokePaint) : null;

            Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
            // In a wrapped label, lines are right-aligned when the text sits left of the point and
            // left-aligned when it sits right, so the lines hug the marker side.
            if (Position.LEFT == position || Position.BELOW_LEFT == position || Position.ABOVE_LEFT == position) {
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            } else if (Position.RIGHT == position || Position.BELOW_RIGHT == position || Position.ABOVE_RIGHT == position) {
                alignment = Layout.Alignment.ALIGN_NORMAL;
            }

            textPaintFront.setTextAlign(Paint.Align.LEFT);
            if (labelStrokePaint != null) textPaintBack.setTextAlign(Paint.Align.LEFT);

            // Spacing multiplier 1 and extra 0 keep the font's own line height. The halo layout
            // uses identical settings, so its lines coincide with the fill.
            frontLayout = new StaticLayout(text, textPaintFront, maxTextWidth, alignment, 1, 0, false);
            if (labelStrokePaint != null) { // back layout uses the same alignment as the front one
                backLayout = new StaticLayout(text, textPaintBack, maxTextWidth, alignment, 1, 0, false);
            }

            // From here on, the placement box uses the layout's full width and height instead of
            // the single-line measure.
            tw = frontLayout.getWidth() ;
            th = frontLayout.getHeight() ;

        }

        Placement p = getTextBoundsForPosition(tw, th, multiline, point, position, dy);

        if(p == null) return ;

        canvas.save();

        // All drawing below is relative to the box's top-left corner; save and restore keep this
        // translation from affecting later drawing.
        canvas.translate((float) p.rectangle.left, (float) p.rectangle.top) ;

        if(multiline) {
            if (labelStrokePaint != null) backLayout.draw(canvas) ;
            frontLayout.draw(canvas);
        } else {
            // The halo stroke is drawn first so the fill sits on top. The baseline is placed at y
            // = th, the measured text height within the box.
            if (labelStrokePaint != null)
                canvas.drawText(text, 0, th, labelStrokePaint);
            canvas.drawText(text, 0, th, labelFillPaint);
        }

        canvas.restore() ;


    }


    /**
     * Draws the icon scaled to iconWidth×iconHeight so that its anchor pixel (anchorX, anchorY)
     * lands on (iconX, iconY). It also reserves that box, so later AUTO labels avoid it.
     */
    public void drawIcon(Canvas canvas, Drawable icon, int iconX, int iconY, int iconWidth, int iconHeight, int anchorX, int anchorY) {

        int x = iconX - anchorX ;
        int y = iconY - anchorY ;

        int width = iconWidth, height = iconHeight ;


        Rectangle rect = new Rectangle(x, y, x+width, y+height);
        labelRectList.add(rect) ;

        Drawable d = icon.mutate();

        // Picture drawables are drawn straight into the target rectangle, which scales the
        // recorded picture to fit; other drawables get their bounds set and draw themselves.
        if (d instanceof PictureDrawable) {
            PictureDrawable pd = (PictureDrawable) d;
            canvas.drawPicture(pd.getPicture(), new RectF(x, y, x + width, y + height));
        }
        else {
            d.setBounds(x,
                    y,
                    x + width,
                    y + height);
            d.draw(canvas);
        }
    }

    /**
     * Entry point for a label anchored at (iconX, iconY). With Position.AUTO it may draw nothing
     * when no free spot is found.
     */
    public void drawLabel(Canvas canvas, String text, int iconX, int iconY, android.graphics.Paint fill, android.graphics.Paint back, Position position, int dy) {

        Point point = new Point(iconX, iconY) ;
        drawAlignedText(canvas, point, text, fill, back, position, dy);

    }

    /**
     * Pairs the chosen position with the label's final screen rectangle.
     */
    class Placement {

        Placement(Position p, Rectangle r) {
            position = p ;
            rectangle = r ;
        }

        public Position position ;
        public Rectangle rectangle ;
    }
}
