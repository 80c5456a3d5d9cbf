/*
 * Works out which installed offline maps and application assets have newer versions listed in
 * updates.json. The constructor runs once through getInstance. It loads the installed map and
 * asset lists from their managers and reads updates.json from the data folder into two maps from
 * id to date. checkMapUpdates and checkAssetsUpdates compare each installed item's file under the
 * preferred storage folder with its listed date through needsUpdate, and checkUpdates bundles both
 * result sets. The lists and dates are read only at construction, so this instance does not see
 * later changes.
 */
package com.misanix.hellaspath.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.maps.OfflineMapsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatesManager {

    private static final String TAG = "com.misanix.hellaspath.storage.UpdatesManager" ;

    SharedPreferences prefs ;
    File installDir, downloadDir ;

    ApplicationAssetManager assetManager ;
    OfflineMapsManager offlineMaps ;

    List<OfflineMapsManager.MapAsset> offlineMapsList ;
    List<ApplicationAssetManager.ApplicationAsset> assets ;

    /**
     * Maps id to a yyyy-MM-dd modified date, filled by loadUpdates; installed items whose id is
     * missing here are never reported.
     */
    Map<String, String> mapUpdates = new HashMap<>() ;
    Map<String, String> assetUpdates = new HashMap<>() ;

    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static class PendingUpdates {
        public Set<String> maps = new HashSet<>() ;
        public Set<String> assets = new HashSet<>() ;

        public boolean hasAny() {
            return !maps.isEmpty() || !assets.isEmpty() ;
        }
    }

    private UpdatesManager(Context context) {

        installDir = Application.getPreferedStorageFolder();
        downloadDir = context.getCacheDir();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        offlineMaps = OfflineMapsManager.getInstance(context) ;
        offlineMapsList = offlineMaps.loadOfflineMaps() ;

        assetManager = ApplicationAssetManager.getInstance(context) ;
        assets = assetManager.load() ;

        loadUpdates(context) ;
    }

    private static UpdatesManager instance ;

    public static UpdatesManager getInstance(Context context) {

        if ( instance == null ) instance = new UpdatesManager(context);

        return instance ;
    }

    /**
     * Returns false when the file is missing or on a read or JSON error. Both arrays, and each
     * entry's id and modified keys, are required. Maps are read before assets, so a failure in the
     * assets array leaves the map dates already loaded.
     */
    private boolean loadUpdates(Context context) {

        File updateFile = new File(Application.getDataFolder(context), "updates.json" );
        if ( updateFile.exists() ) {
            try {

                FileInputStream fin = new FileInputStream(updateFile) ;


                byte[] buffer = new byte[fin.available()] ;
                fin.read(buffer);
                fin.close() ;

                String json = new String( buffer, "UTF-8") ;

                JSONObject o = new JSONObject(json) ;
                JSONArray array = o.getJSONArray("maps");
                for( int i=0 ; i<array.length() ; i++ ) {
                    JSONObject mapEntry = array.getJSONObject(i) ;
                    String id = mapEntry.getString("id") ;
                    String date = mapEntry.getString("modified") ;
                    mapUpdates.put(id, date) ;
                }

                array = o.getJSONArray("assets") ;
                for( int i=0 ; i<array.length() ; i++ ) {
                    JSONObject mapEntry = array.getJSONObject(i) ;
                    String id = mapEntry.getString("id") ;
                    String date = mapEntry.getString("modified") ;
                    assetUpdates.put(id, date) ;
                }


            }
             catch (IOException e) {
                 e.printStackTrace(); return false ;
             }
             catch (JSONException e) {
                    return false ;
                }

            }
        else return false ;

        return true ;
    }

    /**
     * The map and asset updates together, as the two checks below report them.
     */
    public PendingUpdates checkUpdates() {
        PendingUpdates updates = new PendingUpdates() ;

        updates.maps = checkMapUpdates() ;
        updates.assets = checkAssetsUpdates() ;

        return updates ;
    }

    /**
     * An update is needed only when the file exists and the listed date, parsed as midnight local
     * time, is later than the file's last-modified time. A missing file, a null date or a bad date
     * all give false. A file modified at any time on the listed day counts as current.
     */
    public boolean needsUpdate(File installedFile, String date) {
      if (installedFile.exists() && date != null) {

          try {
              Date d = dateFormat.parse(date) ;
              if (d.getTime() > installedFile.lastModified() )
                  return true ;

          } catch (ParseException e) {
              return false ;
          }
      }

      return false ;
    }

    public Set<String> checkMapUpdates() {

        Set<String> toUpdate = new HashSet<>() ;

        for( OfflineMapsManager.MapAsset asset: offlineMapsList ) {

             // The installed path joins the preferred storage folder with the entry's
             // localFileName; entries without a listed date are skipped.
             File installed = new File(installDir, asset.localFileName) ;

             if ( mapUpdates.containsKey(asset.id) ) {
                 String date = mapUpdates.get(asset.id);
                 if (needsUpdate(installed, date) )
                     toUpdate.add(asset.id);
             }
        }

        return toUpdate ;
    }

    public Set<String> checkAssetsUpdates() {

        Set<String> toUpdate = new HashSet<>() ;

        for( ApplicationAssetManager.ApplicationAsset asset: assets ) {
            // Same check as for maps, using the asset dates from updates.json.
            File installed = new File(installDir, asset.localFileName) ;
            if ( assetUpdates.containsKey(asset.id) ) {

                String date = assetUpdates.get(asset.id) ;
                if ( needsUpdate( installed, date) )
                    toUpdate.add(asset.id);
            }
        }

        return toUpdate ;
    }
}
