/*
 * Reads the offline map and height map catalogs from XML files in the app data folder into
 * MapAsset records, and picks the installed map that best covers a location. A single shared
 * instance is made on the first getInstance call, and that call's context fixes the data folder.
 * getBestMapForLocation loads the vector catalog and resolves each asset's file under the
 * preferred storage folder. It reads each file's bounds through getMapBoundingBox, which tries a
 * mapsforge map file, then an MBTiles database, then a KML super-overlay folder, and keeps the
 * smallest box that contains the point. Both catalog parsers use getXMLChildElementText, and the
 * vector parser also uses parseSize.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.AssetDownloadManager;

import java.io.File;
import java.io.IOException;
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

/**
 * Manages Offline map list information
 *
 */

public class OfflineMapsManager {

   /**
    * Log tag for this class, used by the parser warnings and by the chosen-map log line.
    */
   static final String TAG = OfflineMapsManager.class.getSimpleName() ;

    /**
     * Values stored in MapAsset.type; the parsers here assign only MAP_ASSET_VECTOR and
     * MAP_ASSET_HEIGHTMAP.
     */
    public static final int MAP_ASSET_VECTOR = 0 ;
    public static final int MAP_ASSET_RASTER = 1 ;
    public static final int MAP_ASSET_HEIGHTMAP = 2 ;

    /**
     * Cached singleton; null until the first getInstance call.
     */
    static OfflineMapsManager instance = null ;

    /**
     * Folder holding offline-maps.xml and height-maps.xml, set once in the constructor.
     */
    File dataFolder ;

    /**
     * Matches a size such as (350MB) and captures its digits as group 1; it is compiled once into
     * SIZE_PATTERN.
     */
    static final String pattern = "\\((\\d+)MB\\)" ;
    static final Pattern SIZE_PATTERN = Pattern.compile(pattern) ;

    /**
     * One catalog entry, filled field by field from the child elements of its XML element. Apart
     * from id, localFileName and type, any field may be null when its element is absent.
     */
    public static class MapAsset {
        public String id ;             // map identifier
        public String title ;          // map title
        public String desc ;           // map description
        public String version ;        // map version
        public Long totalBytes;        // size of map in bytes
        public String downloadUrl ;    // url for downloading
        public String downloadFileName ;    // filename of downloaded file
        public String unzipFolder ;    // subfolder to unzip
        public String localFileName ;  // filename relative to storage
        public String hash ;           // hash of contents
        public String attribution ;    // attribution phrase
        public int type ;              // one of the MAP_ASSET_* constants
    }

    /**
     * Returns the shared instance and creates it on first use; the context of later calls is
     * ignored, so the data folder stays the one from the first call.
     */
    public static OfflineMapsManager getInstance(Context context) {
        if ( instance == null )
            instance = new OfflineMapsManager(context) ;

        return instance ;
    }


    /**
     * Reads the geographic bounds of a map file or folder by trying each supported format in turn,
     * and returns null for a null file or when no format recognises it. A mapsforge file is
     * opened, its bounds are read and the file is closed. A MapFileException falls through to the
     * MBTiles check, and a directory is treated as a KML super-overlay only when it holds doc.kml.
     */
    static BoundingBox getMapBoundingBox(File file) {
        if ( file == null )
            return null ;

        try {
            MapFile mapFile = new MapFile(file);
            org.mapsforge.core.model.BoundingBox bbox = mapFile.boundingBox() ;
            mapFile.close() ;
            // osmdroid's BoundingBox takes north, east, south, west, so the mapsforge max and min
            // values are passed in that order.
            return new BoundingBox(bbox.maxLatitude, bbox.maxLongitude, bbox.minLatitude, bbox.minLongitude) ;
        }
        catch (MapFileException e){
        }

        MBTilesDatabase mbTilesDatabase = new MBTilesDatabase();
        if ( mbTilesDatabase.open(file) ) {
            return mbTilesDatabase.getBounds() ;
        }


        if ( file.isDirectory() && (new File(file, "doc.kml")).exists()) {
            KMLSuperOverlayFile kmfData = new KMLSuperOverlayFile(file) ;
            return kmfData.getBoundingBox() ;
        }

        return null ;
    }

