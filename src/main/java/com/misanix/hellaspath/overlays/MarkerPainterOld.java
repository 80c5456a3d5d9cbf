/*
 * Draws map marker icons and their text labels on an Android Canvas. It keeps a list of screen
 * rectangles already in use, so that labels placed with Position.AUTO avoid earlier icons and
 * labels. drawIcon records each icon's rectangle. drawLabel goes through drawAlignedText, which
 * measures the text, wraps it when it is wider than maxTextWidth, and gets a screen box from
 * getTextBoundsForPosition. Call clear before each drawing pass so that rectangles from the
 * previous pass don't block new labels.
 */
package com.misanix.hellaspath.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Iterator;

import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;

public class MarkerPainterOld {

  class Placement {
    Placement(Position position, Rectangle rectangle) {
      super();
      this.position = position;
      this.rectangle = rectangle;
    }

    public Position position;
    public Rectangle rectangle;
  }

  /**
   * The order in which AUTO tries positions: directly below first, directly above last.
   */
  private static Position[] candidatePositions = new Position[] {
      Position.BELOW,
      Position.LEFT,
      Position.RIGHT,
      Position.BELOW_LEFT,
      Position.BELOW_RIGHT,
      Position.ABOVE_LEFT,
      Position.ABOVE_RIGHT,
      Position.ABOVE
  };

  int maxTextWidth = 200;

  /**
   * Screen rectangles of icons and of AUTO-placed labels drawn since the last clear(); labels
   * given a fixed position are never added here.
   */
  private ArrayList<Rectangle> labelRectList = new ArrayList<>();

  public MarkerPainterOld() {
  }

  public void clear() {
    labelRectList.clear();
  }

  /**
   * Builds a w-by-h box relative to the anchor, then shifts it by the anchor plus a margin
   * pointing the same way. For example, w=100, h=20, margin=5, anchor (50,60) and BELOW give
   * (-50,0,50,20) shifted by (50,65), which is (0,65,100,85). Returns null only when AUTO finds no
   * free spot.
   */
  private Placement getTextBoundsForPosition(int w, int h, boolean wrapped, Point point, Position position, int margin) {

    Rectangle boundsRect = null;
    switch (position) {
      case CENTER:
        boundsRect =
          new Rectangle(-(w) / 2f, -h / 2f, (w) / 2f, h / 2f);
        break;
      case ABOVE:
        boundsRect =
          new Rectangle(-(w) / 2f, -(h), (w) / 2f, 0);
        break;
      case BELOW:
        boundsRect =
          new Rectangle(-(w) / 2f, 0, (w) / 2f, (h));
        break;
      case LEFT:

        boundsRect =
          new Rectangle(-(w), -h / 2f, 0, h / 2f);
        break;
      case RIGHT:
        boundsRect =
          new Rectangle(0, -h / 2f, w, h / 2f);
        break;
      case ABOVE_LEFT:
        boundsRect =
          new Rectangle(-(w), -(h), 0, 0);
        break;
      case ABOVE_RIGHT:
        boundsRect =
          new Rectangle(0, -(h), (w), 0);
        break;
      case BELOW_LEFT:
        boundsRect =
          new Rectangle(-(w), 0, 0, h);
        break;
      case BELOW_RIGHT:
        boundsRect =
          new Rectangle(0, 0, w, h);
        break;
      default:
        break;
    }

    // AUTO calls this method again once for each concrete candidate and records and returns the
    // first box that overlaps no recorded rectangle; if all eight overlap, it returns null and the
    // label is not drawn.
    if (position == Position.AUTO) {
      for (Position pos : candidatePositions) {

        Placement bbox = getTextBoundsForPosition(w, h, wrapped, point, pos, margin);
        if (bbox == null) continue;

        if (labelRectList.isEmpty()) {
          labelRectList.add(bbox.rectangle);
          return bbox;
        }

        boolean intersects = false;
        for (Rectangle r : labelRectList) {
          if (r.intersects(bbox.rectangle)) {
            intersects = true;
            break;
          }
        }

        if (!intersects) {
          labelRectList.add(bbox.rectangle);
          return bbox;
        }
      }

      return null;
    } else {
      // The margin pushes the box away from the anchor in the direction the box extends, so
      // diagonal positions are offset on both axes.
      int dx = 0, dy = 0;
      switch (position) {
        case BELOW_LEFT:
          dx = -margin;
          dy = margin;
          break;
        case ABOVE_LEFT:
          dx = -margin;
          dy = -margin;
          break;
        case BELOW_RIGHT:
          dx = margin;
          dy = margin;
          break;

        case ABOVE:
          dy = -margin;
          break;
        case BELOW:
          dy = margin;
          break;
        case RIGHT:
          dx = margin;

          break;
        case ABOVE_RIGHT:
          dx = margin;
          dy = -margin;
          break;
        case LEFT:
          dx = -margin;
          break;
        default:
          break;
      }

      boundsRect = boundsRect.shift(new Point(point.x + dx, point.y + dy));

      return (new Placement(position, boundsRect));
    }
  }

