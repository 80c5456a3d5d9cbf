/*
 * Loads map and terrain data source definitions from two XML files in the app data folder,
 * offline-maps.xml and online-maps.xml, and adds a built-in Bing aerial entry. A single shared
 * instance is built on first request. The constructor runs parseSourcesXml on each file, sorting
 * entries by tag name into an offline list (Mapsforge maps, DEM data) or an online list (WMS,
 * online tiles, Bing). Every entry also goes into an id-keyed map for lookup. Callers can use
 * isAvailable to check that both files exist before getInstance parses them.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mapsforge.map.reader.MapFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TileSourceDirectory {
    static final String TAG = "TileSourceDirectory" ;

    /**
     * Common text fields that parseSourcesXml copies from the XML child elements; any of them may
     * be null when the element is absent.
     */
    public class SourceDefinition {
        public String id, title, attribution, description ;
    }

    /**
     * Base for every definition this class stores. parseSourcesXml never sets the zoom range or
     * hasAlpha, so they keep their defaults of 0 to 18 and true.
     */
    abstract public class LayerDefinition extends  SourceDefinition {

        public LayerDefinition() {}

        abstract public boolean needsUpdate(String date) ;

        public byte minZoom = 0, maxZoom = 18 ;
        public boolean hasAlpha = true ;
    }

    public class MapsforgeTileSourceDefinition extends LayerDefinition{

        public MapsforgeTileSourceDefinition() {
            super() ;
        }

        /**
         * Compares a remote date string in yyyy-MM-dd form with the date in the local map file's
         * header. It returns false when the file is missing, when date is null, or when date
         * cannot be parsed.
         */
        @Override
        public boolean needsUpdate(String date) {

            // localFileName is resolved against the data folder that the enclosing directory's
            // constructor stored.
            File f = new File(dataFolder, localFileName);
            if ( f.exists() && date != null ) {

                MapFile mapFile = new MapFile(f);

                // The file is opened only long enough to read mapDate, in milliseconds, from its
                // header, and is closed before the comparison.
                long curTs = mapFile.getMapFileInfo().mapDate ;
                mapFile.close();

                try {
                    // The parsed day counts from midnight in the default time zone. The result is
                    // true only when this is strictly later than mapDate, so equal timestamps
                    // return false.
                    long remtoeTs = dateFormat.parse(date).getTime();


                    if ( remtoeTs > curTs ) return true ;
                } catch (ParseException e) {

                }

            }

           return false ;
        }

        /**
         * Filled from the XML entry. Only localFileName is required; entries without it are
         * skipped during parsing.
         */
        public String downloadUrl, localFileName, downloadFileName,  unzipFolder ;
    }


    /**
     * Online WMS layer. version always stays 1.1.1, and format changes only when the XML gives
     * one.
     */
    public class WMSTileSourceDefinition extends LayerDefinition {

        public String url, layers ;
        public String version = "1.1.1" ;
        public String format = "image/png" ;

        public WMSTileSourceDefinition() {
            super();
        }

        @Override
        public boolean needsUpdate(String date) {
            return false ;
        }
    }

    public class DEMSourceDefinition extends LayerDefinition {

        public String downloadUrl, unzipFolder ;
        public Long totalSize ;

        public DEMSourceDefinition() {
            super();
        }

        /**
         * Returns true whenever the unzip folder exists and any date is given. The date's value is
         * not compared with anything.
         */
        @Override
        public boolean needsUpdate(String date) {
            File f = new File(unzipFolder) ;

            return f.exists() && date != null ;
        }
    }

    public class OnlineTileSourceDefinition extends LayerDefinition{

        public OnlineTileSourceDefinition() {
            super() ;
        }

        @Override
        public boolean needsUpdate(String date) {
            return false ;
        }

        public String url ;
        public String [] serverParts ;
    }

    /**
     * Built in code by the constructor rather than read from XML, so its attribution stays null.
     */
    public class BingTileSourceDefinition extends LayerDefinition {
        public BingTileSourceDefinition(String id, String title, String description) {
            super();

            this.title = title ;
            this.id = id ;
            this.description = description ;
        }

        @Override
        public boolean needsUpdate(String date) {
            return false ;
        }
    };


    /**
     * The two lists keep XML order for iteration. The map holds the same objects for lookup by id,
     * and a later entry with a repeated id replaces the earlier one in the map only.
     */
    private  ArrayList<SourceDefinition> offlineSources = new ArrayList<SourceDefinition>() ;
    private  ArrayList<SourceDefinition> onlineSources = new ArrayList<SourceDefinition>() ;
    private HashMap<String, SourceDefinition> sources = new HashMap<String, SourceDefinition>() ;

    private static TileSourceDirectory sInstance ;

    /**
     * Shared by every Mapsforge definition when it parses remote dates. Locale.US keeps parsing of
     * the pattern independent of the device language.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Set once by the constructor and read later by MapsforgeTileSourceDefinition.needsUpdate.
     */
    File dataFolder ;

    /**
     * Checks only that both files exist. It does not parse them or check that they are valid.
     */
    public static boolean isAvailable(Context ctx) {
        // check if local source definitions are available

        File dataFolder = Application.getDataFolder(ctx) ;

        File sourcesFile = new File(dataFolder, "offline-maps.xml") ;
        if ( !sourcesFile.exists() ) return false ;

        sourcesFile = new File(dataFolder, "online-maps.xml") ;
        if ( !sourcesFile.exists() ) return false ;

        return true ;
    }

    /**
     * The offline file is parsed first, then the online file, then Bing is added. Because Bing is
     * put into the map last, it replaces any XML entry whose id is also bing.
     */
    private  TileSourceDirectory(Context ctx) {

        dataFolder = Application.getDataFolder(ctx) ;

        File sourcesFile = new File(dataFolder, "offline-maps.xml") ;

        parseSourcesXml(sourcesFile);

        sourcesFile = new File(dataFolder, "online-maps.xml") ;

        parseSourcesXml(sourcesFile);

        // add bing aerial

        BingTileSourceDefinition bing = new BingTileSourceDefinition(
                "bing",
                ctx.getString(R.string.bing_aerial_title),
                ctx.getString(R.string.bing_aerial_description)
        ) ;


        onlineSources.add(bing);

        sources.put("bing", bing) ;
    }

    /**
     * Lazily creates the one instance. Only the Context of the first call is used; later ctx
     * arguments are ignored.
     */
    public static TileSourceDirectory getInstance(Context ctx) {
        if ( sInstance == null ) sInstance = new TileSourceDirectory(ctx) ;

        return sInstance ;
    }

    /**
     * Raw iterators over the live lists, yielding SourceDefinition objects in the order they were
     * added.
     */
    public Iterator getOfflineSourceIterator() {
        return offlineSources.iterator() ;
    }

    public Iterator getOnlineSourceIterator() {
        return onlineSources.iterator() ;
    }

    /**
     * getElementsByTagName searches all descendants, not just direct children. The text of the
     * first match in document order is returned, or null when there is none.
     */
    static String getXMLChildElementText(Element p, String tagName) {
        NodeList  r = p.getElementsByTagName(tagName);

        if (r == null || r.getLength() == 0) return null ;

        return r.item(0).getTextContent() ;
    }

    /**
     * Appends every recognised entry of one file to the lists and the map. Tags other than the
     * four handled here are ignored.
     */
    void parseSourcesXml(File sourcesFile) {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            Document doc = docBuilder.parse(sourcesFile);

            // Only the direct children of the first maps element are examined. Text, comment and
            // other non-element nodes are skipped by the check below.
            Element root = (Element) doc.getElementsByTagName("maps").item(0) ;

            NodeList mapList = root.getChildNodes();

            for(int i=0 ; i<mapList.getLength(); i++) {
                Node n = mapList.item(i) ;

                if (n.getNodeType() != Node.ELEMENT_NODE)
                    continue;

                Element e = (Element)n ;

                String id = e.getAttribute("id") ;
                if ( id == null ) continue;

                // Mapsforge entries without localFileName are logged and skipped, because
                // needsUpdate needs that name to find the local file.
                if ( e.getTagName().equals("MapsforgeTileSource") ) {

                    String downloadUrl = getXMLChildElementText(e, "downloadUrl");
                    String localFileName = getXMLChildElementText(e, "localFileName");
                    String downloadFileName = getXMLChildElementText(e, "downloadFileName");
                    String unzipFolder = getXMLChildElementText(e, "unzipFolder");
                    String title =getXMLChildElementText(e, "title");
                    String description =getXMLChildElementText(e, "description");
                    String attribution =getXMLChildElementText(e, "attribution");

                    if ( localFileName == null ) {
                        Log.w(TAG, "Local map filename is not defined: " + id) ;
                        continue ;
                    }

                    MapsforgeTileSourceDefinition map = new MapsforgeTileSourceDefinition() ;

                    map.id = id ;
                    map.title = title ;
                    map.downloadUrl = downloadUrl ;
                    map.localFileName = localFileName ;
                    map.attribution = attribution ;
                    map.description = description ;
                    map.downloadFileName = downloadFileName ;
                    map.unzipFolder = unzipFolder ;


                    offlineSources.add(map) ;
                    sources.put(id, map) ;
                }

                else if ( e.getTagName().equals("WMSTileSource") ) {

                    String url = getXMLChildElementText(e, "url");
                    String title = getXMLChildElementText(e, "title");
                    String description = getXMLChildElementText(e, "description");
                    String attribution = getXMLChildElementText(e, "attribution");
                    String layers= getXMLChildElementText(e, "layers");
                    String format = getXMLChildElementText(e, "format");

                    // WMS entries require url. Other missing fields are stored as null.
                    if ( url == null ) {
                        Log.w(TAG, "WMS layer url is not defined: " + id) ;
                        continue ;
                    }

                    WMSTileSourceDefinition map = new WMSTileSourceDefinition() ;

                    map.id = id ;
                    map.title = title ;
                    map.attribution = attribution ;
                    map.description = description ;
                    map.url = url;
                    map.layers = layers ;
                    // This replaces the "image/png" default with the element text when present.
                    // version keeps its default.
                    if ( format != null ) map.format = format ;

                    onlineSources.add(map);

                    sources.put(id, map) ;
                }

                else if ( e.getTagName().equals("OnlineTileSource") ) {

                    String url = getXMLChildElementText(e, "url");
                    String serverParts = getXMLChildElementText(e, "serverParts");
                    String title = getXMLChildElementText(e, "title");
                    String description =getXMLChildElementText(e, "description");
                    String attribution =getXMLChildElementText(e, "attribution");

                    // No child element is required here, so url may be null.
                    OnlineTileSourceDefinition map = new OnlineTileSourceDefinition() ;

                    map.id = id ;
                    map.title = title ;
                    map.attribution = attribution ;
                    map.description = description ;
                    map.url = url;
                    // Splits on runs of spaces and commas. For example, "a, b c" gives
                    // ["a","b","c"]. When the element is absent or empty, serverParts stays null.
                    if ( serverParts != null && !serverParts.isEmpty() )
                        map.serverParts = serverParts.split("[ ,]+") ;

                    onlineSources.add(map);

                    sources.put(id, map) ;
                }

                else if ( e.getTagName().equals("DEMData") ) {

                    String downloadUrl = getXMLChildElementText(e, "downloadUrl");
                    String unzipFolder = getXMLChildElementText(e, "unzipFolder");
                    String title =getXMLChildElementText(e, "title");
                    String description =getXMLChildElementText(e, "description");
                    String attribution =getXMLChildElementText(e, "attribution");
                    // When present, the value must be a decimal integer. Long.valueOf throws
                    // NumberFormatException on anything else, and the catch at the end does not
                    // list it, so it reaches the caller.
                    String uncompressedSize =getXMLChildElementText(e, "uncompressedSize");

                    DEMSourceDefinition map = new DEMSourceDefinition() ;

                    map.id = id ;
                    map.title = title ;
                    map.downloadUrl = downloadUrl ;
                    map.attribution = attribution ;
                    map.description = description ;
                    map.unzipFolder = unzipFolder ;
                    // A missing uncompressedSize leaves totalSize null.
                    map.totalSize = uncompressedSize != null ? Long.valueOf(uncompressedSize) : null;


                    offlineSources.add(map) ;
                    sources.put(id, map) ;
                }
            }


        } catch (IOException|ParserConfigurationException | SAXException e) {
            // A parse or I/O failure is only printed. Entries already added from that file stay,
            // and the constructor continues with the next step.
            e.printStackTrace();
        }



    }

    /**
     * Returns null and logs a warning for an unknown id, including null.
     */
    public SourceDefinition getTileSourceDefinition(String id) {
        if ( !sources.containsKey(id) ) {
            Log.w("TileSourceDirectory", "Unknown map source id: " + id);
            return null ;
        }

        return sources.get(id) ;
    }

    /**
     * The cast holds for every stored entry, since each class kept in the map extends
     * LayerDefinition. Despite the name, online entries are returned too.
     */
    public LayerDefinition getOfflineTileSourceDefinition(String id) {
        SourceDefinition src = getTileSourceDefinition(id) ;

        return src != null ? (LayerDefinition)src : null  ;
    }
}
