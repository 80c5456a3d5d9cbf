/*
 * Draws a distance ruler of concentric circles around a stored geographic point on an osmdroid
 * map, each ring labelled with its radius. draw picks a round spacing from distanceSteps through
 * radiusStep, then adds rings of that spacing until one would pass half the larger screen side, up
 * to 100 rings. When drawCompass is set, the second ring becomes a compass with ticks, cardinal
 * letters, heading text and a north and a heading arrow. The centre comes from the map at
 * construction or from setMapCenter, and the heading from setHeadingAngle; draw reads both on each
 * pass.
 */
package com.misanix.hellaspath.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Units;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class RadiusRulerOverlay extends Overlay {

	/**
	 * Turning this off also hides the compass, because the compass is only drawn inside the ring
	 * loop.
	 */
	boolean drawRadiusRuler = true;
	boolean drawCompass = true;

	GeoPoint mapCenter;
	private final Paint bitmapPaint;
	private final Paint circlePaint, circlePaintBack, northArrowPaint, headingArrowPaint;
	float minRadiusPx;
	double labelOffsetPx;
	private final Paint labelPaintFront, labelPaintBack;
	private final Paint cardinalPaintFront, cardinalPaintBack;

	/**
	 * Tick angles in radians at 5 degree steps, so index 9 is 45 degrees, filled once in the
	 * constructor; the same index is the tick number used by getCompassLineHeight and
	 * getCardinalDirection.
	 */
	private final double[] degrees = new double[72];
	private final String[] cardinalDirections = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

	/**
	 * Candidate ring spacings in metres, searched front to back by radiusStep, so they must stay
	 * in ascending order.
	 */
	final float[] distanceSteps = {2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000,
			50000, 100000, 200000, 500000, 1000000};

	/**
	 * Heading in degrees, shown by the blue arrow and the azimuth text; it is kept apart from the
	 * map orientation.
	 */
	float headingAngle ;

	public RadiusRulerOverlay(MapView mapView) {

		mapCenter = (GeoPoint) mapView.getMapCenter();

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);

		circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(mapView.getResources().getDimension(R.dimen.ruler_circle_stroke));
		circlePaint.setColor(Color.BLACK);
		circlePaint.setAntiAlias(true);

		circlePaintBack = new Paint();
		circlePaintBack.setStyle(Paint.Style.STROKE);
		circlePaintBack.setStrokeWidth(mapView.getResources().getDimension(R.dimen.ruler_circle_halo));
		circlePaintBack.setColor(Color.WHITE);
		circlePaintBack.setAntiAlias(true);

		northArrowPaint = new Paint();
		northArrowPaint.setStyle(Paint.Style.FILL);
		northArrowPaint.setColor(Color.RED);

		headingArrowPaint = new Paint();
		headingArrowPaint.setStyle(Paint.Style.FILL);
		headingArrowPaint.setColor(Color.BLUE);


		minRadiusPx = mapView.getResources().getDimension(R.dimen.ruler_min_radius);
		labelOffsetPx = mapView.getResources().getDimension(R.dimen.ruler_label_offset);

		labelPaintFront = new Paint();
		labelPaintFront.setColor(Color.BLACK);
		labelPaintFront.setStyle(Paint.Style.FILL);
		labelPaintFront.setTextSize(mapView.getResources().getDimension(R.dimen.ruler_label_text_sz));
		labelPaintFront.setAntiAlias(true);
		labelPaintFront.setTextAlign(Paint.Align.CENTER);

		// Copies the front paint's size and alignment but strokes in white, so drawing it first
		// leaves a halo around the black text.
		labelPaintBack = new Paint(labelPaintFront);
		labelPaintBack.setColor(Color.WHITE);
		labelPaintBack.setStyle(Paint.Style.STROKE);
		labelPaintBack.setStrokeWidth(mapView.getResources().getDimension(R.dimen.ruler_label_text_halo));

		cardinalPaintFront = new Paint(labelPaintFront);
		cardinalPaintFront.setTextAlign(Paint.Align.CENTER);
		cardinalPaintFront.setTypeface(Typeface.DEFAULT_BOLD);

		cardinalPaintBack = new Paint(cardinalPaintFront);
		cardinalPaintBack.setColor(Color.WHITE);
		cardinalPaintBack.setStyle(Paint.Style.STROKE);
		cardinalPaintBack.setStrokeWidth(mapView.getResources().getDimension(R.dimen.ruler_label_text_halo));


		for(int i=0;i<72;i++)
			degrees[i] = Math.toRadians(5 * (i));


	}
	/**
	 * Returns the smallest step whose on-screen length exceeds minRadiusPx: if 100 m is 40 px and
	 * 200 m is 80 px with a 50 px minimum, 200 is returned; 0 means even the largest step is too
	 * short, and draw then skips every ring.
	 */
	float radiusStep(Projection projection) {

		for ( int i=0 ; i<distanceSteps.length ; i++)
			if ( projection.metersToPixels(distanceSteps[i]) > minRadiusPx )
				return distanceSteps[i] ;
		return 0;
	}

	/**
	 * Scratch rectangle shared by all drawText calls; its contents hold only until the next call.
	 */
	private final Rect textBounds = new Rect();

	void drawText(Canvas canvas, String text, float x, float y, float rot, Paint labelPaint) {
		labelPaint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(-rot);
		// Rotation by -rot turns the text by the opposite of rot about the point, and subtracting
		// exactCenterY, which is negative for text above the baseline, shifts the baseline down so
		// the text is centred vertically on the point.
		canvas.drawText(text, 0, -textBounds.exactCenterY(), labelPaint);
		canvas.restore();
	}

	/**
	 * Both paths are reset and refilled on each use, so the same objects serve every frame.
	 */
	Path	arrow = new Path(), compass = new Path();

	/**
	 * Without flip the radius is written twice, on the circle at both ends of an axis tilted by
	 * rot, below and above the centre at rot 0; with flip it is written once, labelOffsetPx
	 * outside the circle on the lower side.
	 */
	void drawLabel(Canvas canvas, Point screenPt, float radiusMeters, float halfOnscreenCircleWidthPx, float rot, boolean flip) {
		String text = Format.distanceShortIntegral(Application.getContext(), radiusMeters);
		double rotRad = Math.toRadians(rot);

		double  cosValue = Math.cos(rotRad);
		double  sinValue = Math.sin(rotRad);
		double xoff, yoff;

		if (!flip) {
			// At rot 90 this gives xoff = r and yoff = 0, so the pair of labels moves onto the
			// horizontal axis.
			xoff = halfOnscreenCircleWidthPx * sinValue;
			yoff = halfOnscreenCircleWidthPx * cosValue;

			drawText(canvas, text, (float) (screenPt.x + xoff), (float) (screenPt.y + yoff),
				rot, labelPaintBack);
			drawText(canvas, text, (float) (screenPt.x + xoff), (float) (screenPt.y + yoff),
				rot, labelPaintFront);
			//Flip 180 deg for north and south on-screen locations
			drawText(canvas, text, (float) (screenPt.x - xoff), (float) (screenPt.y - yoff),
				rot, labelPaintBack);
			drawText(canvas, text, (float) (screenPt.x - xoff), (float) (screenPt.y - yoff),
				rot, labelPaintFront);
		} else {
			xoff = halfOnscreenCircleWidthPx + labelOffsetPx;
			yoff = halfOnscreenCircleWidthPx + labelOffsetPx;
			
			drawText(canvas, text, (float) (screenPt.x + xoff * sinValue), (float) (screenPt.y + yoff * cosValue),
				rot, labelPaintBack);
			drawText(canvas, text, (float) (screenPt.x + xoff * sinValue), (float) (screenPt.y + yoff * cosValue),
				rot, labelPaintFront);
		}
	}

	@Override
	public void draw(Canvas canvas, Projection pj) {
		if (!isEnabled()) {
			return;
		}

		final Rect screenRect = pj.getScreenRect();
		// On a 1080 by 1920 view this is 1920, so any ring with a radius over 960 px ends the
		// loop.
		final int maxScreenDimPx = Math.max(screenRect.width(), screenRect.height());
		final int halfOnscreenCircleWidthPx = maxScreenDimPx / 2; //Radius of onscreen circle
		Point	mapCenterPx;

		mapCenterPx = pj.toPixels(mapCenter, null);

		float	currentCircleRadiusPx, radiusInterval;

		if ( drawRadiusRuler ) {
			radiusInterval = radiusStep(pj);
			float radius = radiusInterval;

			// Each pass adds radiusInterval, so ring i has a radius of i + 1 steps.
			for(int i=0;i<100;i++) {
				currentCircleRadiusPx = pj.metersToPixels(radius);

				// if we've reached a circle that would be completely off-screen, we're done.
				if (radiusInterval <= 0 || currentCircleRadiusPx > halfOnscreenCircleWidthPx) {
					break;
				}

				// The second ring, two steps out, is replaced by the compass and gets its single
				// outward label.
				if ( i==1 && drawCompass ) {
					drawCompassCircle(canvas, mapCenterPx, currentCircleRadiusPx, pj.getOrientation());
					drawLabel(canvas, mapCenterPx, radius, currentCircleRadiusPx, pj.getOrientation(), true);
				}
				else {
					// White halo first and black stroke second, so the black line is not covered
					// where the two overlap.
					canvas.drawCircle(mapCenterPx.x, mapCenterPx.y, currentCircleRadiusPx, circlePaintBack);
					canvas.drawCircle(mapCenterPx.x, mapCenterPx.y, currentCircleRadiusPx, circlePaint);
					drawLabel(canvas, mapCenterPx, radius, currentCircleRadiusPx, pj.getOrientation(), false);
				}

				radius += radiusInterval;
			}
		}

	}

	/**
	 * The argument is a tick index of 5 degrees each: multiples of 6 (every 30 degrees) get 8 dp,
	 * other multiples of 9 (45, 135, 225, 315 degrees) 3 dp, other even indices (every 10 degrees)
	 * 6 dp, and odd indices 3 dp.
	 */
	private float getCompassLineHeight(int centDegree) {
		if (centDegree % 6 == 0) {
			return Units.dpToPixels(Application.getContext(), 8);
		} else if (centDegree % 9 == 0) {
			return Units.dpToPixels(Application.getContext(), 3);
		} else if (centDegree % 2 == 0) {
			return Units.dpToPixels(Application.getContext(), 6);
		} else {
			return Units.dpToPixels(Application.getContext(), 3);
		}
	}

	/**
	 * Maps tick indices 0, 9, ..., 63 to the letter for the position drawCardinalDirections gives
	 * that tick: index 0 lies left of the centre and gets W, 18 lies below and gets S, 54 lies
	 * above and gets N; other indices give null.
	 */
	private String getCardinalDirection(int centDegree) {
		if (centDegree == 0) {
			return cardinalDirections[6];
		} else if (centDegree == 9) {
			return cardinalDirections[5];
		} else if (centDegree == 18) {
			return cardinalDirections[4];
		} else if (centDegree == 27) {
			return cardinalDirections[3];
		} else if (centDegree == 36) {
			return cardinalDirections[2];
		} else if (centDegree == 45) {
			return cardinalDirections[1];
		} else if (centDegree == 54) {
			return cardinalDirections[0];
		} else if (centDegree == 63) {
			return cardinalDirections[7];
		}
		return null;
	}

	/**
	 * Rounds to the nearest of eight 45 degree sectors centred on N: 350 gives (372.5 % 360) / 45
	 * = 0.28, so N, and 100 gives 122.5 / 45 = 2.72, so E; for finite input the index stays within
	 * 0 to 7.
	 */
	private String getCardinalDirectionForDegrees(double degrees) {
		while ( degrees < 0 )
			degrees += 360;
		// each label spans 45 degrees
		double r = ((degrees + 22.5) % 360) / 45;
		int i = (int) Math.floor(r);
		if ( i >= 0 && cardinalDirections.length > i )
			return cardinalDirections[i];

		return "";
	}

	private void drawCardinalDirections(Canvas canvas, Point centerPt, float currentRadiusPx, float rot) {
		float	margin = Units.dpToPixels(Application.getContext(), 24);

		// Steps of 9 visit every 45 degrees; the angle -ndx*5 - 180 puts index 0 left of the
		// centre and index 18 at -270 degrees, below it, since screen y grows downward. Positions
		// ignore rot and only the letters are turned.
		for(int ndx = 0 ; ndx < degrees.length; ndx+=9) {
			String cardinalDirection = getCardinalDirection(ndx);
			if(cardinalDirection != null) {
				// Letters sit 24 dp inside the ring, clear of the ticks, which reach at most 8 dp
				// inward.
				float radius = currentRadiusPx - margin;
				float x =
					centerPt.x + (float) Math.cos(Math.toRadians(- ndx * 5 - 180)) * radius;
				float y =
					centerPt.y + (float) Math.sin(Math.toRadians(- ndx * 5 - 180)) * radius;

				canvas.save();
				canvas.translate(x, y);
				canvas.rotate(-rot);
				canvas.drawText(cardinalDirection + "", 0, 0, cardinalPaintBack);
				canvas.drawText(cardinalDirection + "", 0, 0, cardinalPaintFront);
				canvas.restore();
			}
		}
	}


	/**
	 * Folds d into -180 to 360, moves negatives into 0 to 360 and rounds to whole degrees, writing
	 * 360 as 0: -90 gives 270, and 359.6 rounds to 360 and shows as 0.
	 */
	public static String getFormattedAzimuth(float d) {
		while ( d < -180)
			d+=360;
		while ( d > 360)
			d -=360;
		int rounded;
		if(d < 0) {
			rounded = Math.round(360 + d);
		} else {
			rounded = Math.round(d);
		}
		if(rounded == 360) {
			rounded = 0;
		}

		return rounded + "\u00B0";
	}

	/**
	 * Places the heading text margin beyond the ring on the side opposite the flip-mode label,
	 * straight above the centre at rot 0.
	 */
	private void drawCompassCircleText(Canvas canvas, Point centerPt, float currentRadiusPx, float rot) {
		String circleText = getFormattedAzimuth(headingAngle) + " " + getCardinalDirectionForDegrees(headingAngle);
		float margin = Units.dpToPixels(Application.getContext(), 15);

		double rotRad = Math.toRadians(rot);
		double xdisp = currentRadiusPx + margin;
		double ydisp = xdisp;

		xdisp *= Math.sin(rotRad);
		ydisp *= Math.cos(rotRad);

		float y = (float) (centerPt.y - ydisp);
		float x = (float) (centerPt.x - xdisp);
		drawText(canvas, circleText, x, y, rot, cardinalPaintBack);
		drawText(canvas, circleText, x, y, rot, cardinalPaintFront);

	}


	/**
	 * Builds a filled triangle whose tip lies height beyond the ring at rot degrees clockwise from
	 * screen up, since rot - 90 maps 0 to -90 degrees, which is up when y grows downward; the two
	 * base corners lie width back from the tip at plus and minus 30 degrees around the reverse
	 * direction, giving a 60 degree point.
	 */
	private void drawCompassArrow(Canvas canvas, Point centerPt, float currentRadiusPx, float rot, Paint paint) {
		float	height = Units.dpToPixels(Application.getContext(), 9);
		float	width = Units.dpToPixels(Application.getContext(), 12);
		float fullAngle = (float) Math.toRadians(60);
		float rot_rad = (float) Math.toRadians(rot - 90);

		float arrowYTip =  (currentRadiusPx + height) * (float) Math.sin(rot_rad) + centerPt.y;
		float arrowXTip = (currentRadiusPx + height) * (float) Math.cos(rot_rad) + centerPt.x;

		double side1Rot = rot_rad + fullAngle / 2 + (float) Math.PI;
		double side2Rot = rot_rad - fullAngle / 2 + (float) Math.PI;

		float arrowY1 = width * (float) Math.sin(side1Rot) + arrowYTip;
		float arrowX1 = width * (float) Math.cos(side1Rot) + arrowXTip;

		float arrowY2 = width * (float) Math.sin(side2Rot) + arrowYTip;
		float arrowX2 = width * (float) Math.cos(side2Rot) + arrowXTip;

		arrow.reset();
		arrow.moveTo(arrowXTip, arrowYTip);
		arrow.lineTo(arrowX1, arrowY1);
		arrow.lineTo(arrowX2, arrowY2);
		arrow.lineTo(arrowXTip, arrowYTip);
		arrow.close();

		canvas.drawPath(arrow, paint);

	}



	private void drawCompassCents(Canvas canvas, Point centerPt, float currentRadiusPx, float rot) {
		// Pulling the radius in by half the stroke width starts each tick at the inner edge of the
		// black ring.
		currentRadiusPx = currentRadiusPx - circlePaint.getStrokeWidth() / 2;
		// tick marks are drawn unrotated
		double rot_rad = Math.toRadians(0);

		compass.reset();

		for (int ndx = 0; ndx < degrees.length; ndx++) {
			double angle = degrees[ndx] + rot_rad;
			float x1 = (float) Math.cos(angle);
			// Negating sin turns the counter-clockwise maths angle into screen coordinates, where
			// y grows downward.
			float y1 = - (float) Math.sin(angle);
			float ax = centerPt.x + currentRadiusPx * x1;
			float ay = centerPt.y + currentRadiusPx * y1;
			float h = getCompassLineHeight(ndx);
			float bx = centerPt.x + (currentRadiusPx - h) * x1;
			float by = centerPt.y + (currentRadiusPx - h) * y1;

			// All 72 ticks go into one path, so each paint needs a single drawPath call.
			compass.moveTo(ax, ay);
			compass.lineTo(bx, by);
		}

		canvas.drawPath(compass, circlePaintBack);
		canvas.drawPath(compass, circlePaint);


	}

	/**
	 * Ring, ticks, letters and heading text go first and the arrows last, on top; the north arrow
	 * is drawn at angle 0, screen up, while the blue arrow follows headingAngle.
	 */
	private void drawCompassCircle(Canvas canvas, Point centerPt, float currentRadiusPx, float rot) {
		canvas.drawCircle(centerPt.x, centerPt.y, currentRadiusPx, circlePaintBack);
		canvas.drawCircle(centerPt.x, centerPt.y, currentRadiusPx, circlePaint);

		drawCompassCents(canvas, centerPt, currentRadiusPx, rot);
		drawCardinalDirections(canvas, centerPt, currentRadiusPx, rot);
		drawCompassCircleText(canvas, centerPt, currentRadiusPx, rot);
		drawCompassArrow(canvas, centerPt, currentRadiusPx, 0, northArrowPaint);
		drawCompassArrow(canvas, centerPt, currentRadiusPx, headingAngle, headingArrowPaint);
	}

	/**
	 * Takes effect on the next draw; nothing here requests a redraw.
	 */
	public void setHeadingAngle(float headingAngle) {
		this.headingAngle = headingAngle ;
	}

	/**
	 * Moves the centre of the rings and compass from the next draw on.
	 */
	public void setMapCenter(GeoPoint center) {
		mapCenter = center;
	}

}
