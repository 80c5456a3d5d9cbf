/*
 * Draws a filled square or circle marker with an optional single uppercase letter centred in it.
 * Colours come either from setFillColor and setTextColor or from setHash, which picks a matching
 * pair from two colour arrays loaded once from resources. The Paint, the one-character buffer and
 * the text-bounds Rect are static and shared by every instance, and each draw rewrites their
 * colour and size. As a result, setAlpha and setColorFilter on one drawable change the shared
 * Paint for all of them. The constructor reads Application.getContext() for its padding and colour
 * tables.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Units;

public class LetterDrawable extends Drawable {
    /**
     * Created by the first constructor, then recoloured and resized on every draw by any instance.
     */
    private static Paint paint ;

    /**
     * Reused for the letter so drawing allocates no array.
     */
    private static final char[] firstChar = new char[ 1 ];

    private final String TAG = "LetterDrawable";

    /**
     * Filled by getTextBounds with the letter's glyph bounds during each draw.
     */
    private static final Rect rect = new Rect();

    private boolean isCircle = false;

    private float scale = 0.7f;

    private int textColor;
    private int fillColor;

    static private int[] markerColors = null ;
    static private int[] labelColors = null ;

    private Character letter = null;
    private int textPadding;

    public LetterDrawable() {
        super();
        if ( paint == null ) {
            paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
        }

        textColor = Color.WHITE;
        fillColor = Color.RED;
        textPadding = (int)Units.dpToPixels(Application.getContext(), 2) ;

        // Colour tables are loaded by the first instance only.
        if ( markerColors == null ) initColors(Application.getContext());
    }

    /**
     * setHash uses one index for both arrays, so the text colour array must be at least as long as
     * the marker colour array; a missing colour reads as 0.
     */
    static void initColors(Context ctx){

        Resources resources = ctx.getResources();

        TypedArray array = resources.obtainTypedArray(R.array.user_icon_colors) ;
        markerColors = new int[array.length()] ;
        for(int i=0 ; i<array.length(); i++)
            markerColors[i] = array.getColor(i, 0) ;
        array.recycle();

        array = resources.obtainTypedArray(R.array.user_icon_text_colors) ;
        labelColors = new int[array.length()] ;
        for(int i=0 ; i<array.length(); i++)
            labelColors[i] = array.getColor(i, 0) ;
        array.recycle();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect r = getBounds();

        // Draws nothing when hidden or when the bounds have zero size.
        if ( !isVisible() || r.isEmpty() ) return ;

        drawLetter(canvas);
    }

    private void drawLetter(Canvas c) {

        // draw marker with color

        paint.setColor(fillColor);

        Rect r = getBounds();

        // The circle diameter and text size use the shorter side, so the circle stays round in
        // non-square bounds, while the square fills the full bounds.
        int size = Math.min(r.width(), r.height());

        if ( isCircle ) c.drawCircle(r.centerX(), r.centerY(), size/2, paint);
        else c.drawRect(r, paint);

        // draw letter in marker

        if ( letter == null ) return;

        firstChar[0] = letter ;

        // Example: size 48 px, scale 0.7, padding 2 dp at density 2 (4 px) gives 0.7*48 - 8 = 25.6
        // px text.
        paint.setTextSize(scale * size - textPadding * 2);
        paint.getTextBounds(firstChar,0,1,rect);
        paint.setColor(textColor);
        // exactCenterY is negative for glyphs above the baseline, so subtracting it lowers the
        // baseline until the glyph's visual centre sits at the marker centre.
        c.drawText(firstChar, 0, 1, r.centerX(), r.centerY() - rect.exactCenterY(), paint );
    }


    /**
     * Always reports opaque, whatever the alpha or shape.
     */
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Set whether the marker is drawn as a circle or a square.
     *
     */
    public void setCircle(boolean circle) {
        isCircle = circle;
    }

    public LetterDrawable setScale(float scale) {
        this.scale = scale;
        return this ;
    }

    public LetterDrawable setLetter(Character c) {
        letter = c ;
        return this ;
    }

    /**
     * Keeps only the first character, upper-cased; null or empty clears the letter.
     */
    public LetterDrawable setLetter(String s) {
        if ( s != null && s.length() > 0 )
            letter = Character.toUpperCase(s.charAt(0)) ;
        else letter = null ;
        return this ;
    }


    /**
     * Masking the sign bit turns a negative hash non-negative before the modulo: -7 becomes
     * 2147483641, which with 10 colours gives index 1.
     */
    public void setHash(int v) {
        v = (v & 0x7FFFFFFF) % markerColors.length;
        fillColor = markerColors[v] ;
        textColor = labelColors[v] ;
    }

    public LetterDrawable setFillColor(int color) {
        fillColor = color;
        return this ;
    }


    public LetterDrawable setTextColor(int color) {
        textColor = color;
        return this ;
    }
}
