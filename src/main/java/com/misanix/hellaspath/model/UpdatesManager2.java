/*
 * Reads remote modification dates for offline maps and application assets from updates.json in the
 * data folder, then reports which local files are older than those dates. One shared instance is
 * created on the first getInstance call. Its constructor loads the map and asset lists and then
 * the update dates, once, so the check methods compare against what was read at that moment. Both
 * check methods find each item's file under the preferred storage folder by its local file name
 * and pass the date test to needsUpdate.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.maps.OfflineMapsManager;
import com.misanix.hellaspath.storage.ApplicationAssetManager;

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

public class UpdatesManager2 {

    private static UpdatesManager2 instance;
    private static final String TAG = "com.misanix.hellaspath.model.UpdatesManager2";

    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Ids of maps and of assets that have pending updates, kept as two separate sets.
     */
    public static class PendingUpdates {
        public boolean hasAny() {
            return !maps.isEmpty() || ! assets.isEmpty() ;
        }

        public Set<String> maps = new HashSet<>() ;
        public Set<String> assets = new HashSet<>();
    }

    /**
     * Maps each id to its remote "modified" date string, one map per array in updates.json; a
     * duplicate id keeps the last entry read.
     */
    Map<String, String> mapUpdates = new HashMap<>(), assetUpdates = new HashMap<>();
    File installDir = Application.getPreferedStorageFolder(), downloadDir;
    SharedPreferences prefs ;
    OfflineMapsManager offlineMaps ;
    List<OfflineMapsManager.MapAsset> offlineMapsList ;
    ApplicationAssetManager assetManager ;
    List<ApplicationAssetManager.ApplicationAsset> assets ;

    private UpdatesManager2(Context context) {
        downloadDir = context.getCacheDir() ;
        prefs = PreferenceManager.getDefaultSharedPreferences(context) ;
        offlineMapsList = (offlineMaps = OfflineMapsManager.getInstance(context)).loadOfflineMaps();
        assetManager = ApplicationAssetManager.getInstance(context);
        assets = assetManager.load();
        loadUpdates(context) ;
    }

    public static UpdatesManager2 getInstance(Context ctx)
    {
        if (instance == null)
            instance = new UpdatesManager2(ctx);

        return instance;
    }

    /**
     * Returns true only when the file exists and both the "maps" and "assets" arrays parse. A
     * missing file leaves both maps empty, so every check returns an empty set. On a JSON error it
     * returns false, but map entries read before the error stay in mapUpdates.
     */
    private boolean loadUpdates(Context ctx) {
        File file = new File(Application.getDataFolder(ctx), "updates.json") ;
        if ( !file.exists() )return false ;
        try {
            FileInputStream fis = new FileInputStream(file) ;
            byte[] buffer = new byte[fis.available()] ;
            fis.read(buffer) ;
            fis.close();
            String configAsString = new String(buffer, "UTF-8");
            JSONObject jsonObj = new JSONObject(configAsString);

            JSONArray assets = jsonObj.getJSONArray("maps");
            for (int i = 0 ; i<assets.length() ; i++) {
                JSONObject asset = assets.getJSONObject(i);
                String id = asset.getString("id");
                String date = asset.getString("modified");
                mapUpdates.put(id, date) ;

            }

            assets = jsonObj.getJSONArray("assets");
            for (int i = 0 ; i<assets.length() ; i++) {
                JSONObject asset = assets.getJSONObject(i);
                String id = asset.getString("id");
                String date = asset.getString("modified");
                assetUpdates.put(id, date) ;

            }

            return true ;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            return false;
        }

        return false ;
    }

    /**
     * A missing local file never counts as outdated. The remote date is parsed as midnight of that
     * day in the default time zone and compared with the file's last-modified milliseconds. So a
     * remote date equal to the day the file was written gives false, and only a later day gives
     * true; a null or unparseable date gives false.
     */
    public boolean needsUpdate(File file, String remoteDate) {

        if ( !file.exists() )
            return false ;

        if (remoteDate != null) {
            try {
                Date d = dateFormat.parse(remoteDate);
                if ( d.getTime() > file.lastModified() )
                    return true ;
            } catch (ParseException e) {
            }
        }

        return false ;
    }

    /**
     * Only maps whose id appears in updates.json can be reported.
     */
    public Set<String> checkMapUpdates() {

        Set<String> result = new HashSet<>() ;

        for(OfflineMapsManager.MapAsset asset: offlineMapsList) {

            File file = new File(installDir, asset.localFileName) ;
            if ( mapUpdates.containsKey(asset.id) )
                if ( needsUpdate(file, mapUpdates.get(asset.id) ) )
                    result.add(asset.id) ;
        }

        return result ;
    }


    public Set<String> checkAssetsUpdates() {
        Set<String> result = new HashSet<>() ;

        for(ApplicationAssetManager.ApplicationAsset asset: assets) {

            File file = new File(installDir, asset.localFileName) ;
            if ( assetUpdates .containsKey(asset.id) )
                if ( needsUpdate(file, assetUpdates.get(asset.id) ) )
                    result.add(asset.id) ;

        }

        return result ;
    }
}
