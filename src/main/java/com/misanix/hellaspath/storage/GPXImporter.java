/*
 * Parses GPX XML from a stream with an Android pull parser, in two loops of the same shape:
 * readPOIs collects named waypoints as POI objects, and read collects waypoints plus tracks whose
 * points carry a segment index. Each loop keeps a ParserState that records which of wpt, trk,
 * trkseg or trkpt was last opened. Child tags such as name, desc, time and ele are routed to the
 * object being built for that state. Objects join the container only on their closing tag.
 * Timestamps go through parseTime, and the shared reader is handed out by getInstance.
 */
package com.misanix.hellaspath.storage;

import android.text.TextUtils;
import android.util.Xml;

import com.misanix.hellaspath.model.ImportedPOIContainer;
import com.misanix.hellaspath.model.ImportedTrackContainer;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.utils.GreekGridProjection;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;
import org.xmlpull.v1.XmlPullParser;

public class GPXImporter extends Importer {

	/**
	 * Second-resolution UTC pattern, tried first; msdateFormat is the same pattern with three
	 * millisecond digits before the literal Z. Both are static, so every call shares them.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	private static final SimpleDateFormat msdateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);


	/**
	 * Returns epoch milliseconds by trying the plain format, then the millisecond format, then a
	 * bare long. Text none of them accepts, such as "noon", yields 0 rather than an exception.
	 */
	private static long parseTime(String time) {
		try {
			// The pattern treats Z as a literal, so the zone must be forced to UTC or the text
			// would be read in the device's local zone.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			return dateFormat.parse(time).getTime();
		} catch (java.text.ParseException e) {
			try {
				msdateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				return msdateFormat.parse(time).getTime();
			} catch (java.text.ParseException ee ) {
				try {
					return Long.parseLong(time);
				} catch (NumberFormatException numberFormatException) {
					return 0;
				}
			}
		}
	}

	static GPXImporter instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	static public Importer getInstance() {
		if ( instance == null ) instance = new GPXImporter();
		return instance;
	}

