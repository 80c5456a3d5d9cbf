/*
 * Answers route queries between two points with the bundled BRouter core, off the calling thread.
 * query builds a profile file name from the profile's template prefix and current preference
 * values, and creates that .brf file from a template the first time the combination is used. It
 * then turns the two points into a waypoint list, runs the core engine over the segment files,
 * formats the found track as GeoJSON and parses it back into a RoutingEngine.Result. The callback
 * runs on the executor's thread, with either a result, null, or an error message. isInstalled only
 * checks that the brouter data folder exists.
 */
package com.misanix.hellaspath.routing;

import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.routing.brouter.core.FormatCsv;
import com.misanix.hellaspath.routing.brouter.core.FormatGpx;
import com.misanix.hellaspath.routing.brouter.core.FormatJson;
import com.misanix.hellaspath.routing.brouter.core.FormatKml;
import com.misanix.hellaspath.routing.brouter.core.OsmNodeNamed;
import com.misanix.hellaspath.routing.brouter.core.OsmTrack;
import com.misanix.hellaspath.routing.brouter.core.RoutingContext;
import com.misanix.hellaspath.routing.brouter.core.RoutingParamCollector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class BRouterEngine implements RoutingEngine {

    private final Executor executor ;

    private static final String TAG = BRouterEngine.class.getSimpleName() ;

    /**
     * Reads the GeoJSON written by formatTrack. Feature 0 is the track, with its points, voice
     * hints and segment messages, and the following features are waypoints, the first two of which
     * become start and end. Any JSONException returns null, which query then passes to
     * onRoutingFinished.
     */
    private static RoutingEngine.Result parseResult(String geoJSON){

        List<GeoPoint> trackPoints = new ArrayList<GeoPoint>() ;
        List<GeoPoint> waypts = new ArrayList<GeoPoint>();
        List<RoutingEngine.RoutingCommand> commands = new ArrayList<RoutingCommand>();
        List<RoutingEngine.SubSegment> subsegments = new ArrayList<RoutingEngine.SubSegment>() ;


        try {

            JSONObject jsonCollection = new JSONObject(geoJSON);
            JSONArray features = jsonCollection.getJSONArray("features") ;
            JSONObject trackFeature = features.getJSONObject(0) ;
            JSONObject trackGeometry = trackFeature.getJSONObject("geometry") ;
            JSONObject trackProperties = trackFeature.getJSONObject("properties") ;

            // parse track

            JSONArray coordinates = trackGeometry.getJSONArray("coordinates") ;
            // GeoJSON puts longitude first, so each [lng, lat, elev] triple is reordered into
            // GeoPoint's (lat, lng, elev) order.
            for(int i=0 ; i<coordinates.length() ; i++) {
                JSONArray coordinate = coordinates.getJSONArray(i) ;
                double lng = coordinate.getDouble(0) ;
                double lat = coordinate.getDouble(1) ;
                double elev = coordinate.getDouble(2) ;
                trackPoints.add(new GeoPoint(lat, lng, elev));
            }

            if ( trackProperties.has( "voicehints" ) ) {
                JSONArray voiceHints = trackProperties.getJSONArray("voicehints") ;
                for(int i=0;i<voiceHints.length();i++){
                    JSONArray voiceHint = voiceHints.getJSONArray(i) ;
                    // Each voice hint is read as [trackIdx, cmd, rbExit, dist, angle].
                    int trackIdx = voiceHint.getInt(0) ;
                    int cmd = voiceHint.getInt(1) ;
                    int rbExit = voiceHint.getInt(2) ;
                    double dist = voiceHint.getDouble(3) ;
                    double angle = voiceHint.getDouble(4) ;
                    commands.add(new RoutingEngine.RoutingCommand(trackIdx, cmd, rbExit, dist, angle)) ;
                }
            }

            // parse properties

            if ( trackProperties.has( "messages" ) ) {
                JSONArray messages = trackProperties.getJSONArray("messages") ;
                // Starts at 1, so the first messages row is not turned into a subsegment. Each
                // later row gives its description from column 9 and its distance from column 3.
                for(int i=1;i<messages.length();i++){
                    JSONArray message = messages.getJSONArray(i) ;
                    String desc = message.getString(9) ;
                    double dist = message.getDouble(3) ;
                    subsegments.add(new RoutingEngine.SubSegment(desc, dist)) ;
                }
            }

            // Each waypoint feature is a point geometry, so its coordinates are a single [lng,
            // lat] pair, not a list of pairs.
            for(int i=1;i<features.length();i++) {
                JSONObject wayFeature = features.getJSONObject(i) ;
                JSONObject wayGeometry = wayFeature.getJSONObject("geometry") ;
                JSONArray wayCoords = wayGeometry.getJSONArray("coordinates") ;
                double lng = wayCoords.getDouble(0) ;
                double lat = wayCoords.getDouble(1) ;

                waypts.add(new GeoPoint(lat, lng)) ;
            }



        } catch (JSONException e) {
            e.printStackTrace();
            return null ;
        }

        return new RoutingEngine.Result(trackPoints, waypts.get(0), waypts.get(1), subsegments, commands);
    }



    /**
     * Sets the waypoint flag on the track, then picks a formatter. A null format and any unknown
     * name both fall back to GPX. query only uses "geojson".
     */
    private static String formatTrack(RoutingContext rc, OsmTrack track, String format, boolean exportWaypoints) {

        track.exportWaypoints = exportWaypoints;

        if (format == null || "gpx".equals(format)) {
            return new FormatGpx(rc).format(track);
        } else if ("kml".equals(format)) {
            return new FormatKml(rc).format(track);
        } else if ("geojson".equals(format)) {
            return new FormatJson(rc).format(track);
        } else if ("csv".equals(format)) {
            return new FormatCsv(rc).format(track);
        } else {
            System.out.println("unknown track format '" + format + "', using default");
            return new FormatGpx(rc).format(track);
        }
    }


    /**
     * Joins points as "lng,lat" pairs separated by '|'. For example, points at (37.9, 23.7) and
     * (38.0, 23.8) give "23.700000,37.900000|23.800000,38.000000". Locale.ROOT keeps the decimal
     * separator a dot whatever the device locale.
     */
    private static String coordsToString(List<GeoPoint> points) {

        StringBuilder sb = new StringBuilder() ;

        for(int i=0;i<points.size();i++) {
            if (i != 0) sb.append('|');
            sb.append(String.format(Locale.ROOT,"%f,%f", points.get(i).getLongitude(), points.get(i).getLatitude()) );
        }

        return sb.toString() ;
    }

    /**
     * Builds a name from the prefix and "-key=value" parts in key order, with nothing after '='
     * for a null value. For example, "bike" with keys mtb_factor and paved_factor and values
     * normal and small gives "bike-mtb_factor=normal-paved_factor=small". Keys and values are
     * matched by index, so both lists must be the same length.
     */
    private static String makeProfileString(String prefix, List<String> keys, List<String> values){
        StringBuilder sb = new StringBuilder() ;
        sb.append(prefix) ;
        for(int i=0;i<keys.size();i++) {
            sb.append("-" ) ;
            sb.append(keys.get(i)) ;
            sb.append("=") ;
            String value = values.get(i) ;
            if ( value != null )
                sb.append(value) ;
        }

        return sb.toString() ;
    }

    private static String profileToString(RoutingProfile profile){

        List<String> keys = profile.getVariantKeys() ;
        List<String> values = profile.getVariantValues();

        return makeProfileString(profile.getTemplatePrefix(), keys, values) ;

    }


    public static boolean isInstalled(){

        File dataFolder = Application.getDataFolder(Application.getContext()) ;

        File brouterDataPath = new File(dataFolder, "brouter/") ;


        return brouterDataPath.exists() ;
    }




    public BRouterEngine(Executor executor) {
        this.executor = executor ;
    }



    @Override
    public void query(final int profileType, final GeoPoint a, final GeoPoint b, final Callback callback) {

        // All routing work, including file creation and reading the segment files, runs on the
        // executor. The callback is therefore invoked on that thread too.
        executor.execute(new Runnable() {
            @Override
            public void run() {

                RoutingContext rc = new RoutingContext();


                String dataFolder = Application.getDataFolder(Application.getContext()).getAbsolutePath() ;

                RoutingProfile profile = RoutingProfile.fromId(profileType) ;

                String profiles = profileToString(profile) ;

                File profilesDir = new File(dataFolder + "/brouter/profiles/") ;
                File profilesTemplateDir = new File(dataFolder + "/routing/") ;

                // The file name encodes the profile and all its variant values, so each settings
                // combination gets its own generated file and an existing one is reused as is.
                File profile_file = new File(profilesDir, profiles + ".brf" );

                // createProfileFile runs outside the try below, so a failure reading or writing
                // the template is thrown to the executor and no callback is invoked.
                if ( !profile_file.exists() ) {
                    createProfileFile(profile_file, profilesTemplateDir, profile);
                }

                // Points the core engine at the generated profile file in brouter/profiles, not at
                // the template in routing.
                rc.localFunction = profile_file.getAbsolutePath();

                rc.turnInstructionMode = 3 ;
                // Waypoint export is turned on here and again in formatTrack; parseResult takes
                // the features after the track as the start and end points.
                rc.exportWaypoints = true ;

                String coords = coordsToString(Arrays.asList(a, b)) ;

                List<OsmNodeNamed> poiList = getOsmNodeNameds(coords);

                // When the coordinate string cannot be turned into waypoints, this is reported as
                // a finished query with a null result, not as an error.
                if (poiList == null) {
                    callback.onRoutingFinished(null);
                    return ;
                }

                try {
                    com.misanix.hellaspath.routing.brouter.core.RoutingEngine re = new com.misanix.hellaspath.routing.brouter.core.RoutingEngine(null, null,
                            new File(dataFolder, "brouter/segments/"),
                            poiList, rc, 0);

                    re.quite = true;
                    re.doRun(0);

                    // An error message from the core engine takes priority over any track, and the
                    // query ends here.
                    if (null != re.getErrorMessage()) {
                        Log.e(TAG, re.getErrorMessage()) ;
                        callback.onRoutingError(re.getErrorMessage());
                        return ;
                    }


                    OsmTrack ot = re.getFoundTrack();
                    // With no track found, no callback is invoked. An exception below goes to onRoutingError.
                    if (ot != null) {
                        String resStr = formatTrack(rc, ot, "geojson", true);

                        // parseResult may return null on malformed JSON, and that null is passed
                        // on as a finished result.
                        Result res = parseResult(resStr) ;

                        callback.onRoutingFinished(res);
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.toString()) ;
                    callback.onRoutingError(e.toString());
                }

            }
        });

    }

    /**
     * RoutingParamCollector parses the "lng,lat|lng,lat" string built by coordsToString into the
     * core engine's waypoint list.
     */
    private List<OsmNodeNamed> getOsmNodeNameds(String coords) {
        // parse the coordinate list

        RoutingParamCollector routingParamCollector = new RoutingParamCollector() ;

        return routingParamCollector.getWayPointList(coords) ;
    }

    /**
     * Reads <prefix>.brf from the template folder and replaces each "${key}" placeholder with
     * "key_value". For example, "${mtb_factor}" becomes "mtb_factor_normal". A null value becomes
     * "key_null" through string concatenation. Any IOException is rethrown unchecked.
     */
    private void createProfileFile(File profile_file, File profilesTemplateDir, RoutingProfile profile) {


        File profileTemplate = new File(profilesTemplateDir, profile.getTemplatePrefix() + ".brf") ;
        List<String> keys = profile.getVariantKeys();
        List<String> values = profile.getVariantValues();

        try {
            String text = FileUtils.readFileToString(profileTemplate, StandardCharsets.UTF_8) ;

            for(int i=0;i<keys.size();i++) {
                String pattern = "${" + keys.get(i) + "}" ;
                String var = keys.get(i) + "_" + values.get(i) ;
                text = text.replace(pattern, var) ;
            }

             FileUtils.writeStringToFile(profile_file, text, StandardCharsets.UTF_8) ;
        } catch (IOException e) {
            throw new RuntimeException(e) ;
        }

    }
}
