/*
 * Parses OziExplorer text exports into the app's import containers: a track point (PLT) file
 * becomes one named track, and a waypoint (WPT) file becomes waypoints or POIs. Both entry points
 * first copy the whole stream into a byte array, so read can try the PLT parser and, if it fails,
 * rewind and try the WPT parser on the same bytes. Each parser checks a fixed header and then
 * turns every comma-separated data line into one point. Any failed check makes the parser return
 * false, which the callers turn into ParseException.
 */
package com.misanix.hellaspath.model;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.osmdroid.util.GeoPoint;

public class OziImporter extends Importer {

    /**
     * Shared instance, created lazily by getInstance; the class declares no other fields, so one
     * instance serves every import.
     */
    static OziImporter instance ;

    public static Importer getInstance(){
        if ( instance == null )
            instance = new OziImporter() ;

        return instance ;
    }

    @Override
    public ImportedPOIContainer readPOIs(InputStream is) throws ParseException {
        ImportedPOIContainer container = new ImportedPOIContainer() ;

        try {
            byte bytes[] = IOUtils.toByteArray(is);
            ByteArrayInputStream ba = new ByteArrayInputStream(bytes) ;

            if ( !parseWPT(ba, container) )
                throw new ParseException() ;
        }
        catch ( IOException e ) {
            throw new ParseException() ;
        }


        return container ;
    }

    @Override
    public ImportedTrackContainer read(InputStream is) throws ParseException {
        ImportedTrackContainer container = new ImportedTrackContainer() ;

        try {
            byte bytes[] = IOUtils.toByteArray(is);
            ByteArrayInputStream ba = new ByteArrayInputStream(bytes) ;

            if ( parsePLT(ba, container) )
                return container ;

            // parsePLT's BufferedReader has consumed bytes from ba, and reset returns to position
            // 0 because no mark was set, so parseWPT reads from the first line. parsePLT adds
            // nothing to the container when it fails, so no partial track is left behind.
            ba.reset();

            if ( !parseWPT(ba, container) )
                throw new ParseException() ;
        }
        catch ( IOException e ) {
            throw new ParseException() ;
        }


        return container ;
    }

    /**
     * Returns the next line without surrounding whitespace, or null at end of input. An
     * IOException is swallowed and also returned as null, so callers treat a read error as the end
     * of the file.
     */
    static String readLine(BufferedReader reader) {
        try {
            String l = reader.readLine() ;
            if ( l == null ) return null ;
            return  l.trim() ;
        } catch (IOException e) {
        }

        return null ;
    }

    private boolean parsePLT(InputStream is, ImportedTrackContainer container) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line = readLine(reader);
        if ( line == null  || !line.startsWith("OziExplorer Track Point File")) return false ;

        line = readLine(reader);
        if ( line == null || !line.equals("WGS 84"))
            return false ;

        line = readLine(reader) ;  // alt units
        if ( line == null)
            return false ;

        line = readLine(reader) ;
        if ( line == null)
            return false ;
        String values[] = line.split(",") ;
        String  name = values.length >= 4 ? values[3] : null ;


        line = readLine(reader) ; // next line is number of coordinates and should be ignored
        if ( line == null ) return false ;

        ArrayList<TrackPoint> points = new ArrayList<>() ;

        // Segment number shared by the points that follow; it starts at 0, and each point whose
        // third field is 1 opens a new one. Example: flags 1,0,0,1 give segments 1,1,1,2.
        int seg = 0 ;

        while( (line = readLine(reader)) != null ) {

            values = line.split(",") ;

            // An empty line splits into a single empty field, so a blank line rejects the file
            // just as a one-field line does.
            if ( values.length < 2 ) return false ;


            try {
                double latitude = Double.valueOf(values[0].trim());

                if ( latitude < -90. || latitude > 90. )
                    return false ;

                double longitude = Double.valueOf(values[1].trim());

                if ( longitude < -180. || longitude > 180. )
                    return false ;

                String cv = values.length >= 3 ? values[2].trim() : "" ;
                // Integer.valueOf rejects a value such as "1.0"; the NumberFormatException is
                // caught below and fails the parse.
                if ( !cv.isEmpty() && Integer.valueOf(cv) == 1 )
                    ++seg ;

                Double elevation = null ;
                if ( values.length >= 4 ) {
                    cv = values[3].trim() ;
                    if ( !cv.isEmpty() ) {

                        double alt = Double.valueOf(cv) ;
                        // -777 is treated as no elevation. Any other value is feet converted to
                        // metres, e.g. 1000 becomes 304.8.
                        if ( alt != -777.0 )
                           elevation = alt * 0.3048 ; // in feet

                    }
                }

                Long time = null ;
                if ( values.length >= 5 ) {
                    cv = values[4].trim() ;
                    // The date is a fractional day count: subtracting 25569 and multiplying by
                    // 86,400,000 ms per day gives epoch milliseconds, e.g. 25570.5 gives 1.5 days,
                    // which is 129,600,000 ms.
                    if ( !cv.isEmpty() )
                        time = (long)((Double.valueOf(cv) - 25569)*86400000.0) ;
                }

                TrackPoint pt = new TrackPoint(latitude, longitude, time, elevation, seg) ;
                points.add(pt) ;

            } catch( NumberFormatException e) {
                return false ;
            }

        }