    /**
     * Returns the id of the catalog map whose bounds contain pt with the smallest area, or null
     * when none does. A map counts when its file exists under the preferred storage folder or its
     * download is active. Area is longitude span times latitude span. With boxes of 2 by 1 degrees
     * and 0.5 by 0.5 degrees both covering pt, the areas are 2.0 and 0.25, so the second wins. On
     * equal areas the earlier catalog entry is kept, because the test is strictly less-than.
     */
    public String getBestMapForLocation(GeoPoint pt) {

        File preferedStorageFolder = Application.getPreferedStorageFolder() ;

        List<OfflineMapsManager.MapAsset> mapAssets = loadOfflineMaps() ;

        String bestMap = null ;
        double bestArea = Double.MAX_VALUE ;

        List<OfflineMapsManager.MapAsset>activeMaps = new ArrayList<>() ;
        AssetDownloadManager dm = AssetDownloadManager.getInstance(Application.getContext());

        for( OfflineMapsManager.MapAsset asset: mapAssets ) {
            File fp = new File(preferedStorageFolder, asset.localFileName);

            if ( !fp.exists() && !dm.isDownloadActive(asset.id) )continue ;

            // Null bounds, as for an unrecognised file, leave the asset out of the comparison.
            BoundingBox box = getMapBoundingBox(fp) ;

            if ( box != null && box.contains(pt)) {
                double area = box.getLongitudeSpan() * box.getLatitudeSpan() ;
                if ( area < bestArea ) {
                    bestArea = area ;
                    bestMap = asset.id ;
                }
            }
        }

        if ( bestMap != null )
            Log.i(TAG, bestMap) ;

        return bestMap ;
    }


    /**
     * Package-private, so other code goes through getInstance. Only the data folder is resolved
     * here; the catalogs are reread from disk on every load call.
     */
    OfflineMapsManager(Context context)
    {
        dataFolder = Application.getDataFolder(context) ;
    }

    /**
     * Parses offline-maps.xml on each call, with no caching, and returns an empty list when the
     * file cannot be read or parsed.
     */
    public List<MapAsset> loadOfflineMaps() {

        return parseOfflineMapsXml(new File(dataFolder, "offline-maps.xml")) ;

    }

    /**
     * Works like loadOfflineMaps but reads height-maps.xml, yielding MAP_ASSET_HEIGHTMAP entries.
     */
    public List<MapAsset> loadHeightMaps() {

        return parseHeightMapsXml(new File(dataFolder, "height-maps.xml")) ;

    }




    /**
     * Returns the text of the first element named child anywhere under parent, or null when there
     * is none. getElementsByTagName searches the whole subtree in document order, so a nested
     * descendant can match, not only a direct child.
     */
    static String getXMLChildElementText(Element parent, String child) {

        NodeList nodes = parent.getElementsByTagName(child) ;
        if ( nodes == null || nodes.getLength() == 0 ) return null ;
        return nodes.item(0).getTextContent() ;
    }

    // extracts a size given as "(<n>MB)" in the description
    static Long parseSize(String desc) {

        if ( desc == null ) return null ;

        Matcher m = SIZE_PATTERN.matcher(desc);
        if ( !m.find() ) return null ;

        // Only the first match counts, and it is read as mebibytes: (350MB) gives 350 * 1024 *
        // 1024 = 367001600 bytes. A null description, or one without the pattern, gives null.
        return Long.parseLong(m.group(1))*1024*1024L ;
    }


    /**
     * Builds vector MapAssets from the direct element children of the first maps element. It keeps
     * only MapsforgeTileSource elements that have a localFileName, and logs a warning for each one
     * dropped for lacking it. Parser or I/O errors are printed, and the method then returns an
     * empty list, since the document is parsed before any entry is built.
     */
    List<OfflineMapsManager.MapAsset> parseOfflineMapsXml(File path) {
        List<OfflineMapsManager.MapAsset> results = new ArrayList<>() ;

        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder;

            docBuilder = docBuilderFactory.newDocumentBuilder();

            Document doc = docBuilder.parse(path);
            // Only direct children of the first maps element are visited; text and comment nodes
            // between the elements are filtered out below.
            NodeList nodes = doc.getElementsByTagName("maps").item(0).getChildNodes();

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);

                if ( node.getNodeType() != Node.ELEMENT_NODE ) continue ;

