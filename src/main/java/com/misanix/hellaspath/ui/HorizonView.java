/*
 * Draws labelled badges for a list of AR markers. onDraw takes each marker's 3D position and turns
 * it by the stored pitch and roll through rotate. It drops points behind the viewer and maps the
 * rest to screen pixels with project. Each badge is drawn on a canvas tilted 45 degrees about its
 * projected point. collides keeps a per-frame list of placed badges, so a later marker that would
 * overlap an earlier one is skipped. setMarkers redraws at once, while the angle setters only
 * store values until the next draw.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.misanix.hellaspath.model.ARMarker;
import com.misanix.hellaspath.model.ARMarkerStyle;

import java.util.ArrayList;
import java.util.List;

public class HorizonView extends View {


    List<ARMarker> markers = new ArrayList<>() ;

    private float bearing ;
    float pitch = 0, roll = 0;

    /**
     * Horizontal field of view in degrees; project turns it into a focal length in pixels.
     */
    static float viewAngle = 65 ;

    private Paint markerPaint ;
    private Paint textPaint ;
    private int textHeight ;

    private Paint badgePaintFill, badgePaintStroke ;

    private static class CollisionObject {

        public CollisionObject(float x, float y, RectF rect) { this.x = x ; this.y = y ; this.rect = rect ; }
        float x, y ;
        RectF rect ;
    }

    /**
     * Badges placed during the current onDraw pass, each stored with its anchor point and its
     * rectangle in badge-local coordinates; cleared at the start of every draw.
     */
    List<CollisionObject> objects = new ArrayList<>() ;
    /**
     * Cosine and sine of the 45 degree badge tilt, used by collides to bring anchor offsets into
     * the tilted frame.
     */
    private static final double cosTheta = Math.cos(Math.toRadians(45));
    private static final double sinTheta = Math.sin(Math.toRadians(45)) ;

    private static float badgeOffsetX = 15, badgeOffsetY = 8, badgeRadius = 25 ;

    public HorizonView(Context context) {
        super(context);
        init();
    }

    public HorizonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setFocusable(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(true);
        textPaint.setSubpixelText(true);
        textPaint.setTextSize(32);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textHeight = (int)textPaint.measureText("yY");

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.RED);
        markerPaint.setAlpha(200);
        markerPaint.setStrokeWidth(1);
        markerPaint.setStyle(Paint.Style.FILL);

        badgePaintFill = new Paint() ;
        badgePaintFill.setStyle(Paint.Style.FILL);
        badgePaintFill.setColor(Color.WHITE);

        badgePaintStroke = new Paint() ;
        badgePaintStroke.setStyle(Paint.Style.STROKE);
        badgePaintStroke.setColor(Color.WHITE);
        badgePaintStroke.setStrokeWidth(4);
    }



    public void setMarkers(List<ARMarker> m) {
        markers = m ;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Perspective projection: the focal length is half the width over tan(viewAngle/2), then x and
     * y are scaled by focal/z and shifted by the offsets. With w=1080 and 65 degrees,
     * tan(32.5)≈0.637 gives about 848 px, so a point at x=1, z=2 lands near 540+424=964.
     */
    PointF project(double x, double y, double z, float w, float h, int xOff, int yOff) {
        float fov = w / 2 / (float) Math.tan(Math.toRadians(viewAngle) / 2) ;

        x *= fov/z ;
        x += xOff ;

        y *= fov/z ;
        y += yOff ;

        return new PointF((float)x, (float)y) ;
    }

    /**
     * Rotation about the x axis; unlike rotateZ, the angle a is used as radians without
     * conversion.
     */
    double[] rotateX(double x, double y, double z, float a){
        double rad, cosa, sina, yn, zn;
        rad = a ;
        cosa = Math.cos(rad);
        sina = Math.sin(rad);
        yn = y * cosa - z * sina;
        zn = y * sina + z * cosa;
        return(new double[] {x, yn, zn});
    }

    /**
     * Rotation about the y axis, with the angle also taken as radians.
     */
    double[] rotateY(double x, double y, double z, float a){
        double rad, cosa, sina, xn, zn;
        rad = a;
        cosa = Math.cos(rad);
        sina = Math.sin(rad);
        zn = z * cosa - x * sina;
        xn = z * sina + x * cosa;
        return(new double[] {xn, y, zn});
    }

    /**
     * Rotation about the z axis; this one converts a from degrees before use.
     */
    double[] rotateZ(double x, double y, double z, float a){
        double rad, cosa, sina,xn, yn;
        rad = Math.toRadians(a);
        cosa = Math.cos(rad);
        sina = Math.sin(rad);
        xn = x * cosa - y * sina;
        yn = x * sina + y * cosa;
        return(new double[] {xn, yn, z});
    }


    /**
     * Applies the turn about y first, then the turn about x; swapping the order gives a different
     * point for non-zero angles.
     */
    double[] rotate(double x, double y, double z, float yaw, float pitch){

        double []p = rotateY(x, y, z, yaw) ;
        return rotateX(p[0], p[1], p[2], pitch) ;
    }


    /**
     * Returns true if rect, anchored at (x,y), overlaps any badge already placed this frame;
     * otherwise it records the badge and returns false, so the first marker drawn wins any
     * overlap. The offset between the two anchors is rotated by 45 degrees so both rectangles are
     * compared in the same tilted frame with a plain axis-aligned test.
     */
    private boolean collides(float x, float y, RectF rect) {
        for(CollisionObject o : objects) {
            double xo = o.x - x;
            double yo = o.y - y;

            double xrot = xo*cosTheta - yo*sinTheta ;
            double yrot = xo*sinTheta + yo*cosTheta ;

            // A single separating side means no overlap with this badge, so the loop moves on to
            // the next one.
            if(o.rect.left + xrot > rect.right) continue ;
            if(o.rect.top + yrot > rect.bottom) continue ;
            if(rect.left > o.rect.right + xrot) continue ;
            if(rect.top > o.rect.bottom + yrot) continue ;
           return true ;
        }

        objects.add(new CollisionObject(x, y, rect)) ;
        return false ;
    }

    /**
     * Sizes a rounded rectangle around the text at the canvas origin, which onDraw has moved to
     * the marker's point. Text bounds are relative to the baseline: bounds (0,-24,100,6) become
     * (-15,-32,115,14) after the inset and (0,-28,130,18) after the offset, so text drawn at x=15
     * sits inside the padding.
     */
    private void drawBadge(float x, float y, Canvas canvas, String text, ARMarkerStyle style) {

        // Colours come from the marker's style and are set on the shared paints before each badge.
        textPaint.setColor(style.textColor);
        badgePaintFill.setColor(style.badgeColor);

        Path path = new Path() ;

        Rect tbounds = new Rect() ;
        textPaint.getTextBounds(text, 0, text.length(), tbounds);

        RectF rect = new RectF(tbounds) ;
        float height = rect.height() ;
        rect.inset(-badgeOffsetX, -badgeOffsetY) ;
        rect.offset(badgeOffsetX, badgeOffsetY/2) ;

        // The collision test runs before any drawing, so a rejected badge leaves nothing on the
        // canvas.
        if(collides(x, y, rect)) return ;

        path.addRoundRect(rect, badgeRadius, badgeRadius, Path.Direction.CW);
        canvas.drawPath(path, badgePaintFill);
        canvas.drawPath(path, badgePaintStroke);
        canvas.drawText(text, badgeOffsetX, rect.top + height, textPaint);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        int h = getMeasuredHeight() ;
        int w = getMeasuredWidth() ;

        int w2 = w/2 ;
        int h2 = h/2 ;

        // Reset collision state so badges from the previous frame don't block this one.
        objects.clear();

        markerPaint.setStrokeWidth(2) ;

        String szTitle;

        for(int i=0; i<markers.size(); i++) {
            ARMarker marker = markers.get(i) ;

            // pos[1] becomes depth and pos[2] is negated into the vertical axis, since canvas y
            // grows downward. -pitch is the turn about y and roll the turn about x.
            double []r = rotate(marker.pos[0], -marker.pos[2], marker.pos[1], - pitch, roll) ;

            // Negative depth means the marker is behind the viewer; projecting it would place it
            // on screen mirrored.
            if (r[2] < 0) continue;

            PointF proj = project(r[0], r[1], r[2], w, h, w2, h2);


            // save and restore bracket the rotate and translate, so each marker starts from the
            // untransformed canvas.
            canvas.save();

            // Rotating about the projected point before translating tilts the badge 45 degrees
            // around its anchor and puts the badge origin at that anchor.
            canvas.rotate(-45.0f, proj.x, proj.y);

            canvas.translate(proj.x, proj.y);



            szTitle = marker.title + " " + marker.subTitle ;


            drawBadge(proj.x, proj.y, canvas, szTitle, marker.style) ;


            canvas.restore();
        }
    }

    public void setBearing(float bearing) {
        this.bearing = bearing ;
    }

    /**
     * The pitch and roll setters store the angle without invalidating, so a redraw has to be
     * requested separately.
     */
    public void setPitch(float pitch) {
        this.pitch = pitch ;
    }

    public void setRoll(float roll) {
        this.roll = roll ;
    }
}
