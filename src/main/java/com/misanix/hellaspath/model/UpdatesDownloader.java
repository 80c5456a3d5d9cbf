/*
 * Checks a remote JSON feed for newer versions of installed maps and bundled assets.
 * fetchUpdates() downloads the feed, following 301/302 redirects, and passes the stream to
 * parseUpdates(). parseUpdates() compares each entry's version with the one stored in shared
 * preferences under version_<type>_<id>. A newer map entry becomes a DownloadableFile built from
 * its TileSourceDirectory definition, and a newer asset entry reuses the matching entries that the
 * constructor loaded from startup.xml.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.JsonReader;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.storage.TileSourceDirectory;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdatesDownloader {


    File installDir, downloadDir ;
    ArrayList<DownloadableFile> files = new ArrayList<>(), resources ;
    Context context;
    SharedPreferences prefs ;
    TileSourceDirectory ts = null ;


    public UpdatesDownloader(Context context) {
        this.context = context ;
        installDir = Application.getDataFolder(context) ;
        downloadDir = context.getCacheDir() ;
        prefs = PreferenceManager.getDefaultSharedPreferences(context) ;

        ts = TileSourceDirectory.getInstance(context) ;

        // If startup.xml cannot be opened or read, resources stays null and parseUpdates skips
        // asset updates.
        try {
            resources = ApplicationResourceReader.load(context.getResources().getAssets().open("startup.xml", AssetManager.ACCESS_RANDOM), context, false);

        } catch (IOException e) {
        }
    }

    /**
     * Reads an array of flat objects whose values are strings or numbers, since a nested value
     * makes nextString throw. Matching entries are appended to log, so entries added before a
     * failure stay in it.
     */
    private void parseUpdates(JsonReader reader, ArrayList<DownloadableFile> log) throws IOException {

        reader.beginArray();

        while( reader.hasNext() ) {

            HashMap<String, String> obj = new HashMap<>() ;

            reader.beginObject() ;
            while ( reader.hasNext() ) {
                String name = reader.nextName() ;
                String val = reader.nextString() ;
                obj.put(name, val) ;
            }
            reader.endObject() ;

            String type = obj.get("type") ;

            // A missing type, id or version throws, which ends the whole parse and not just this
            // entry.
            if ( type == null )
                throw new IOException("type of update not given") ;

            String v = obj.get("version") ;
            String id = obj.get("id") ;

            if ( v == null || id == null || type == null )
                throw new IOException("invalid object parameter for file update") ;

            // A non-numeric version throws NumberFormatException, and only the catch-all in
            // fetchUpdates handles it.
            long vv = Long.valueOf( v ) ;

            // -1 marks an id that was never installed. For example, type assets with id x reads
            // the key version_assets_x, and with no stored value any version of 0 or more counts
            // as newer.
            long installedVer =  prefs.getLong("version_" + type + "_" + id, -1) ;

            // Example: with 3 stored, an offer of 3 is skipped and an offer of 4 goes on.
            if ( vv <= installedVer ) continue ;

            // map updates are offered only for maps that are already installed
            if ( type.equals("maps") && ts != null && installedVer != -1 ) {
                // The download location, file names and text come from the local definition, and
                // only the version comes from the feed.
                TileSourceDirectory.MapsforgeTileSourceDefinition tileSource = (TileSourceDirectory.MapsforgeTileSourceDefinition)ts.getTileSourceDefinition(id) ;
                log.add( new DownloadableFile(tileSource.id, "maps", tileSource.downloadUrl, tileSource.localFileName, tileSource.downloadFileName, tileSource.unzipFolder, vv, tileSource.title, tileSource.description)) ;
            }
            else if ( type.equals("assets") && resources != null) {

                // Every resource with a matching id is added. Its version is overwritten in place
                // on this downloader's list, so the new value persists for later calls.
                for( int i=0 ; i<resources.size() ; i++) {

                    DownloadableFile resource = resources.get(i);
                    String rid = resource.id ;

                    if ( rid.equals(id) ) {
                        resource.version = vv ;
                        log.add( resource ) ;
                    }
                }
            }
        }

        reader.endArray();

    }

    public ArrayList<DownloadableFile> fetchUpdates() {

        ArrayList<DownloadableFile> log = new ArrayList<>() ;

        try {
            URL url = new URL("https://updates.example/hellaspath/updates.json");
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);

            boolean redirect = false;

            // follow redirects until a non-redirect response is received
            do {
                redirect = false;

                int responseCode = httpConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {

                    String loc = httpConnection.getHeaderField("Location");

                    url = new URL(loc);

                    httpConnection = (HttpURLConnection) url.openConnection();

                    redirect = true;
                }

            } while (redirect);

            // Any final status other than 200 yields an empty list.
            if ( httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK )
                return log ;

            JsonReader reader = new JsonReader( new InputStreamReader( httpConnection.getInputStream(), "UTF-8") );

            parseUpdates(reader, log);

            reader.close();

            httpConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return log ;
    }



}
