/*
 * Parses GPX XML from a stream with a pull parser, in two readers of the same shape: readPOIs
 * keeps only named waypoints as POIs, while read also gathers tracks whose points carry a segment
 * index. Both walk the events in one loop and keep a ParserState for the latest opened element, so
 * child tags such as name, desc, time and ele attach to the object being built. That object is
 * added to the container when its end tag arrives. Timestamps go through parseTime, which accepts
 * two UTC layouts or a plain number. Any exception inside a reader is rethrown as ParseException,
 * so a caller gets either a whole container or nothing.
 */
package com.misanix.hellaspath.model;

import android.text.TextUtils;
import android.util.Xml;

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
     * Both formats read the trailing Z as literal text, not as a zone, so the zone comes only from
     * the UTC setting applied in parseTime; they are static and shared by every call.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    private static final SimpleDateFormat msdateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);


    /**
     * Returns epoch milliseconds by trying three readings in turn: whole seconds with Z, then
     * three fraction digits with Z, then the text as a plain long, so "1500" gives 1500; text that
     * fits none yields 0 rather than an error.
     */
    private static long parseTime(String time) {

        try {
            // UTC must be set before parsing because the literal Z carries no zone; without it the
            // device's default zone would shift the result.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.parse(time).getTime();
        }
        catch (java.text.ParseException e) {
            try {
                msdateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return msdateFormat.parse(time).getTime();
            } catch (java.text.ParseException e1) {
                try {
                    return Long.parseLong(time);
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }
    }

    /**
     * Created on the first getInstance call and reused afterwards; both readers keep their working
     * state in locals, so the shared instance holds nothing between imports.
     */
    static GPXImporter instance = null;

    public static Importer getInstance() {
        if ( instance == null) instance = new GPXImporter();

        return instance;
    }

    /**
     * Records the GPX element most recently opened. Start tags change it and closing a wpt resets
     * it to Document; after other closing tags it keeps its value until the next start tag.
     */
    enum ParserState {
        Document,
        Track,
        TrackSegment,
        WayPoint,
        TrackPoint
    }

    /**
     * Builds a container of POIs from each wpt that has a non-empty name; trk, trkseg and trkpt
     * only move the state, so track data is read past but not kept. Name, desc, time and ele are
     * copied only while the state is WayPoint.
     */
    public ImportedPOIContainer readPOIs(InputStream is) throws ParseException {

        ImportedPOIContainer container = new ImportedPOIContainer();


        try {

            XmlPullParser parser = Xml.newPullParser();

            // With namespace processing off, getName returns the raw qualified name, so only
            // unprefixed tags such as wpt match the comparisons below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take it from the XML declaration or detect it.
            parser.setInput(is, null);

            ParserState state = ParserState.Document;

            POI poi = null;

            // Each nextText call below leaves the parser on that element's END_TAG, so the
            // parser.next at the bottom steps past it and the END_TAG case never sees name, desc,
            // time or ele, none of which it handles anyway.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and other non-tag events, but it is only compared
                // inside the tag cases.
                String tag = parser.getName();

                switch ( parser.getEventType() ) {
                    case XmlPullParser.START_TAG:

                        // The text is consumed even when it is dropped, keeping the loop in step;
                        // names under trk, trkseg or the document are ignored, and TrackPoint has
                        // no case at all.
                        if ( tag.equals("name")) {
                            String name = parser.nextText();

                            switch (state) {
                                case Track:
                                    break;
                                case TrackSegment:
                                    break;
                                case WayPoint:
                                    // poi is non-null here because the WayPoint state is only
                                    // entered together with creating a POI.
                                    poi.name = name;
                                    break;
                                case Document:
                                    break;
                            }

                        }
                        else if ( tag.equals("desc")) {
                            String desc = parser.nextText();

                            if ( state == ParserState.WayPoint && poi != null )
                                poi.desc = desc;

                        }
                        else if ( tag.equals("time")) {
                            long ts = parseTime(parser.nextText());
                            Date date = new Date(ts);

                            if ( state == ParserState.WayPoint && poi != null )
                                poi.time = ts;

                        } else  if ( tag.equals("ele")) {
                            // The number is parsed before the state check, so one malformed ele
                            // anywhere, even inside a track point, fails the whole import.
                            float ele = Float.parseFloat(parser.nextText());

                            if ( state == ParserState.WayPoint && poi != null )
                                poi.ele = ele;

                        }
                        else if ( tag.equals("trk") ) {
                            state = ParserState.Track;

                        }
                        else if ( tag.equals("trkseg") ) {
                            state = ParserState.TrackSegment;

                        }
                        else if ( tag.equals("trkpt") ) {
                            state = ParserState.TrackPoint;
                        }
                        else if ( tag.equals("wpt") ) {
                            state = ParserState.WayPoint;

                            // A missing lat or lon hands parseFloat a null and throws, which
                            // aborts the whole read as a ParseException.
                            float lat = Float.parseFloat(parser.getAttributeValue(null, "lat"));
                            float lon = Float.parseFloat(parser.getAttributeValue(null, "lon"));

                            // A fresh POI per wpt; the previous one was already added or dropped
                            // at its own end tag.
                            poi = new POI();
                            poi.coords = new GeoPoint(lat, lon);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if ( tag.equals("trkpt") ) {

                        }
                        else if ( tag.equals("wpt") ) {
                            // poi is not cleared, but with the state back at Document the desc,
                            // time, ele and name branches no longer touch it.
                            state = ParserState.Document;
                            if ( poi != null ) {
                                if ( !TextUtils.isEmpty(poi.name) ) // this should be a valid POI so add it to the list
                                    container.pois.add(poi);

                            }
                        } else if ( tag.equals("trk") ) {

                        }

                        break;
                }

                parser.next();
            }

            return container;

        } catch (Exception e) {
            // The cause is discarded; callers learn only that parsing failed.
            throw  new ParseException();
        }


    }

    /**
     * Builds tracks and named waypoints in one pass. Each trk becomes a Track that is added at its
     * end tag, and each trkpt inside it becomes a TrackPoint added at its own end tag. Each wpt
     * with a name becomes a WayPoint. Time and ele go to the point that is open.
     */
    public ImportedTrackContainer read(InputStream is) throws ParseException {

        ImportedTrackContainer container = new ImportedTrackContainer();

        try {

            XmlPullParser parser = Xml.newPullParser();

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);

            ParserState state = ParserState.Document;

            // First two projected EGSA87 coordinates of the previous track point, reseeded at the
            // first point of each segment.
            double prevX = 0, prevY = 0;

            // Segment index starts at -1 so the first trkseg raises it to 0, and it restarts for
            // each trk; in a track with two segments the points of the first get 0 and those of
            // the second get 1.
            int nseg = -1;
            ImportedTrackContainer.Track track = null;
            WayPoint wpt = null;

            TrackPoint trkpt = null;

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();

                switch ( parser.getEventType() ) {
                    case XmlPullParser.START_TAG:

                        if ( tag.equals("name")) {
                            String name = parser.nextText();

                            switch (state) {
                                // Only a name read before the first trkseg reaches the track,
                                // since trkseg and trkpt move the state away and their end tags
                                // never move it back.
                                case Track:
                                    track.name = name;
                                    break;
                                case TrackSegment:
                                    break;
                                case WayPoint:
                                    wpt.name = name;
                                    break;
                                case Document:
                                    break;
                            }

                        }
                        else if ( tag.equals("desc")) {
                            String desc = parser.nextText();

                            if ( state == ParserState.WayPoint && wpt != null ) {
                                wpt.desc = desc;
                            }
                        }
                        else if ( tag.equals("time")) {
                            long ts = parseTime(parser.nextText());
                            Date date = new Date(ts);

                            if ( state == ParserState.WayPoint && wpt != null ) {
                                wpt.ts = ts;
                            } else if (state == ParserState.TrackPoint && trkpt != null ) {
                                trkpt.ts = ts;
                           }

                        } else  if ( tag.equals("ele")) {
                            float ele = Float.parseFloat(parser.nextText());

                            if ( state == ParserState.WayPoint && wpt != null ) {
                                wpt.ele = ele;
                            } else if (state == ParserState.TrackPoint && trkpt != null ) {
                                trkpt.ele = ele;
                            }

                        }
                        else if ( tag.equals("trk") ) {
                            state = ParserState.Track;

                            // A new Track starts unnamed with its own empty point list; the
                            // previous one was already added at its end tag.
                            track = new ImportedTrackContainer.Track(null, new ArrayList<>());
                            nseg = -1;
                        }
                        else if ( tag.equals("trkseg") ) {
                            state = ParserState.TrackSegment;
                            nseg++;
                            // Clearing trkpt marks the start of a segment, so the next trkpt takes
                            // the first-point branch and reseeds prevX and prevY.
                            trkpt = null;



                        }
                        else if ( tag.equals("trkpt") ) {
                            state = ParserState.TrackPoint;

                            float lat = Float.parseFloat(parser.getAttributeValue(null, "lat"));
                            float lon = Float.parseFloat(parser.getAttributeValue(null, "lon"));


                            if ( trkpt == null ) { // first trackpoint in segment
                                // Each point is tagged with the segment index current when it
                                // opened.
                                trkpt = new TrackPoint(lat, lon, null, null, nseg);

                                double []egsa = GreekGridProjection.wgs84_to_egsa87(lat, lon, 0);
                                prevX = egsa[0]; prevY = egsa[1];
                            }
                            else {

                                double []egsa = GreekGridProjection.wgs84_to_egsa87(lat, lon, 0);

                                double dx = prevX - egsa[0];
                                double dy = prevY - egsa[1];

                                double d = Math.sqrt(dx*dx + dy*dy);

                                trkpt = new TrackPoint(lat, lon, null, null, nseg);

                                prevX = egsa[0];
                                prevY = egsa[1];
                            }
                        }
                        else if ( tag.equals("wpt") ) {
                            state = ParserState.WayPoint;

                            float lat = Float.parseFloat(parser.getAttributeValue(null, "lat"));
                            float lon = Float.parseFloat(parser.getAttributeValue(null, "lon"));

                            wpt = new WayPoint(lat, lon, null, null);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if ( tag.equals("trkpt") ) {
                            // Points are kept only once a track has been opened; any time and ele
                            // read between the start and end tags are already on trkpt here.
                            if ( track != null && trkpt != null) {
                                track.pts.add(trkpt);

                            }
                        }
                        else if ( tag.equals("wpt") ) {
                            state = ParserState.Document;
                            if ( wpt != null ) {
                                if ( !TextUtils.isEmpty(wpt.name) ) { // this should be a valid waypoint so add it to the list
                                    container.waypoints.add(wpt);
                                }
                            }
                        } else if ( tag.equals("trk") ) {
                            if ( track != null ) {
                                // A track is added even when it has no points.
                                container.tracks.add(track);
                            }
                        }

                        break;
                }



                parser.next();
            }

            return container;

        } catch (Exception e) {
            throw new ParseException();
        }


    }


}
