/*
 * Reads OziExplorer text exports: track point files become one track of TrackPoints, and waypoint
 * files become WayPoints or POIs. Each parser checks a fixed preamble: a signature line, a datum
 * line that must be exactly "WGS 84", and skipped lines. It then reads one comma-separated record
 * per line. A short record, an unparsable number or an out-of-range coordinate makes the parser
 * return false, and readPOIs and read then throw ParseException. The whole input is buffered first
 * so that read can try the track format, rewind and try the waypoint format; altitudes are
 * converted from feet to metres and times from day counts to epoch milliseconds.
 */
package com.misanix.hellaspath.storage;

import com.misanix.hellaspath.model.ImportedPOIContainer;
import com.misanix.hellaspath.model.ImportedTrackContainer;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.WayPoint;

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
     * Created on the first getInstance call and shared afterwards.
     */
    static OziImporter instance ;

    public static Importer getInstance() {
        if ( instance == null ) instance = new OziImporter() ;

        return instance ;
    }


    @Override
    public ImportedPOIContainer readPOIs(InputStream input) throws ParseException {

        ImportedPOIContainer tracks = new ImportedPOIContainer() ;

        try {
            // Buffering into a byte array gives a stream that can be rewound to its start.
            byte [] content = IOUtils.toByteArray(input);
            ByteArrayInputStream in = new ByteArrayInputStream(content);

            if (parseWPT(in, tracks))
                return tracks;
        }
        catch (IOException ignore) {
        }

        // Reached when the format is not recognised or the input could not be read.
        throw new ParseException() ;
    }

    @Override
    public ImportedTrackContainer read(InputStream input) throws ParseException {

        ImportedTrackContainer tracks = new ImportedTrackContainer() ;

        try {
            byte [] content = IOUtils.toByteArray(input);
            ByteArrayInputStream in = new ByteArrayInputStream(content);

            if (parsePLT(in, tracks))
                return tracks;
            else
                in.reset();

            // This overload adds to tracks.waypoints, so a waypoint file yields a container with
            // waypoints and no tracks.
            if (parseWPT(in, tracks))
                return tracks;

        }
        catch (IOException ignore) {
        }

        throw new ParseException() ;
    }


    /**
     * Returns the trimmed line, or null at end of input or on a read error; callers treat both
     * cases as the end.
     */
    static String readLine(BufferedReader reader) {
        try {
            String line = reader.readLine() ;

            if ( line == null ) return null ;

            return line.trim();
        }
        catch(IOException e) {
            return null ;
        }
    }

    /**
     * Preamble order: signature, datum, two skipped lines, a line giving the track name, then one
     * more skipped line before the points.
     */
    private boolean parsePLT(InputStream input, ImportedTrackContainer tracks) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));

        String line = readLine(reader);

        if ( line == null || !line.startsWith("OziExplorer Track Point File") )
            return false;


        line = readLine(reader);

        if ( line == null || !line.equals("WGS 84") )
            return false ;

        line = readLine(reader);
        if ( line == null )
            return false ;

        // ignored

        line = readLine(reader);
        if ( line == null )
            return false ;

        line = readLine(reader);
        if ( line == null ) return false ;

        String [] parts = line.split(",") ;

        String name = null ;
        // The name is the fourth field of that line, kept untrimmed; with fewer fields the track
        // has no name.
        if (parts.length >= 4) {
            name = parts[3] ;
        }

        // header

        line = readLine(reader);
        if ( line == null ) return false ;

        ArrayList<TrackPoint> points = new ArrayList<>();

        // Starts at 0 and rises by one each time a point's third field is 1.
        int segment = 0 ;

        // A file with no point lines still yields a track, with an empty point list.
        while ( (line = readLine(reader)) != null ) {
            parts = line.split(",");

            // we need at least latitude and longitude

            if ( parts.length < 2 ) return false ;

            TrackPoint tsp ;
            Long time = null ;
            Double ele = null ;
            double lat, lon ;
            try {
                lat = Double.valueOf(parts[0].trim()) ;
                // One out-of-range value rejects the whole file, not just this point.
                if (lat < -90 || lat > 90) return false;
                lon = Double.valueOf(parts[1].trim()) ;
                if (lon < -180 || lon > 180) return false;
                String field = parts.length >= 3 ? parts[2].trim() : "";
                // The counter is raised before the point is built, so the flagged point opens the
                // new segment: flags 1,0,0,1,0 give segments 1,1,1,2,2. A flag that is not an
                // integer, such as 1.0, fails parsing and rejects the file.
                if ( !field.isEmpty() && Integer.valueOf(field) == 1 ) ++segment ;


                if ( parts.length >= 4 ) {
                    field = parts[3].trim();

                    if ( !field.isEmpty() ) {
                        // For example 1000 feet becomes 304.8 metres.
                        double val = Double.valueOf(field);
                        // if val != -777 it is valid altitude in feet
                        if ( val != -777 )
                            ele = val * 0.3048 ;
                    }
                }

                if ( parts.length >= 5 ) {
                    field = parts[4].trim();

                    if ( !field.isEmpty() ) {
                        // For example 25570.5 gives 1.5 days, that is 129600000 ms; the cast below
                        // drops any fraction of a millisecond.
                        double t = Double.valueOf(field) ;

                        t = (t - 25569) * 86400000; // 86400000 = 24*60*60*1000 converts days since 30 Dec 1899 to milliseconds since 1 Jan 1970.

                        time = (long)t ;
                    }
                }
            }
            catch (NumberFormatException e) {
                return false ;
            }

            tsp = new TrackPoint(lat, lon, time, ele, segment) ;

            points.add(tsp);
        }

        // All segments go into a single track, added only after every line has parsed, so a
        // rejected file leaves tracks unchanged.
        ImportedTrackContainer.Track track = new ImportedTrackContainer.Track(name, points);
        tracks.tracks.add(track) ;

        return true ;
    }


    /**
     * Preamble: signature, datum, then two skipped lines; each record needs at least four fields,
     * laid out as in the sample below.
     */
    private boolean parseWPT(InputStream input, ImportedTrackContainer tracks) throws ParseException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(input));

        String line = readLine(reader);

        if ( line == null || !line.startsWith("OziExplorer Waypoint File") )
            return false;

        line = readLine(reader);

        if ( line == null || !line.equals("WGS 84") )
            return false ;

        line = readLine(reader);
        if ( line == null )
            return false ;

        // header

        line = readLine(reader);
        if ( line == null ) return false ;

        ArrayList<WayPoint> waypoints = new ArrayList<>();

        while ( (line = readLine(reader)) != null ) {

            line = line.trim();
            String [] parts = line.split(",");

            // 0 - 1 - 2 - 3 - 4 - 5 - 6 - 7 - 8 - 9 - 10 - 11 - 12 - 13 - 14
            // 1,Waypoint 2,45.5006704, 13.6941043,42192.19623,      ,55,3,1,658801, 10, 7, 0, 0,   55,   0 ,4
            //         name    lat         lon        date            altitude         desc

            // we need at least latitude and longitude

            if ( parts.length < 4 ) return false ;

            Double ele = null ;
            Long time = null ;
            // Name and description are trimmed, and a name may be empty.
            String name = parts[1].trim();
            String desc = null ;
            double lat, lon ;
            try {
                lat = Double.valueOf(parts[2].trim()) ;
                if (lat < -90 || lat > 90) return false;
                lon = Double.valueOf(parts[3].trim()) ;
                if (lon < -180 || lon > 180) return false;

                if ( parts.length >= 5 ) {
                    String field = parts[4].trim();

                    if ( !field.isEmpty() ) {
                        double t = Double.valueOf(field) ;

                        t = (t - 25569) * 86400000; // 86400000 = 24*60*60*1000 converts days since 30 Dec 1899 to milliseconds since 1 Jan 1970.

                        time = (long)t ;
                    }
                }

                if ( parts.length >= 11 ) {
                    // A blank eleventh field gives an empty string, while fewer than eleven fields
                    // leave desc null.
                    desc = parts[10].trim() ;
                }


                if ( parts.length >= 15 ) {
                    // Altitude sits in the fifteenth field and follows the same feet rule as track
                    // files.
                    String field = parts[14].trim();

                    if ( !field.isEmpty() ) {
                        double val = Double.valueOf(field);
                        // if val != -777 it is valid altitude in feet
                        if ( val != -777 )
                            ele = val * 0.3048 ;
                    }
                }

            }
            catch (NumberFormatException e) {
                return false ;
            }

            WayPoint wptp = new WayPoint(lat, lon, time, ele);
            wptp.name = name ;
            wptp.desc = desc ;

            waypoints.add(wptp);
        }

        // Waypoints are collected locally and appended only after the whole file parses, so a
        // rejected file adds none.
        tracks.waypoints.addAll(waypoints) ;

        return true ;
    }


    /**
     * Same preamble and field rules as the waypoint overload above, but each record becomes a POI.
     */
    private boolean parseWPT(InputStream input, ImportedPOIContainer container) throws ParseException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(input));

        String line = readLine(reader);

        if ( line == null || !line.startsWith("OziExplorer Waypoint File") )
            return false;

        line = readLine(reader);

        if ( line == null || !line.equals("WGS 84") )
            return false ;

        line = readLine(reader);
        if ( line == null )
            return false ;

        // header

        line = readLine(reader);
        if ( line == null ) return false ;

        ArrayList<WayPoint> waypoints = new ArrayList<>();

        while ( (line = readLine(reader)) != null ) {

            line = line.trim();
            String [] parts = line.split(",");

            // 0 - 1 - 2 - 3 - 4 - 5 - 6 - 7 - 8 - 9 - 10 - 11 - 12 - 13 - 14
            // 1,Waypoint 2,45.5006704, 13.6941043,42192.19623,      ,55,3,1,658801, 10, 7, 0, 0,   55,   0 ,4
            //         name    lat         lon        date            altitude         desc

            // we need at least latitude and longitude

            if ( parts.length < 4 ) return false ;

            Double ele = null ;
            Long time = null ;
            String name = parts[1].trim();
            String desc = null ;
            double lat, lon ;
            try {
                lat = Double.valueOf(parts[2].trim()) ;
                if (lat < -90 || lat > 90) return false;
                lon = Double.valueOf(parts[3].trim()) ;
                if (lon < -180 || lon > 180) return false;

                if ( parts.length >= 5 ) {
                    String field = parts[4].trim();

                    if ( !field.isEmpty() ) {
                        double t = Double.valueOf(field) ;

                        t = (t - 25569) * 86400000; // 86400000 = 24*60*60*1000 converts days since 30 Dec 1899 to milliseconds since 1 Jan 1970.

                        time = (long)t ;
                    }
                }

                if ( parts.length >= 11 ) {
                    desc = parts[10].trim() ;
                }


                if ( parts.length >= 15 ) {
                    String field = parts[14].trim();

                    if ( !field.isEmpty() ) {
                        double val = Double.valueOf(field);
                        // if val != -777 it is valid altitude in feet
                        if ( val != -777 )
                            ele = val * 0.3048 ;
                    }
                }

            }
            catch (NumberFormatException e) {
                return false ;
            }

            com.misanix.hellaspath.model.POI poi = new POI() ;
            poi.coords = new GeoPoint(lat, lon) ;
            poi.time = time ;
            poi.ele = ele ;
            poi.name = name ;
            poi.desc = desc ;

            // POIs enter the container as each line parses, so earlier records remain in it when a
            // later one rejects the file; readPOIs then throws instead of returning that
            // container.
            container.pois.add(poi) ;
        }



        return true ;
    }


}
