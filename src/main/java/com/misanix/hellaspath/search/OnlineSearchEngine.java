/*
 * Queries a remote places service over HTTP and turns its JSON array into map POI search results.
 * query builds the request URL from the configured base URL plus keyword, limit, location and
 * language parameters. It runs the call synchronously on the calling thread and appends one result
 * per array element.
 */
package com.misanix.hellaspath.search;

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

    private static final String TAG = OnlineSearchEngine.class.getName() ;

    /**
     * Preference holding the places service's query URL.
     */
    public static final String KEY_PLACES_URL = "pref.search.places.url" ;

    /**
     * Read once when the engine is created, so a later language change affects only new instances.
     */
    private String lang = Application.getLanguage();

    public OnlineSearchEngine(Context context) {
    }

    @Override
    public void query(List<SearchResult> res, String query, SearchPreferences prefs) {

        // The base URL comes from KEY_PLACES_URL, with a built-in default when the preference is
        // absent.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(Application.prefs().getString(KEY_PLACES_URL, "https://places.example/query/")).newBuilder();
        urlBuilder.addQueryParameter("key", query);

        if ( prefs.maxResults != null )
            urlBuilder.addQueryParameter("n", prefs.maxResults.toString());

        // Location parameters are sent only when filtering by location, with the center chosen as
        // in the local engines; d is added only when a maximum distance is set.
        if ( prefs.filterByLocation != SearchPreferences.FILTER_BY_LOCATION_NONE ) {
            GeoPoint cloc = prefs.filterByLocation == SearchPreferences.FILTER_BY_LOCATION_CURRENT && prefs.cloc != null ? prefs.cloc : prefs.cmap ;
            urlBuilder.addQueryParameter("lat", String.valueOf(cloc.getLatitude())) ;
            urlBuilder.addQueryParameter("lon", String.valueOf(cloc.getLongitude())) ;
            if ( prefs.maxDistance != null )
                urlBuilder.addQueryParameter("d", String.valueOf(prefs.maxDistance)) ;
        }

        urlBuilder.addQueryParameter("lang", lang) ;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        // try-with-resources closes the response on every path. peekBody reads up to 1000 bytes
        // without consuming the body, so body().string() still gets the full text.
        try (Response response = client.newCall(request).execute()) {
            Log.i(TAG, response.peekBody(1000).string());

            // Any status other than 200 adds no results.
            if ( response.code() == HttpURLConnection.HTTP_OK ) {
                JSONArray responseObj = new JSONArray(response.body().string());

                for ( int i=0 ; i<responseObj.length(); i++ ) {
                    JSONObject o = responseObj.getJSONObject(i) ;

                    // getString and getDouble throw JSONException when a key is missing, which
                    // ends the loop; results added before that element stay in res.
                    String name = o.getString("name");
                    String desc = o.getString("desc");
                    double lat = o.getDouble("lat");
                    double lon = o.getDouble("lon");
                    // optDouble yields NaN when dist is absent, so sr.dist stays null and the
                    // result sorts last by distance; optString yields an empty string.
                    double dist = o.optDouble("dist");
                    String municipality = o.optString("munic");
                    String prefecture = o.optString("pref");

                    BoundingBox box = null ;

                    // bounds are given as [west, south, east, north]
                    JSONArray jsonBounds = o.optJSONArray("bounds");
                    if ( jsonBounds != null ) {
                        double wlon = jsonBounds.getDouble(0), slat = jsonBounds.getDouble(1);
                        double elon = jsonBounds.getDouble(2) , nlat = jsonBounds.getDouble(3);
                        // osmdroid's constructor takes north, east, south, west, so bounds [21.0,
                        // 37.5, 22.0, 38.5] give north 38.5, east 22.0, south 37.5, west 21.0.
                        box = new BoundingBox(nlat, elon, slat, wlon) ;
                    }

                    SearchResult sr = new SearchResult() ;
                    sr.coords = new GeoPoint(lat, lon);
                    sr.title = name ;
                    sr.box = box ;
                    sr.type = SearchResult.MAP_POIS ;
                    sr.subTitle = "<font color = \"red\"\\>" + desc + ":</font> " + municipality + ", " + prefecture ;

                    if ( !Double.isNaN(dist )) sr.dist = dist ;

                    res.add(sr) ;
                }




            }
        } catch (IOException | JSONException e) {

        }
    }

    @Override
    public List<String> names(String query, SearchPreferences prefs) {
        query = query.toUpperCase(prefs.locale) ;
        return null ;
    }
}
