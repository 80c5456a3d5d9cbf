/*
 * Searches places through an online HTTP service and appends the reply as SearchResult entries to
 * the caller's list. query builds the request URL from the search text, the result limit, an
 * optional location filter and the app language. It then runs the call synchronously with OkHttp
 * and parses the JSON array of places that comes back. A non-200 status adds nothing. Network and
 * JSON errors are swallowed, leaving the list with whatever entries were added before the error.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.util.Log;

import com.misanix.hellaspath.Application;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class OnlineSearchEngine extends SearchEngine {

    private static final String TAG = OnlineSearchEngine.class.getCanonicalName();
    /**
     * Language code read once at construction and sent as the lang parameter of every query.
     */
    private String lang ;

    public OnlineSearchEngine(Context context) {

        lang = Application.getLanguage() ;

    }

    /**
     * Blocks until the reply arrives, so it must run off Android's main thread.
     */
    @Override
    public void query(List<SearchResult> result, String query, SearchPreferences prefs) {

        String url = "https://geo-service.example/hellaspath/query/" ;

        HttpUrl.Builder uriBuilder = HttpUrl.parse(url).newBuilder() ;
        uriBuilder.addQueryParameter("key", query) ;

        if ( prefs.maxResults != null )
            uriBuilder.addQueryParameter("n", prefs.maxResults.toString()) ;

        // filterByLocation 1 centres the search on the current location cloc when it is known. Any
        // other non-zero value, or 1 with no location, uses the map position cmap. Zero sends no
        // position and ignores maxDistance.
        if ( prefs.filterByLocation != 0 ) {
            GeoPoint pt ;

            if (prefs.filterByLocation == 1 && prefs.cloc != null)
                pt = prefs.cloc;
            else
                pt = prefs.cmap;

            uriBuilder.addQueryParameter("lat", String.valueOf(pt.getLatitude())) ;
            uriBuilder.addQueryParameter("lon", String.valueOf(pt.getLongitude())) ;

            if ( prefs.maxDistance != null )
                uriBuilder.addQueryParameter("d", String.valueOf(prefs.maxDistance)) ;
        }

        uriBuilder.addQueryParameter("lang", lang) ;

        OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(uriBuilder.build())
                    .build();

        try (Response response = client.newCall(request).execute()) {
            // peekBody logs up to 1000 bytes without consuming the body, so the full body can
            // still be read below.
            Log.i(TAG, response.peekBody(1000).string());

            if ( response.code() == HttpURLConnection.HTTP_OK ) {
                String body = response.body().string() ;

                    JSONArray array = new JSONArray(body) ;

                    for( int i=0 ; i<array.length() ; i++ ) {
                        JSONObject obj = array.getJSONObject(i) ;
                        String name = obj.getString("name") ;
                        String desc = obj.getString("desc") ;
                        double lat = obj.getDouble("lat") ;
                        double lon = obj.getDouble("lon") ;

                        // For these optional fields, optDouble gives NaN and optString gives an
                        // empty string when the field is missing. So dist is set only when the
                        // reply includes it.
                        double dist = obj.optDouble("dist") ;

                        String munic = obj.optString("munic") ;
                        String pref = obj.optString("pref") ;

                        // bounds are ordered minLon, minLat, maxLon, maxLat, and are reordered to
                        // fit osmdroid's north, east, south, west constructor.
                        JSONArray bounds = obj.optJSONArray("bounds") ;
                        BoundingBox box = null ;
                        if ( bounds != null ) {
                            double minLon = bounds.getDouble(0);
                            double minLat = bounds.getDouble(1);
                            double maxLon = bounds.getDouble(2);
                            double maxLat = bounds.getDouble(3);

                            box = new BoundingBox(maxLat, maxLon, minLat, minLon) ;
                        }

                        SearchResult res = new SearchResult() ;
                        res.coords = new GeoPoint(lat, lon) ;
                        res.title = name ;
                        res.box = box ;
                        res.type = 4 ;
                        res.subTitle = "<font color = \"red\"\\>"+ desc + ":</font> " +
                                munic + ", " + pref ;

                        if ( !Double.isNaN(dist) )
                            res.dist = dist ;

                        result.add(res) ;
                    }
            }
        }
        catch (IOException | JSONException e) {
        }
    }

    @Override
    public List<String> names(String partialName, SearchPreferences prefs) {
        partialName.toUpperCase(prefs.locale);

        return null ;
    }
}