	/**
	 * A wpt start tag creates a POI from its lat and lon attributes. Later name, desc, time and
	 * ele tags fill it while the state is WayPoint, and the wpt end tag adds it. Track tags only
	 * move the state, so their children are ignored. Any exception, including a missing or
	 * non-numeric lat, becomes a ParseException.
	 */
	@Override
	public ImportedPOIContainer readPOIs(InputStream inputStream) throws ParseException {
		ImportedPOIContainer container = new ImportedPOIContainer();

		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, getName returns the tag exactly as written, so a prefixed tag
			// such as gpx:wpt does not match the plain string comparisons below.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			// A null encoding lets the parser work it out from the XML declaration or the byte
			// order mark.
			parser.setInput(inputStream, null);

			ParserState state = ParserState.Document;

			POI poi = null;

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, so it is only compared inside the
				// START_TAG and END_TAG cases.
				String name = parser.getName();
				switch (parser.getEventType()) {
					case XmlPullParser.START_TAG:
						if (name.equals("name")) {
							// nextText consumes the text and leaves the parser on the matching end
							// tag, which the next() at the bottom of the loop then skips, so that
							// end tag never reaches the END_TAG branch.
							String text = parser.nextText();
							switch (state) {
								case WayPoint:
									poi.name = text;
							}
						} else if (name.equals("desc")) {
							String text = parser.nextText();
							if (state == ParserState.WayPoint ) {
								if(poi != null) poi.desc = text;
							}
						} else if (name.equals("time")) {
							long t = parseTime(parser.nextText());
							Date date = new Date(t);
							if (state == ParserState.WayPoint && poi != null) {
								poi.time = t;
							}
						} else if (name.equals("ele")) {
							// Text that is not a number throws here and aborts the whole import as
							// a ParseException.
							float val = Float.parseFloat(parser.nextText());
							if (state == ParserState.WayPoint && poi != null) {
								poi.ele = (double) val;
							}
						} else if (name.equals("trk")) state = ParserState.Track;
						else if (name.equals("trkseg")) state = ParserState.TrackSegment;
						else if (name.equals("trkpt")) state = ParserState.TrackPoint;
						else if (name.equals("wpt")) {
							state = ParserState.WayPoint;

							// Coordinates are read as float, which keeps about seven significant
							// digits, before GeoPoint stores them.
							float lat = Float.parseFloat(parser.getAttributeValue(null, "lat"));
							float lon = Float.parseFloat(parser.getAttributeValue(null, "lon"));

							poi = new POI();
							poi.coords = new GeoPoint(lat, lon);

						}

						break;
					case XmlPullParser.END_TAG:
						if (name.equals("trkpt")) {
						} else if (name.equals("wpt")) {
							// Waypoints without a name are dropped. Returning to Document stops a
							// later name or desc outside any wpt from touching this POI.
							if (poi != null && !TextUtils.isEmpty(poi.name)) container.pois.add(poi);
							state = ParserState.Document;
						} else if (name.equals("trk")) {
						}
						break;
				}

				parser.next();
			}

		} catch (Exception e) {
			// The cause is discarded; callers only learn that parsing failed.
			throw new ParseException();
		}

		return container;

	}

	/**
	 * A trk start tag opens a new Track and resets segCount. Each trkseg raises segCount, and
	 * every trkpt creates a TrackPoint stamped with the current segment index. A point is appended
	 * to the track on its end tag, and the track is added to the container on the trk end tag.
	 * Waypoints follow the same rules as in readPOIs.
	 */
	@Override
	public ImportedTrackContainer read(InputStream inputStream) throws ParseException {
		ImportedTrackContainer container = new ImportedTrackContainer();

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			parser.setInput(inputStream, null);

			ParserState state = ParserState.Document;

			WayPoint wayPoint = null;
			TrackPoint trackPoint = null;
			ImportedTrackContainer.Track track = null;

			// Starts at -1 so that the first trkseg raises it to 0. For example, a track with two
			// segments gives its points segment indices 0 and 1.
			int segCount = -1;

			// Grid coordinates of the previous track point, updated after every trkpt.
			double x0 = 0, y0 = 0;

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (parser.getEventType()) {
					case XmlPullParser.START_TAG:
						if (name.equals("name")) {
							String text = parser.nextText();
							// Only Track and WayPoint states take a name. A name seen in the
							// TrackSegment, TrackPoint or Document state is read and dropped.
							switch (state) {
								case Track:
									track.name = text;
									break;
								case WayPoint:
									wayPoint.name = text;
									break;
							}
						} else if (name.equals("desc")) {
							String text = parser.nextText();
							if (state == ParserState.WayPoint) {
								if(wayPoint != null) wayPoint.desc = text;
							}
						} else if (name.equals("time")) {
							long t = parseTime(parser.nextText());
							Date date = new Date(t);
							// The time goes to the waypoint or track point that matches the
							// current state. In the Track or TrackSegment state it is parsed and
							// discarded.
							if (state == ParserState.WayPoint && wayPoint != null)
								wayPoint.ts = t;
							else if (state == ParserState.TrackPoint && trackPoint != null)
								trackPoint.ts = t;
						} else if (name.equals("ele")) {
							float val = Float.parseFloat(parser.nextText());
							if (state == ParserState.WayPoint && wayPoint != null)
								wayPoint.ele = (double) val;
							else if (state == ParserState.TrackPoint && trackPoint != null)
								trackPoint.ele = (double) val;
						} else if (name.equals("trk")) {
							state = ParserState.Track;

							track = new ImportedTrackContainer.Track(null, new ArrayList<>());

							segCount = -1;
						} else if (name.equals("trkseg")) {
							state = ParserState.TrackSegment;
							segCount++;
							// Clearing trackPoint makes the first point of each segment take the
							// branch that has no previous point.
							trackPoint = null;

						} else if (name.equals("trkpt")) {
							state = ParserState.TrackPoint;

							float lat = Float.parseFloat(parser.getAttributeValue(null, "lat"));
							float lon = Float.parseFloat(parser.getAttributeValue(null, "lon"));

							double x, y;

							// Both branches project the point to EGSA87 grid coordinates at height
							// 0. Only the second branch, for a point that follows another in the
							// segment, also measures the grid distance from x0, y0.
							if ( trackPoint == null ) {
								trackPoint = new TrackPoint(lat, lon, null, null,  segCount);
								double [] c = GreekGridProjection.wgs84_to_egsa87(lat, lon, 0.0);
								x = c[0];
								y = c[1];
							}
							else {
								double [] c = GreekGridProjection.wgs84_to_egsa87(lat, lon, 0.0);
								x = c[0];
								y = c[1];

								double dx = x0 - x, dy = y0 - y;
								double dist = Math.sqrt(dx * dx + dy * dy);

								trackPoint = new TrackPoint(lat, lon, null, null, segCount);
							}

							// Remembers this point's grid position for the next trkpt.
							y0 = y;
							x0 = x;

						} else if (name.equals("wpt")) {
							state = ParserState.WayPoint;

							float lat = Float.parseFloat(parser.getAttributeValue(null, "lat"));
							float lon = Float.parseFloat(parser.getAttributeValue(null, "lon"));

							wayPoint = new WayPoint(lat, lon, null, null);

						}

						break;
					case XmlPullParser.END_TAG:
						if (name.equals("trkpt")) {
							// A trkpt outside any trk has no track to join and is skipped.
							if ( track != null && trackPoint != null ) track.pts.add(trackPoint);
						} else if (name.equals("wpt")) {
							if (wayPoint != null && !TextUtils.isEmpty(wayPoint.name))  container.waypoints.add(wayPoint);
							state = ParserState.Document;
						} else if (name.equals("trk")) {
							if (track != null ) container.tracks.add(track);

						}
						break;
				}

				parser.next();
			}

		} catch (Exception e) {
			throw new ParseException();
		}

		return container;
	}

	/**
	 * Holds only the most recently opened of wpt, trk, trkseg or trkpt, not a stack of enclosing
	 * elements.
	 */
	enum ParserState
	{
		Document, Track, TrackSegment, WayPoint, TrackPoint
	}

}
