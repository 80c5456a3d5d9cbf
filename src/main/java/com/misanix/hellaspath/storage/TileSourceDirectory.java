/*
 * Keeps a catalogue of map sources read from three XML files in the app data folder: an offline
 * list and an online list, both chosen by language, and a user list. The constructor runs once
 * through getInstance and hands each file to parseSourcesXml. That method turns each recognised
 * element into one of the definition subclasses, appends it to that file's list and also files it
 * in a shared id map used by the lookup methods. Only the user list changes at runtime:
 * addUserSource and deleteUserSource edit it and the id map, then saveUserSources rewrites the
 * user file by calling serialize on each user definition inside a maps root element.
 */
package com.misanix.hellaspath.storage;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.misanix.hellaspath.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class TileSourceDirectory {

    static final String TAG = TileSourceDirectory.class.getSimpleName() ;

    /**
     * Common fields for every source. serialize writes nothing here, so only subclasses that
     * override it (the WMS and online tile definitions) produce elements in a saved user file.
     */
    public static class SourceDefinition {

        public String id, title, description, attribution ;

        public void serialize(XmlSerializer serializer) throws IOException {

        }
    }

    /**
     * Base for sources that can be shown as layers. needsUpdate gets a date string in the
     * yyyy-MM-dd form parsed by dateFormat, plus the folder that holds the installed layer.
     */
    public abstract static class LayerDefinition extends SourceDefinition {

        // default values
        public byte minZoom = 0, maxZoom = 18 ;
        public boolean hasAlpha = true;


        public abstract boolean needsUpdate(String date, String installFolder) ;
    }

    public static class MapsforgeTileSourceDefinition extends LayerDefinition {
        public String downloadUrl ;
        public String localFileName, poisFileName ;
        public String downloadFileName, unzipFolder ;
        /**
         * Reads the installed map file's header and reports an update when the given date, parsed
         * by dateFormat as midnight in the default time zone, falls after the header's mapDate. A
         * missing file, a null date or an unparsable date all give false. The MapFile is closed as
         * soon as its header info is taken, before the comparison.
         */
        public boolean needsUpdate(String date, String installFolder) {

            File layerFile = new File(installFolder, localFileName);

            if (layerFile.exists() && date != null) {
                MapFile mapFile = new MapFile(layerFile);
                MapFileInfo info = mapFile.getMapFileInfo();
                mapFile.close();
                try {
                    Date d = dateFormat.parse(date) ;
                    if (d.getTime() > info.mapDate)
                        return true ;

                } catch (ParseException e) {
                }
            }

            return false ;
        }
    }

    public static class BingTileSourceDefinition extends LayerDefinition {

        /**
         * Sets only id, title and description; attribution stays null and zoom and alpha keep the
         * LayerDefinition defaults.
         */
        public BingTileSourceDefinition(String id, String title, String description) {
            this.title = title ;
            this.id = id ;
            this.description = description ;
        }

        @Override
        public boolean needsUpdate(String date, String installFolder) {
            return false ;
        }
    }

    public static class DEMSourceDefinition extends LayerDefinition {

        public String downloadUrl ;
        public String unzipFolder ;
        public Long totalSize ;

        @Override
        public boolean needsUpdate(String date, String installFolder) {

            // unzipFolder is used as a path on its own, not resolved under installFolder.
            File folder = new File(unzipFolder) ;
            if ( folder.exists() && date != null)
                return true ;
            else return false ;
        }
    }

    public static class WMSTileSourceDefinition extends LayerDefinition {

        public String url ;
        public String version = "1.1.1", layers, format = "image/png" ;
        /**
         * The parser replaces this default: a WMS element without a crs child gets EPSG:900913
         * instead.
         */
        public String crs = "EPSG:3857";


        @Override
        public boolean needsUpdate(String date, String installFolder) {
            return false ;
        }

        /**
         * Writes the same child tags that parseSourcesXml reads back, so a saved user WMS source
         * is parsed into the same fields. Title, description, attribution and version are written
         * only when non-null, while url, format, crs and layers are written unconditionally.
         */
        public void serialize(XmlSerializer serializer) throws IOException {

            serializer.startTag(null, "WMSTileSource");
            serializer.attribute(null, "id", id);
            serializer.startTag(null, "url") ;
            serializer.text(url) ;
            serializer.endTag(null, "url");
            if ( title != null ) {
                serializer.startTag(null, "title");
                serializer.text(title);
                serializer.endTag(null, "title");
            }
            if ( description != null ) {
                serializer.startTag(null, "description");
                serializer.text(description);
                serializer.endTag(null, "description");
            }
            if ( attribution != null ) {
                serializer.startTag(null, "attribution");
                serializer.text(attribution);
                serializer.endTag(null, "attribution");
            }

            if ( version != null ) {
                serializer.startTag(null, "version");
                serializer.text(version);
                serializer.endTag(null, "version");
            }

            serializer.startTag(null, "format");
            serializer.text(format);
            serializer.endTag(null, "format");

            serializer.startTag(null, "crs");
            serializer.text(crs);
            serializer.endTag(null, "crs");

            serializer.startTag(null, "layers");
            serializer.text(layers);
            serializer.endTag(null, "layers");

            serializer.endTag(null, "WMSTileSource");
        }
    }

    public static class OnlineTileSourceDefinition extends LayerDefinition {
        public String url ;
        public String[] serverParts ;

        /**
         * Writes the element for the user file. serverParts are joined with commas, which the
         * parser's split on runs of spaces and commas reverses: {a, b, c} is saved as a,b,c and
         * read back as three parts.
         */
        public void serialize(XmlSerializer serializer) throws IOException {

            serializer.startTag(null, "OnlineTileSource");
            serializer.attribute(null, "id", id);
            serializer.startTag(null, "url") ;
            serializer.text(url) ;
            serializer.endTag(null, "url");
            if ( title != null ) {
                serializer.startTag(null, "title");
                serializer.text(title);
                serializer.endTag(null, "title");
            }
            if ( description != null ) {
                serializer.startTag(null, "description");
                serializer.text(description);
                serializer.endTag(null, "description");
            }
            if ( attribution != null ) {
                serializer.startTag(null, "attribution");
                serializer.text(attribution);
                serializer.endTag(null, "attribution");
            }

            if ( serverParts != null ) {
                serializer.startTag(null, "serverParts");
                serializer.text(String.join(",", serverParts));
                serializer.endTag(null, "serverParts");
            }

            serializer.endTag(null, "OnlineTileSource");
        }

        @Override
        public boolean needsUpdate(String date, String installFolder) {
            return false ;
        }
    }


    /**
     * One list per source file, in file order, backing the iterators.
     */
    private ArrayList<SourceDefinition> offlineSources = new ArrayList<>() ;

    private ArrayList<SourceDefinition> onlineSources = new ArrayList<>();
    private ArrayList<SourceDefinition> userSources = new ArrayList<>();

    /**
     * Id index across all three lists. The files are parsed in the order offline, online, user, so
     * a repeated id maps to the last one parsed, while each list keeps its own entry.
     */
    private HashMap<String, SourceDefinition> sources = new HashMap<>();

    /**
     * Shared by the needsUpdate implementations. The pattern has no time part, so a parsed value
     * is midnight in the default time zone.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    File dataFolder ;

    /**
     * File names join the data folder with Application.getLanguage(), so the offline and online
     * catalogues differ by language while the user file is shared. A missing file just leaves its
     * list empty.
     */
    private TileSourceDirectory(Context context) {

        dataFolder = Application.getDataFolder(context);
        File ofn = new File(dataFolder, "offline-maps2_" + Application.getLanguage() + ".xml") ;
        parseSourcesXml( ofn, offlineSources);

        File onfn = new File(dataFolder, "online-maps_" + Application.getLanguage() + ".xml") ;
        parseSourcesXml( onfn, onlineSources);

        File ufn =  new File(dataFolder, "user-maps.xml");
        parseSourcesXml(ufn, userSources);

    }

    private static TileSourceDirectory sInstance;

    /**
     * Lazily creates the single instance. The Context given on the first call fixes the data
     * folder, and later calls ignore their argument.
     */
    public static TileSourceDirectory getInstance(Context context) {
        if ( sInstance == null ) {
            sInstance = new TileSourceDirectory(context);
        }

        return sInstance ;
    }

    public Iterator getOfflineSourceIterator() {
        return offlineSources.iterator() ;
    }

    public Iterator getOnlineSourceIterator() {
        return onlineSources.iterator() ;
    }

    /**
     * deleteUserSource replaces userSources with a new list, so an iterator taken earlier keeps
     * walking the old list.
     */
    public Iterator getUserSourceIterator() {
        return userSources.iterator() ;
    }

    /**
     * getElementsByTagName matches descendants at any depth, so the first match in document order
     * wins. A missing tag gives null, which callers treat as absent.
     */
    static String getXMLChildElementText(Element elm, String tag) {

        NodeList list = elm.getElementsByTagName(tag);
        if ( list == null || list.getLength() == 0 ) return null ;

        return list.item(0).getTextContent();
    }

    /**
     * Appends to the given list and to the shared id map. An IO, parser setup or SAX error is
     * printed and stops parsing of that file, leaving definitions already added in place.
     */
    void parseSourcesXml( File file, List<SourceDefinition> sources) {

        File xmlFile = file ;
        if ( xmlFile.exists() ) {

            try {
                DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
                DocumentBuilder doc = fac.newDocumentBuilder();

                Document dom = doc.parse(xmlFile);
                Element root = (Element) dom.getElementsByTagName("maps").item(0);
                NodeList layerNodes = root.getChildNodes();

                for( int i=0 ; i<layerNodes.getLength() ; i++){
                    Node item = layerNodes.item(i);
                    // Text and comment nodes between source elements are skipped; elements with
                    // unrecognised tag names fall through every branch below and are ignored.
                    if ( item.getNodeType() != Node.ELEMENT_NODE ) continue ;
                    Element elm = (Element)item ;

                    String id = elm.getAttribute("id");
                    if ( id == null ) continue ;

                    if ( elm.getTagName().equals("MapsforgeTileSource") ) {

                        String url = getXMLChildElementText(elm, "downloadUrl");
                        String localFilename = getXMLChildElementText(elm, "localFileName");
                        String pois = getXMLChildElementText(elm, "poisFileName");
                        String downFile = getXMLChildElementText(elm, "downloadFileName");
                        String unzip = getXMLChildElementText(elm, "unzipFolder");
                        String title = getXMLChildElementText(elm, "title");
                        String desc = getXMLChildElementText(elm, "description") ;

                        String attribution = getXMLChildElementText(elm, "attribution");

                        // localFileName is required because needsUpdate locates the installed file
                        // by it; without it the entry is logged and skipped.
                        if ( localFilename == null ) {
                            Log.w(TAG, "Local map filename is not defined: " + id);
                            continue ;
                        }

                        MapsforgeTileSourceDefinition def = new MapsforgeTileSourceDefinition() ;
                        def.id = id ;
                        def.title = title ;
                        def.downloadUrl = url ;
                        def.localFileName = localFilename ;
                        def.poisFileName = pois ;
                        def.attribution = attribution ;
                        def.description = desc ;
                        def.downloadFileName = downFile ;
                        def.unzipFolder = unzip ;


                        sources.add(def) ;
                        this.sources.put(id, def) ;


                    } else if ( elm.getTagName().equals("WMSTileSource") ) {

                        String url = getXMLChildElementText(elm, "url");
                        String title = getXMLChildElementText(elm, "title");
                        String desc = getXMLChildElementText(elm, "description") ;
                        String attribution = getXMLChildElementText(elm, "attribution");
                        String layers = getXMLChildElementText(elm, "layers");
                        String format = getXMLChildElementText(elm, "format");
                        String version = getXMLChildElementText(elm, "version") ;
                        String crs = getXMLChildElementText(elm, "crs") ;

                        // url is the only required WMS child; without it the entry is logged and
                        // skipped.
                        if ( url == null ) {
                            Log.w(TAG, "WMS layer url is not defined: " + id);
                            continue ;
                        }

                        WMSTileSourceDefinition def = new WMSTileSourceDefinition();
                        def.id = id ;
                        def.title = title ;
                        def.attribution = attribution ;
                        def.description = desc ;
                        def.url = url ;
                        def.layers = layers ;
                        // Format and version keep the class defaults when their tags are absent.
                        if ( format != null ) def.format = format;
                        if ( version != null ) def.version = version ;
                        if ( crs == null ) crs = "EPSG:900913" ;
                        def.crs = crs ;

                        sources.add(def) ;
                        this.sources.put(id, def) ;

                    } else if ( elm.getTagName().equals("OnlineTileSource") ) {
                        String url = getXMLChildElementText(elm, "url");
                        String serverParts = getXMLChildElementText(elm, "serverParts");
                        String title = getXMLChildElementText(elm, "title");
                        String desc = getXMLChildElementText(elm, "description") ;
                        String attribution = getXMLChildElementText(elm, "attribution");
                       // No child is required for online sources, so url may stay null.
                       OnlineTileSourceDefinition def = new OnlineTileSourceDefinition();
                        def.id = id ;
                        def.title = title ;
                        def.attribution = attribution ;
                        def.description = desc ;
                        def.url = url ;

                        // An empty or absent serverParts leaves the array null. Otherwise any mix
                        // of spaces and commas separates parts: "a, b c" gives three parts.
                        if ( serverParts != null && !serverParts.isEmpty() )
                            def.serverParts = serverParts.split("[ ,]+") ;

                        sources.add(def) ;
                        this.sources.put(id, def) ;

                    }  else if ( elm.getTagName().equals("DEMData") ) {

                            String url = getXMLChildElementText(elm, "downloadUrl");
                            String unzip = getXMLChildElementText(elm, "unzipFolder");
                            String title = getXMLChildElementText(elm, "title");
                            String desc = getXMLChildElementText(elm, "description") ;
                            String attribution = getXMLChildElementText(elm, "attribution");
                            String size = getXMLChildElementText(elm, "uncompressedSize") ;


                        DEMSourceDefinition def = new DEMSourceDefinition() ;
                            def.id = id ;
                            def.title = title ;
                            def.downloadUrl = url ;
                            def.attribution = attribution ;
                            def.description = desc ;
                            def.unzipFolder = unzip ;
                            // uncompressedSize stays null when absent; when present it is parsed
                            // as a decimal long.
                            def.totalSize = size != null ? Long.valueOf(size) : null ;

                            sources.add(def) ;
                            this.sources.put(id, def) ;

                    }


                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up a source by id across all three files. An unknown id is logged and gives null.
     */
    public SourceDefinition getTileSourceDefinition(String id) {
        if ( !sources.containsKey(id) ) {
            Log.w(getClass().getSimpleName(), "Unknown map source id: " + id) ;
            return null ;
        }

        return sources.get(id) ;

    }

    /**
     * Casts whatever definition the id maps to; each definition the parser creates is a
     * LayerDefinition subclass.
     */
    public LayerDefinition getOfflineTileSourceDefinition(String id) {
        SourceDefinition d = getTileSourceDefinition(id);
        return d != null ? (LayerDefinition) d : null ;
    }

    /**
     * Adds to the user list and the id map, then rewrites the whole user file.
     */
    public void addUserSource(SourceDefinition def) {
        userSources.add(def) ;
        this.sources.put(def.id, def) ;
        saveUserSources() ;
    }

    /**
     * Builds the full XML in memory, then deletes, recreates and writes the file. An IOException
     * is swallowed, so the in-memory lists can then differ from the file.
     */
    private void saveUserSources()  {

        try {
            File ufn = new File(dataFolder, "user-maps.xml");
            ufn.delete() ;
            ufn.createNewFile() ;

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "maps");

            for( SourceDefinition srcDef: userSources )
                srcDef.serialize(serializer);

            serializer.endTag(null, "maps");
            serializer.endDocument();

            String xmlString = writer.toString();
            try (FileOutputStream stream = new FileOutputStream(ufn)) {
                stream.write(xmlString.getBytes());
            }
        } catch (IOException e) {

        }

    }

    /**
     * Rebuilds the user list without entries whose id matches, then saves. The id is dropped from
     * the shared map whichever list it came from.
     */
    public void deleteUserSource(String id) {
        sources.remove(id) ;

        ArrayList<SourceDefinition> next = new ArrayList<>();
        for( SourceDefinition src: userSources ) {
            if ( !src.id.equals(id) ) next.add(src) ;
        }

        userSources = next ;
        saveUserSources() ;
    }

}