                Element childElem = (Element)node ;

                String id = childElem.getAttribute("id") ;

                if ( id == null ) continue ;

                String typeName = childElem.getTagName() ;

                // Other kinds of tile source in the same catalog are ignored by this parser.
                if ( !typeName.equals("MapsforgeTileSource") ) continue ;

                String url = getXMLChildElementText(childElem, "downloadUrl") ;
                String localFileName = getXMLChildElementText(childElem, "localFileName") ;
                String downloadFileName = getXMLChildElementText(childElem, "downloadFileName") ;
                String unzipFolder = getXMLChildElementText(childElem, "unzipFolder") ;
                String title = getXMLChildElementText(childElem, "title") ;
                String desc = getXMLChildElementText(childElem, "description") ;
                String attribution = getXMLChildElementText(childElem, "attribution") ;
                String version = getXMLChildElementText(childElem, "version") ;
                String hash = getXMLChildElementText(childElem, "hash") ;

                // The size comes only from the (nMB) text in the description; totalBytes stays
                // null without it.
                Long bytes = parseSize(desc) ;

                // Without a local file name the asset cannot be found on disk, so it is dropped.
                if ( localFileName == null ) {
                    Log.w(TAG, "Local map filename is not defined: " + id);
                    continue ;
                }

                OfflineMapsManager.MapAsset asset = new OfflineMapsManager.MapAsset();
                asset.id = id ;
                asset.title = title ;
                asset.downloadUrl = url ;
                asset.localFileName = localFileName ;
                asset.attribution = attribution ;
                asset.desc = desc ;
                asset.version = version ;
                asset.downloadFileName = downloadFileName ;
                asset.unzipFolder = unzipFolder ;
                asset.hash = hash ;
                asset.type = MAP_ASSET_VECTOR ;
                asset.totalBytes = bytes ;
                results.add(asset) ;
            }

        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return results ;
    }


    /**
     * Parses the height map catalog in the same way as parseOfflineMapsXml, but keeps HeightMapHGT
     * elements and sets type to MAP_ASSET_HEIGHTMAP. totalBytes stays null because no size is
     * parsed here.
     */
    List<OfflineMapsManager.MapAsset> parseHeightMapsXml(File path) {
        List<OfflineMapsManager.MapAsset> results = new ArrayList<>() ;

        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder;

            docBuilder = docBuilderFactory.newDocumentBuilder();

            Document doc = docBuilder.parse(path);
            NodeList nodes = doc.getElementsByTagName("maps").item(0).getChildNodes();

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);

                if ( node.getNodeType() != Node.ELEMENT_NODE ) continue ;

                Element childElem = (Element)node ;

                String id = childElem.getAttribute("id") ;

                if ( id == null ) continue ;

                String typeName = childElem.getTagName() ;

                if ( !typeName.equals("HeightMapHGT") ) continue ;   // only hgt tiles are supported

                String url = getXMLChildElementText(childElem, "downloadUrl") ;
                String localFileName = getXMLChildElementText(childElem, "localFileName") ;
                String downloadFileName = getXMLChildElementText(childElem, "downloadFileName") ;
                String unzipFolder = getXMLChildElementText(childElem, "unzipFolder") ;
                String title = getXMLChildElementText(childElem, "title") ;
                String desc = getXMLChildElementText(childElem, "description") ;
                String attribution = getXMLChildElementText(childElem, "attribution") ;
                String version = getXMLChildElementText(childElem, "version") ;
                String hash = getXMLChildElementText(childElem, "hash") ;

                if ( localFileName == null ) {
                    Log.w(TAG, "Local map filename is not defined: " + id);
                    continue ;
                }

                OfflineMapsManager.MapAsset asset = new OfflineMapsManager.MapAsset();
                asset.id = id ;
                asset.title = title ;
                asset.downloadUrl = url ;
                asset.localFileName = localFileName ;
                asset.attribution = attribution ;
                asset.desc = desc ;
                asset.version = version ;
                asset.downloadFileName = downloadFileName ;
                asset.unzipFolder = unzipFolder ;
                asset.hash = hash ;
                asset.type = MAP_ASSET_HEIGHTMAP ;

                results.add(asset) ;
            }

        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return results ;
    }

}
