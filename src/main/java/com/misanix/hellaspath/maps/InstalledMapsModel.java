/*
 * Builds the list of offline maps shown to the user and publishes it through LiveData. A call to
 * load starts a background thread that runs doLoad. doLoad first adds catalogue assets from
 * OfflineMapsManager, then scans the assets/maps folder under the preferred storage folder for
 * user-supplied maps. Each user entry is probed as a KMZ folder, a Mapsforge file or an MBTiles
 * database, in that order, and its title and description come from a JSON sidecar or from the
 * database. The finished list is delivered with postValue, and nothing is published until load has
 * been called.
 */
package com.misanix.hellaspath.maps;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.misanix.hellaspath.storage.MBTilesDatabase;
import com.misanix.hellaspath.utils.AssetDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;

public class InstalledMapsModel extends AndroidViewModel {
    /**
     * Created once per model; every load call refills this same LiveData, so observers keep one
     * subscription.
     */
    private final MapsLiveData data;

    public InstalledMapsModel(Application app) {

        super(app);
        data = new MapsLiveData(app);
    }

    public class MapsLiveData extends MutableLiveData<List<MapData>> {
        Context context ;
        OfflineMapsManager mapsManager;
        AssetDownloadManager assetDownloadManager;

        public MapsLiveData(Context context)
        {
            this.context = context ;
            mapsManager = OfflineMapsManager.getInstance(context);
            assetDownloadManager = AssetDownloadManager.getInstance(context);
        }
        /**
         * A file counts as Mapsforge when the MapFile reader accepts its header; the reader is
         * closed straight away because only the format check is needed.
         */
        boolean isMapsforgeFile(File f) {

            try {
                MapFile mapFile = new MapFile(f);  // check for mapsforge format
                mapFile.close();
                return true;
            } catch (MapFileException ignored) {
            }

            return false ;
        }

        /**
         * Opening succeeds only for a database MBTilesDatabase can read; the handle is closed here
         * and doLoad reopens it later to read the name and description.
         */
        boolean isMBTilesFile(File f) {
            MBTilesDatabase db = new MBTilesDatabase();
            if ( db.open(f) ) {
                db.close();
                return true;
            }
            return false;
        }


        /**
         * An unpacked KMZ is a directory holding doc.kml; plain files never match.
         */
        boolean isKMZFile(File f) {

            if ( f.isDirectory() ) {
                File doc = new File(f, "doc.kml");
                return doc.exists() ;
            }
            else return false ;
        }

        private void doLoad() {

            List<OfflineMapsManager.MapAsset> assets = mapsManager.loadOfflineMaps();

            File storagePath = com.misanix.hellaspath.Application.getPreferedStorageFolder();

            List<MapData> offline_maps = new ArrayList<>();

            for (OfflineMapsManager.MapAsset asset: assets) {
                File f = new File(storagePath, asset.localFileName);

                // Catalogue maps are listed while their download is still running as well as once
                // the file exists; only assets that are neither present nor downloading are
                // skipped.
                if ( !f.exists() && !assetDownloadManager.isDownloadActive(asset.id) ) // not yet available
                    continue ;

                String title = asset.title;
                String desc = asset.desc ;

                MapData data = new MapData() ;
                data.title = title ;
                data.subTitle = desc ;
                data.isInternal = true ;
                data.id = asset.id ;

                offline_maps.add(data) ;

            }


            File appMapsFolder = new File(storagePath, "assets/maps/");

            File [] userMaps = appMapsFolder.listFiles() ;

            if ( userMaps != null) {
                for ( File f: userMaps ) {

                    String name = f.getName();
                    // Splits at the last dot so the extension keeps its dot: greece.map gives base
                    // greece and ext .map, and a name without a dot keeps the whole name as base
                    // with an empty ext.
                    int pos = name.lastIndexOf(".");
                    String base, ext;
                    if (pos == -1) {
                        base = name;
                        ext = "";
                    } else {
                        base = name.substring(0, pos);
                        ext = name.substring(pos);
                    }

                    // Sidecar files such as greece.map.json sit next to the maps and must not be
                    // listed as maps themselves.
                    if ( ext.equalsIgnoreCase(".json") ) // metadata file
                        continue ;

                    String desc = null ;

                    String mapId = null ;

                    if ( isKMZFile(f) ) { // try to read metadata

                        mapId = "kmz://" + name ;

                        File metadataFile = new File(f, "metadata.json") ;
                        if ( metadataFile.exists() ){
                            try(FileInputStream is = new FileInputStream(metadataFile)) {
                                byte buffer[] = new byte[is.available()];
                                is.read(buffer);
                                JSONObject root = new JSONObject(new String(buffer, StandardCharsets.UTF_8));
                                // getString throws when a key is missing, so a file with a title
                                // but no desc still replaces the title while desc stays null; on
                                // any failure the file-name base is kept.
                                base = root.getString("title");
                                desc = root.getString("desc");
                            } catch (IOException | JSONException ignored) {
                            }

                        }

                    }
                    else if ( isMapsforgeFile(f) ) { // try to read metadata
                        mapId = "mf://" + name ;
                        // The sidecar name is the full map path plus .json, matching the files
                        // skipped above.
                        File metadataFile = new File(f.getAbsolutePath() + ".json") ;
                        if ( metadataFile.exists() ){
                            try(FileInputStream is = new FileInputStream(metadataFile)) {
                                byte buffer[] = new byte[is.available()];
                                is.read(buffer);
                                JSONObject root = new JSONObject(new String(buffer, StandardCharsets.UTF_8));
                                base = root.getString("title");
                                desc = root.getString("desc");
                            } catch (IOException | JSONException ignored) {
                            }
                        }
                    } else if ( isMBTilesFile(f) ) {
                        mapId = "mbtiles://" + name;
                        MBTilesDatabase db = new MBTilesDatabase() ;
                        db.open(f);
                        // A null name from the database leaves the file-name base as the title.
                        String s = db.getName() ;
                        desc = db.getDescription() ;
                        db.close();
                        if ( s != null ) {
                            base = s ;
                        }
                    }

                    // Entries that matched none of the three formats get no id and are left out.
                    if ( mapId == null ) continue ;

                    MapData data = new MapData() ;
                    data.title = base ;
                    data.subTitle = desc ;
                    data.isInternal = false ;
                    data.id = mapId ;

                    offline_maps.add(data) ;
                }
            }

            // postValue is used because this runs on the worker thread started by load.
            postValue(offline_maps);
        }

        private void load() {
            // Every call starts a new thread, so the file probing and database opens stay off the
            // caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doLoad();
                }
            }).start();

        }
    }

    public static class MapData {
        public String id ;
        public String title ;
        public String subTitle ;
        public boolean isInternal ;
    }

    public LiveData<List<MapData>> getMaps() { return data; }

    public void load() { data.load(); }
}
