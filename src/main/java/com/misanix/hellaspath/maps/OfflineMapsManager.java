/*
 * Keeps the catalogue of downloadable offline maps. It fetches a per-language XML catalogue from a
 * configurable server into the app data folder, and refreshes it once the cached copy is older
 * than a week. It parses that catalogue, and a separate height-map catalogue, into MapAsset
 * records. It can also pick the smallest installed map that covers a point, reading each map's
 * bounds from a Mapsforge file, an MBTiles database or a KML super-overlay folder. A single shared
 * instance holds the data folder taken from the first context passed in.
 */
package com.misanix.hellaspath.maps;

import android.content.Context;
import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.storage.KMLSuperOverlayFile;
import com.misanix.hellaspath.storage.MBTilesDatabase;
import com.misanix.hellaspath.utils.AssetDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OfflineMapsManager {


    /**
     * Type codes stored in MapAsset.type; the catalogue parser sets the vector code and the
     * height-map parser sets the heightmap code.
     */
    public static final int MAP_ASSET_VECTOR = 0, MAP_ASSET_RASTER = 1, MAP_ASSET_HEIGHTMAP = 2;

    static OfflineMapsManager instance;

    /**
     * Lazily creates the shared instance with the first caller's context; later calls ignore their
     * argument and return that same object.
     */
    public static OfflineMapsManager getInstance(Context context){
        if ( instance == null )
            instance = new OfflineMapsManager(context);
        return instance;
    }

    /**
     * Plain record for one catalogue entry; totalBytes comes from a "(NMB)" hint in the
     * description and stays null when there is none.
     */
    public static class MapAsset {
        public String id, title, downloadUrl, localFileName, poisFileName, desc, attribution, version, hash;
        public String downloadFileName, unzipFolder;

        public int type;

        /**
         * Defaults only; neither parser in this class assigns these two flags.
         */
        public boolean isInternal = true;
        public boolean isDownloaded = false;

        public Long totalBytes;
    }

    final static String TAG = "OfflineMapsManager";

    /**
     * Preference holding the catalogue server's base URL, to which the file name is appended.
     */
    public static final String KEY_MAPS_URL = "pref.maps.catalogue.url";
    /**
     * Default used when the preference is unset; it must end with a slash, because the catalogue
     * file name is appended directly.
     */
    private static final String MAPS_URL = "https://maps-data.example/data/";

    File dataFolder;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int before widening to
     * long.
     */
    long expirationPeriod = 7 * 24 * 60 * 60 * 1000; // 1 week

    OfflineMapsManager(Context context){
        dataFolder = Application.getDataFolder(context);
    }

    /**
     * Downloads the current language's catalogue, writing to a ".part" file first and renaming it
     * into place. An interrupted transfer therefore leaves the previous catalogue readable.
     * Failures are logged, never thrown.
     */
    void fetchRemoteFile() {
        String lang = Application.getLanguage();
        String fileName = "offline-maps2_" + lang + ".xml";
        String remoteUrl = Application.prefs().getString(KEY_MAPS_URL, MAPS_URL) + fileName;
        File destination = new File(dataFolder, fileName);

        Log.i(TAG, "Fetching remote maps file: " + remoteUrl);

        try {
            URL url = new URL(remoteUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            int responseCode = connection.getResponseCode();
            // Any non-200 status returns before the data folder is touched, so the cached
            // catalogue stays as it was.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP error: " + responseCode);
                return;
            }

            if (!dataFolder.exists())
                dataFolder.mkdirs();

            File partial = new File(dataFolder, fileName + ".part");
            try (InputStream inputStream = connection.getInputStream();
                 OutputStream outputStream = new FileOutputStream(partial)) {

                byte[] buffer = new byte[8192];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            // If the rename fails, the partial download is removed and the destination file is not
            // written.
            if (!partial.renameTo(destination)) {
                partial.delete();
                Log.e(TAG, "Could not replace offline maps XML.");
                return;
            }
            Log.i(TAG, "Successfully updated offline maps XML.");

        } catch (Exception e) {
            Log.e(TAG, "Error downloading remote maps file: " + e.getMessage());
        }
    }

    /**
     * Parses the cached catalogue without any network access; a missing or unreadable file yields
     * an empty list, because the parser catches IOException.
     */
    public List<MapAsset> loadOfflineMaps()  {
        String lang = Application.getLanguage();
        File file = new File(dataFolder , "offline-maps2_" + lang +".xml");
        return parseOfflineMapsXml(file);
    }

    /**
     * May run a blocking HTTP request on the calling thread. Example: a file last modified 8 days
     * ago is 691,200,000 ms old, which is above 604,800,000, so it is refetched. If the refetch
     * fails, the stale file is still parsed and returned.
     */
    public List<MapAsset> fetchOfflineMaps()  {
        String lang = Application.getLanguage();
        File file = new File(dataFolder , "offline-maps2_" + lang +".xml");

        if (!file.exists()) {
            fetchRemoteFile();
        } else {
            long lastModified = file.lastModified();
            long now = System.currentTimeMillis();

            if (now - lastModified > expirationPeriod) {
                fetchRemoteFile();
            }
        }

        return loadOfflineMaps();
    }

    /**
     * Only reads height-maps.xml from the data folder; nothing in this class downloads that file.
     */
    public List<MapAsset> loadHeightMaps()  {

        File file = new File(dataFolder , "height-maps.xml");

        return parseHeightMapsXml(file);
    }

    /**
     * Considers assets whose file exists or whose download is active, and keeps the one whose
     * bounds contain the point with the smallest lon-span × lat-span. Example: a 2°×1° map (area
     * 2) loses to a 0.5°×0.5° map (area 0.25). Returns that asset's id, or null.
     */
    public String getBestMapForLocation(GeoPoint gp) {
        List<MapAsset> mapAssets = loadOfflineMaps();
        // Map files live in the preferred storage folder, not in the catalogue's data folder held
        // by the field.
        File dataFolder = Application.getPreferedStorageFolder();
        List<String> downloadQueue = new ArrayList<>();

        double minArea = Double.MAX_VALUE;
        String bestMap = null;

        AssetDownloadManager downloadManager = AssetDownloadManager.getInstance(Application.getContext());

        for(MapAsset asset: mapAssets) {
            File localFile = new File(dataFolder, asset.localFileName);

            if (!localFile.exists()) {
                // An asset still downloading is kept even with no file yet; getMapBoundingBox then
                // returns null for it and it is skipped.
                if (!downloadManager.isDownloadActive(asset.id)) continue;
            }

            BoundingBox bb = getMapBoundingBox(localFile);

            if (bb != null && bb.contains(gp)) {
                double area = bb.getLongitudeSpan() * bb.getLatitudeSpan();
                if (area < minArea) {
                    minArea = area;
                    bestMap = asset.id;
                }
            }
        }
        if (bestMap != null ) Log.i(TAG, bestMap);
        return bestMap;

    }

    /**
     * Tries formats in turn: Mapsforge first; on MapFileException, MBTiles; then a directory
     * containing doc.kml. Returns null when none matches.
     */
    static BoundingBox getMapBoundingBox(File filePath) {
        if (filePath == null) return null;

            try {
                MapFile mapFile = new MapFile(filePath);
                org.mapsforge.core.model.BoundingBox bbox = mapFile.boundingBox();
                mapFile.close();
                // osmdroid's constructor takes north, east, south, west, so the Mapsforge max/min
                // values are passed in that order.
                return new BoundingBox(bbox.maxLatitude, bbox.maxLongitude,
                        bbox.minLatitude, bbox.minLongitude);
            }
            catch (MapFileException e) {

                MBTilesDatabase db = new MBTilesDatabase();
                if (db.open(filePath))
                    return db.getBounds();

                if ( filePath.isDirectory() ) {
                    File kmlFile = new File(filePath, "doc.kml");
                    if ( kmlFile.exists() ) {
                        KMLSuperOverlayFile kmlFile2 = new KMLSuperOverlayFile(filePath);
                        return kmlFile2.getBoundingBox();
                    }
                }

            }

        return null;
    }

    /**
     * getElementsByTagName searches every depth, so this returns the text of the first matching
     * descendant, not only of a direct child; null when there is none.
     */
    static String getXMLChildElementText(Element e, String name) {
        NodeList list = e.getElementsByTagName(name);
        if (list == null || list.getLength() == 0) return null;
        Node g = list.item(0);
        return g.getTextContent();
    }

    /**
     * Matches a size such as "Greece (350MB)"; parseSize turns 350 into 350 × 1024 × 1024 =
     * 367,001,600 bytes.
     */
    static final String pattern = "\\((\\d+)MB\\)";
    static final Pattern sizePattern = Pattern.compile(pattern);

    static Long parseSize(String desc) {
        if (desc == null) return null;
        Matcher matcher = sizePattern.matcher(desc);

        if (matcher.find()) {
            long size = Long.parseLong(matcher.group(1));
            return size * 1024 * 1024;

        }
        return null;

    }

    /**
     * Reads only the direct children of the first <maps> element that are MapsforgeTileSource
     * elements. Other tags are ignored, and entries without localFileName are skipped with a
     * warning. Parse errors are printed and whatever was collected so far is returned.
     */
    List<MapAsset> parseOfflineMapsXml(File file)  {

        List<MapAsset> maps = new ArrayList<>();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Leaves entity references unexpanded in the parsed tree.
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document document = dBuilder.parse(file);
            Element mapsElement = (Element) document.getElementsByTagName("maps").item(0);
            NodeList children = mapsElement.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);

                if (node.getNodeType() != Node.ELEMENT_NODE) continue;

                Element e = (Element) node;

                String id = e.getAttribute("id");

                if (id == null) continue;

                if (e.getTagName().equals("MapsforgeTileSource")) {


                    String url = getXMLChildElementText(e, "downloadUrl");
                    String fileName = getXMLChildElementText(e, "localFileName");
                    String poisFileName = getXMLChildElementText(e, "poisFileName");
                    String downloadFileName = getXMLChildElementText(e, "downloadFileName");
                    String unzipFolder = getXMLChildElementText(e, "unzipFolder");
                    String title = getXMLChildElementText(e, "title");
                    String desc = getXMLChildElementText(e, "description");
                    String attribution = getXMLChildElementText(e, "attribution");
                    String version = getXMLChildElementText(e, "version");
                    String hash = getXMLChildElementText(e, "hash");

                    Long totalBytes = parseSize(desc);
                    if (fileName == null) {
                        Log.w(TAG, "Local map filename is not defined: " + id);
                        continue;
                    }

                    MapAsset map = new MapAsset();
                    map.id = id;
                    map.title = title;
                    map.downloadUrl = url;
                    map.localFileName = fileName;
                    map.poisFileName = poisFileName;
                    map.attribution = attribution;
                    map.desc = desc;
                    map.version = version;
                    map.downloadFileName = downloadFileName;
                    map.unzipFolder = unzipFolder;
                    map.hash = hash;
                    map.type = MAP_ASSET_VECTOR;
                    map.totalBytes = totalBytes;


                    maps.add(map);
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return maps;
    }

    /**
     * Same walk as parseOfflineMapsXml, but it accepts HeightMapHGT elements and fills neither
     * poisFileName nor totalBytes.
     */
    List<MapAsset> parseHeightMapsXml(File file)  {

        List<MapAsset> maps = new ArrayList<>();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document document = dBuilder.parse(file);
            Element mapsElement = (Element) document.getElementsByTagName("maps").item(0);
            NodeList children = mapsElement.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);

                if (node.getNodeType() != Node.ELEMENT_NODE) continue;

                Element e = (Element) node;

                String id = e.getAttribute("id");

                if ( id == null ) continue;

                if ( e.getTagName().equals("HeightMapHGT") ) {
                    String url = getXMLChildElementText(e, "downloadUrl");
                    String fileName = getXMLChildElementText(e, "localFileName");
                    String downloadFileName = getXMLChildElementText(e, "downloadFileName");
                    String unzipFolder = getXMLChildElementText(e, "unzipFolder");
                    String title = getXMLChildElementText(e, "title");
                    String desc = getXMLChildElementText(e, "description");
                    String attribution = getXMLChildElementText(e, "attribution");
                    String version = getXMLChildElementText(e, "version");
                    String hash = getXMLChildElementText(e, "hash");

                    if ( fileName == null ) {
                        Log.w(TAG, "Local map filename is not defined: " + id);
                        continue;
                    }

                    MapAsset map = new MapAsset();
                    map.id = id;
                    map.title = title;
                    map.downloadUrl = url;
                    map.localFileName = fileName;
                    map.attribution = attribution;
                    map.desc = desc;
                    map.version = version;
                    map.downloadFileName = downloadFileName;
                    map.unzipFolder = unzipFolder;
                    map.hash = hash;
                    map.type = MAP_ASSET_HEIGHTMAP;

                    maps.add(map);

                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return maps;
    }

}