        // If the file has no data lines, this still adds a track, with an empty point list.
        ImportedTrackContainer.Track track = new ImportedTrackContainer.Track(name, points) ;
        container.tracks.add(track) ;

        return true ;

    }

    private boolean parseWPT(InputStream is, ImportedTrackContainer container) throws ParseException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line = readLine(reader);
        if ( line == null  || !line.startsWith("OziExplorer Waypoint File")) return false ;

        line = readLine(reader);
        if ( line == null || !line.equals("WGS 84"))
            return false ;

        line = readLine(reader) ;
        if ( line == null)
            return false ;

        line = readLine(reader) ;
        if ( line == null)
            return false ;


        while( (line = readLine(reader)) != null ) {

            String[] values = line.split(",") ;

            // At least four fields are needed because latitude and longitude sit at indexes 2 and
            // 3.
            if ( values.length < 4 ) return false ;

            String id = values[1].trim() ;
            String comment = null ;

            try {
                double latitude = Double.valueOf(values[2].trim());

                if ( latitude < -90. || latitude > 90. )
                    return false ;

                double longitude = Double.valueOf(values[3].trim());

                if ( longitude < -180. || longitude > 180. )
                    return false ;


                Long time = null ;
                if ( values.length >= 5 ) {
                    String cv = values[4].trim() ;
                    if ( !cv.isEmpty() )
                        time = (long)((Double.valueOf(cv) - 25569)*86400000.0) ;
                }

                // The description stays null, not empty, when the line has fewer than 11 fields.
                if ( values.length >= 11  )
                    comment = values[10].trim() ;


                Double elevation = null ;
                if ( values.length >= 15 ) {
                    String cv = values[14].trim() ;
                    if ( !cv.isEmpty() ) {
                        double alt = Double.valueOf(cv);
                        if (alt != -777.0)
                            elevation = alt * 0.3048; // in feet
                    }
                }

                WayPoint pt = new WayPoint(latitude, longitude, time, elevation) ;
                pt.name = id ;
                pt.desc = comment ;

                container.waypoints.add(pt) ;

            } catch( NumberFormatException e) {
                return false ;
            }

        }

        return true ;

    }

    /**
     * Same field layout, units and checks as the waypoint overload above, but each line becomes a
     * POI in the POI container; a change to either parser needs making in both.
     */
    private boolean parseWPT(InputStream is, ImportedPOIContainer container) throws ParseException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line = readLine(reader);
        if ( line == null  || !line.startsWith("OziExplorer Waypoint File")) return false ;

        line = readLine(reader);
        if ( line == null || !line.equals("WGS 84"))
            return false ;

        line = readLine(reader) ;
        if ( line == null)
            return false ;

        line = readLine(reader) ;
        if ( line == null)
            return false ;


        while( (line = readLine(reader)) != null ) {

            String[] values = line.split(",") ;

            if ( values.length < 4 ) return false ;

            String id = values[1].trim() ;
            String comment = null ;

            try {
                double latitude = Double.valueOf(values[2].trim());

                if ( latitude < -90. || latitude > 90. )
                    return false ;

                double longitude = Double.valueOf(values[3].trim());

                if ( longitude < -180. || longitude > 180. )
                    return false ;


                Long time = null ;
                if ( values.length >= 5 ) {
                    String cv = values[4].trim() ;
                    if ( !cv.isEmpty() )
                        time = (long)((Double.valueOf(cv) - 25569)*86400000.0) ;
                }

                if ( values.length >= 11  ) {
                    comment = values[10].trim() ;
                }


                Double elevation = null ;
                if ( values.length >= 15 ) {
                    String cv = values[14].trim() ;
                    if ( !cv.isEmpty() ) {
                        double alt = Double.valueOf(cv);
                        if (alt != -777.0)
                            elevation = alt * 0.3048; // in feet
                    }
                }

                POI poi = new POI() ;
                poi.coords = new GeoPoint(latitude, longitude) ;
                poi.time = time ;
                poi.ele = elevation ;
                poi.name = id ;
                poi.desc = comment ;

                container.pois.add(poi) ;

            } catch( NumberFormatException e) {
                return false ;
            }

        }

        return true ;

    }

}
