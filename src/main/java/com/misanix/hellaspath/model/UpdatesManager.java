/*
 * Finds downloadable maps and assets that are newer than the copies on the device. checkUpdates
 * fetches two XML catalogues into the data folder and then parses each one. An entry of the right
 * tag gives a local file and a version date, and its id is reported when that file exists and is
 * older than the date. A failed download leaves the matching list in PendingUpdates empty. One
 * instance is created lazily and shared through getInstance.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.DownloadHelper;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UpdatesManager {

    private static UpdatesManager instance = null;
    /**
     * Catalogue version dates use this day format, parsed as midnight in the device's default time
     * zone.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    SharedPreferences prefs;
    File downloadDir, installDir, offlineMapsList, assetsList;

    private static final String OFFLINE_MAPS_URL = "https://downloads.example/data/offline_maps.xml" ;
    private static final String ASSETS_URL = "https://downloads.example/data/assets.xml";
    private static final String ASSETS_URL_DEBUG = "https://downloads.example/data/assets_debug.xml";


    public static final int UPDATE_TYPE_MAP = 0;
    public static final int UPDATE_TYPE_ASSET = 1;


    private static final String TAG = UpdatesManager.class.getName();



    public static UpdatesManager getInstance(Context context) {
        if ( instance == null ) {
            instance = new UpdatesManager(context);
        }

        return instance;
    }

    private UpdatesManager(Context context) {
        installDir = Application.getDataFolder(context);
        downloadDir = context.getCacheDir();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        offlineMapsList = new File(installDir, "offline-maps.xml");
        assetsList = new File(installDir, "assets.xml");


    }


    public PendingUpdates checkUpdates() {
        PendingUpdates updates = new PendingUpdates();


        // The catalogue is saved over offline-maps.xml in the data folder, and it is parsed only
        // when the download reports success.
        boolean result = DownloadHelper.downloadToFile(OFFLINE_MAPS_URL, offlineMapsList);
        if ( result ) updates.maps = checkMapUpdates();

        result = DownloadHelper.downloadToFile(ASSETS_URL, assetsList);
        if ( result ) updates.assets = checkAssetsUpdates();

        return updates;
    }


    /**
     * getElementsByTagName searches all descendants, not only direct children; the first match in
     * document order wins, and null means the tag is absent.
     */
    static String getXMLChildElementText(Element n, String tag) {
        NodeList nodes = n.getElementsByTagName(tag);
        if ( nodes == null || nodes.getLength() == 0 ) return null;

        return nodes.item(0).getTextContent();
    }

    public boolean needsUpdate(File file, String versionDate)  {

        // A file that is not on the device is never reported, so only installed data gets
        // refreshed; a date that fails to parse also gives false.
        if ( !file.exists() || versionDate == null ) return false;

        try {
            long t = dateFormat.parse(versionDate).getTime();

            // The version date must be strictly later than the file's last-modified time, both
            // measured in epoch milliseconds.
            if ( t > file.lastModified() ) return true;

        } catch (ParseException ignoredException) {}

        return false;
    }



    /**
     * Both lists start empty and are replaced by the check results; hasAny is true when either
     * list holds an id.
     */
    public static class PendingUpdates {
        public List<String> maps = new ArrayList<>(), assets = new ArrayList<>();

        public boolean hasAny() {
            return !maps.isEmpty() || !assets.isEmpty();
        }
    }


    // compare timestamp of local files with one referenced online and return list of data ids to download

    private List<String> checkMapUpdates() {

        List<String> pendingUpdates = new ArrayList<>();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // external entities of the downloaded list are never resolved
            dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document doc = dBuilder.parse(offlineMapsList);

            NodeList mapsList = doc.getElementsByTagName("maps");
            // Only the first maps element is read; its direct children are the catalogue entries,
            // and text or comment nodes between them are skipped.
            Element mapsElement = (Element)mapsList.item(0);

            NodeList mapsNodes = mapsElement.getChildNodes();
            for( int i = 0 ; i<mapsNodes.getLength() ; i++ ) {
                Node n = mapsNodes.item(i);

                if ( n.getNodeType() !=  Node.ELEMENT_NODE ) continue;

                Element e = (Element) n ;

                String dataId = e.getAttribute("id");
                if( dataId == null ) continue;

                if ( !e.getTagName().equals("MapsforgeTileSource") ) continue;

                String relFileName = getXMLChildElementText(e, "localFileName");
                String version = getXMLChildElementText(e, "version");

                if ( relFileName == null ) {
                    Log.w(TAG, "Local map filename is not defined: " + dataId);
                    continue;
                }

                // Map paths are resolved through FileUtil against the data folder, and an entry is
                // skipped when no file comes back.
                File fileName =  FileUtil.getFileInDataFolder(Application.getInstance(), relFileName);

                if ( fileName == null ) continue;

                // check file

                if ( needsUpdate(fileName, version) )
                    pendingUpdates.add(dataId);

            }


        } catch (IOException e) {
            // Any read or parse failure is printed and ends the scan, and the ids gathered so far
            // are returned.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return pendingUpdates;
    }


    // compare timestamp of local files with one referenced online and return list of data ids to download

    private List<String> checkAssetsUpdates() {

        List<String> pendingUpdates = new ArrayList<>();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // external entities of the downloaded list are never resolved
            dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document doc = dBuilder.parse(assetsList);

            // Walks the first assets element the same way checkMapUpdates walks maps, keeping only
            // file entries.
            NodeList mapsList = doc.getElementsByTagName("assets");
            Element mapsElement = (Element)mapsList.item(0);

            NodeList assetNodes = mapsElement.getChildNodes();
            for( int i = 0 ; i<assetNodes.getLength() ; i++ ) {
                Node n = assetNodes.item(i);

                if ( n.getNodeType() !=  Node.ELEMENT_NODE ) continue;

                Element e = (Element) n ;

                String dataId = e.getAttribute("id");
                if( dataId == null ) continue;

                if ( !e.getTagName().equals("file") ) continue;

                String relFileName = getXMLChildElementText(e, "localFileName");
                String version = getXMLChildElementText(e, "version");

                if ( relFileName == null ) {
                    Log.w(TAG, "Local map filename is not defined: " + dataId);
                    continue;
                }

                // Asset paths are resolved directly under the install folder, whereas map paths go
                // through FileUtil.
                File fileName =  new File(installDir, relFileName);

                // check file

                if ( needsUpdate(fileName, version) ) {
                    pendingUpdates.add(dataId);
                }


            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return pendingUpdates;
    }




}
