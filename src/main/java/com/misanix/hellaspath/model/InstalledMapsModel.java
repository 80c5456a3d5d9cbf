/*
 * Builds the list of offline maps the UI shows and publishes it as LiveData. Calling load() starts
 * a background thread that merges catalog assets from OfflineMapsManager with files found under
 * assets/maps/ in the preferred storage folder. Each scanned file is classified by probing it as
 * an extracted KMZ directory, a Mapsforge file or an MBTiles database. The finished list is posted
 * to the single MapsLiveData instance that getMaps() returns.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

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
     * Created once in the constructor and shared by load() and getMaps(), so observers see every
     * finished scan.
     */
    private final MapsLiveData data;

    public static class MapData {
        public String title, subTitle;
        public boolean isInternal;
        public String id;
    }

    public InstalledMapsModel(Application application) {
        super(application);

        data = new MapsLiveData(application);
    }

    // scan for installed maps in a background thread
    public void load() {
        // Returns at once; each call starts its own thread, and the list from the last thread to
        // finish is the one observers keep.
        data.load();
    }

    // get the loaded offline maps
    public LiveData<List<MapData>> getMaps() {
        return data;
    }

    public class MapsLiveData extends MutableLiveData<List<MapData>>
    {

        Context context;

        public MapsLiveData(Context context) {
            this.context = context;

        }

        /**
         * Opening with MapFile serves as the format check; only MapFileException counts as not a
         * Mapsforge file.
         */
        boolean isMapsforgeFile(File file) {
            try {
                new MapFile(file).close();
                return true;
            } catch (MapFileException e) {
                return false;
            }
        }

        /**
         * An MBTiles file is one that MBTilesDatabase.open accepts; it is closed again straight
         * away.
         */
        boolean isMBTilesFile(File file) {
            MBTilesDatabase db = new MBTilesDatabase();
            if ( db.open(file) ) {
                db.close();
                return true;
            }
            return false;
        }

        /**
         * A KMZ here is a directory holding doc.kml, so plain files always return false.
         */
        boolean isKMZFile(File file) {
            if ( file.isDirectory() ) {
                File f = new File(file, "doc.kml");
                if ( f.exists() ) return true;
            }
            return false;
        }

        private void doLoad() {

            List<OfflineMapsManager.MapAsset> assets = OfflineMapsManager.getInstance(getApplication()).loadOfflineMaps() ;

            File mapsDir = com.misanix.hellaspath.Application.getPreferedStorageFolder() ;

            List<MapData> mapsData = new ArrayList<>();
            AssetDownloadManager assetDownloadManager = AssetDownloadManager.getInstance(getApplication());

            for( OfflineMapsManager.MapAsset asset: assets) {
                File localFile = new File(mapsDir, asset.localFileName);

                // Assets still downloading are listed too, so they appear before their file
                // exists.
                if ( localFile.exists() || assetDownloadManager.isDownloadActive(asset.id) ) {
                    String title = asset.title ;
                    String desc = asset.desc ;
                    MapData data = new MapData() ;
                    data.title = title ;
                    data.subTitle = desc ;
                    data.isInternal = true ;
                    data.id = asset.id ;
                    mapsData.add(data);

                }
            }

            File root = new File(mapsDir, "assets/maps/");
            // listFiles returns null when the folder is missing, and then the loop is skipped.
            File[] files = root.listFiles();
            if ( files != null )
                for (File file: files) {
                    String filename = file.getName();
                    String ext = "" ;

                    // The extension is split at the last dot, so "greece.map" gives title "greece"
                    // and ext ".map"; a name with no dot keeps the whole name as the title and an
                    // empty ext.
                    int pos = filename.lastIndexOf(".");
                    String description = null ;

                    String title = filename ;
                    if ( pos != -1 ) {
                        title = filename.substring(0, pos) ;
                        ext = filename.substring(pos);
                    }


                    String id = null ;

                    // Files ending in .json are sidecar metadata for Mapsforge maps, not maps
                    // themselves.
                    if ( ext.equalsIgnoreCase(".json") ) {
                        continue;
                    }

                    // Checked in this order: KMZ directories first, then Mapsforge, and MBTiles
                    // last.
                    if ( isKMZFile(file) ) {
                        id = "kmz://" + filename;
                        File descFile = new File(file, "metadata.json" );
                        if (  descFile.exists() ) {
                            try (FileInputStream in = new FileInputStream(descFile) ) {

                                int size = in.available();
                                byte[] buffer = new byte[size];
                                // Reads the whole file into a buffer sized by available(). If
                                // "title" parses but "desc" is missing, the title is already
                                // replaced and the description stays null.
                                in.read(buffer);

                                String strJson = new String( buffer, StandardCharsets.UTF_8 );

                                JSONObject jObject  = new JSONObject(strJson);
                                title = jObject.getString("title");
                                description = jObject.getString("desc");

                            } catch (IOException | JSONException exception) {
                                // metadata is optional, keep the defaults
                            }

                        }


                    } else if ( isMapsforgeFile(file) ) {
                        id = "mf://" + filename ;
                        // The sidecar name is the full map path plus ".json", e.g. greece.map
                        // becomes greece.map.json.
                        File descFile = new File(file.getAbsolutePath() + ".json" );
                        if (  descFile.exists() ) {
                            try (FileInputStream in = new FileInputStream(descFile) ) {

                                int size = in.available();
                                byte[] buffer = new byte[size];
                                in.read(buffer);

                                String strJson = new String( buffer, StandardCharsets.UTF_8 );

                                JSONObject jObject  = new JSONObject(strJson);
                                title = jObject.getString("title");
                                description = jObject.getString("desc");

                            } catch (IOException | JSONException exception) {
                                // metadata is optional, keep the defaults
                            }

                        }
                    } else if ( isMBTilesFile(file) ) {
                        id = "mbtiles://" + filename ;
                        MBTilesDatabase db = new MBTilesDatabase() ;
                        // The database is opened a second time to read its metadata. A null name
                        // keeps the filename-based title, but the description is used even when
                        // null.
                        db.open(file);
                        String mbTitle = db.getName();
                        description = db.getDescription();

                        db.close();

                        if ( mbTitle != null ) title = mbTitle ;
                    }


                    // A null id means no format matched, so the file is left out.
                    if ( id != null ) {
                        MapData data = new MapData();
                        data.title = title;
                        data.subTitle = description;
                        data.isInternal = false;
                        data.id = id;

                        mapsData.add(data);
                    }
                }

            // postValue is used because this runs on the worker thread; observers receive the list
            // on the main thread.
            postValue(mapsData);

        }


        private void load() {
            // A plain thread runs the scan, so file probing and JSON parsing stay off the caller's
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doLoad();
                }

            }).start();
        }
    }



}