  /**
   * Synchronized because AUTO placement reads and appends to the shared labelRectList.
   */
  private synchronized void drawAlignedText(Canvas canvas, Point point, String text, Paint innerPaint, Paint outerPaint, Position placement, int margin) {

    android.graphics.Rect box = new android.graphics.Rect();
    innerPaint.getTextBounds(text, 0, text.length(), box);

    int w = box.width();
    int h = box.height();
    // size of the area actually occupied on screen (wrapped layout or single line)
    int boxW = w, boxH = h;
    boolean wrapped = false;
    StaticLayout iLayout = null, oLayout = null;
    if(w > maxTextWidth) {
      TextPaint iPaint = new TextPaint(innerPaint);
      iPaint.setAntiAlias(true);
      TextPaint oPaint = null;
      if(outerPaint != null)
        oPaint = new TextPaint(outerPaint);

      Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;

      // Wrapped lines lean toward the marker: boxes left of the anchor use ALIGN_OPPOSITE, boxes
      // right of it use ALIGN_NORMAL, and all others stay centered.
      if(Position.LEFT == placement || Position.BELOW_LEFT == placement || Position.ABOVE_LEFT == placement)
        align = Layout.Alignment.ALIGN_OPPOSITE;
      else if(Position.RIGHT == placement || Position.BELOW_RIGHT == placement || Position.ABOVE_RIGHT == placement)
        align = Layout.Alignment.ALIGN_NORMAL;

      iPaint.setTextAlign(Paint.Align.LEFT);
      if(outerPaint != null)
        oPaint.setTextAlign(Paint.Align.LEFT);

      wrapped = true;

      iLayout = new StaticLayout(text, iPaint, maxTextWidth, align, 1.0f, 0.0f, false);

      if(outerPaint != null)
        oLayout = new StaticLayout(text, oPaint, maxTextWidth, align, 1.0f, 0.0f, false);

      boxW = iLayout.getWidth();
      boxH = iLayout.getHeight();
    }

    Placement bbox = getTextBoundsForPosition(boxW, boxH, wrapped, point, placement, margin);

    if (bbox == null)
      return;

    canvas.save();
    // Translating to the box's top-left corner lets the layouts and drawText draw in box-local
    // coordinates.
    canvas.translate((float) bbox.rectangle.left, (float) bbox.rectangle.top);

    if(w > maxTextWidth) {

      if(oLayout != null)
        oLayout.draw(canvas);

      iLayout.draw(canvas);
    } else {
      // drawText's y is the baseline, so y = h puts the text in the box measured above. The outer
      // paint is drawn first so the inner text lies on top of it.
      if (outerPaint != null)
        canvas.drawText(text, 0.0f, h, outerPaint);

      canvas.drawText(text, 0.0f, h, innerPaint);
    }
    canvas.restore();
  }

  /**
   * Places the drawable so its hot spot falls on (screenX, screenY) and records its rectangle so
   * that later AUTO labels don't cover it.
   */
  public void drawIcon(Canvas canvas, Drawable drawable, int screenX, int screenY, int width,
                       int height, int hotSpotX, int hotSpotY) {
    int left = screenX - hotSpotX;
    int top = screenY - hotSpotY;
    int right = left + width;
    int bottom = top + height;

    Rectangle r = new Rectangle(left, top, right, bottom);
    labelRectList.add(r);

    drawable = drawable.mutate();

    drawable.setBounds(left, top, right, bottom);
    drawable.draw(canvas);
  }


  public void drawLabel(Canvas canvas, String label, int screenX, int screenY, Paint paint, Paint background, Position position, int margin) {
      drawAlignedText(canvas, new Point(screenX, screenY), label, paint, background, position, margin);
  }
}
