package com.misanix.hellaspath.storage;

import android.content.Context;
import android.net.Uri;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.model.Asset;
import com.misanix.hellaspath.utils.AssetDownloadManager;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the list of downloadable assets (downloads.xml in the APK assets) and checks each one
 * against the files installed in the preferred storage folder.
 */
public class AssetLoader {

    /**
     * Preference holding a base URL that takes the place of the scheme and host of each downloadUrl;
     * without it the URLs are used as listed.
     */
    public static final String KEY_ASSETS_URL = "pref.assets.url";

    /**
     * getElementsByTagName searches all descendants, so the first match at any depth is used.
     * Returns null when the element is absent.
     */
    static String getXMLChildElementText(Element parent, String name) {
        NodeList n = parent.getElementsByTagName(name);
        if (n == null || n.getLength() == 0) return null ;

        return n.item(0).getTextContent().trim() ;
    }

    /**
     * Without downloads.xml the list is empty. A parse failure returns whatever was read before it.
     * An asset counts as downloaded when its file exists and no download of it is running.
     */
    public static List<Asset> loadAssets(Context ctx) {
        List<Asset> assets = new ArrayList<>() ;

        File folder = Application.getPreferedStorageFolder() ;
        String baseUrl = Application.prefs().getString(KEY_ASSETS_URL, null) ;

        Set<String> updates = UpdatesManager.getInstance(ctx).checkAssetsUpdates() ;

        AssetDownloadManager downloads = AssetDownloadManager.getInstance(Application.getInstance()) ;

        InputStream inputStream ;

        try {
            inputStream = ctx.getResources().getAssets().open("downloads.xml");
        } catch (IOException e) {
            return assets ;
        }

        try {
            Element root = (Element) (DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)).getElementsByTagName("resources").item(0);

            NodeList n = root.getElementsByTagName("file");
            for (int i = 0; i < n.getLength(); i++) {
                Node fileNode = n.item(i);
                if (fileNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element fileElement = (Element) fileNode;

                    String id = fileElement.getAttribute("id");

                    String totalBytesStr  = getXMLChildElementText(fileElement, "totalBytes");

                    Asset asset = new Asset() ;

                    asset.id = id ;
                    asset.localFileName = getXMLChildElementText(fileElement, "localFileName");
                    asset.downloadFileName = getXMLChildElementText(fileElement, "downloadFileName") ;
                    asset.unzipFolder = getXMLChildElementText(fileElement, "unzipFolder") ;
                    asset.url = getXMLChildElementText(fileElement, "downloadUrl");
                    if ( baseUrl != null ) asset.url = baseUrl + Uri.parse(asset.url).getPath().substring(1) ;
                    asset.desc = getXMLChildElementText(fileElement, "desc");
                    asset.title = getXMLChildElementText(fileElement, "title");
                    // If totalBytes is absent, bytes stays null.
                    asset.bytes = totalBytesStr != null ? Long.valueOf(totalBytesStr) : null ;

                    asset.hasUpdate = updates.contains(id) ;

                    boolean inDownloads = downloads.isDownloadActive(id) ;
                    File f = asset.localFileName != null ? new File(folder, asset.localFileName) : null ;

                    asset.isDownloaded = f != null && f.exists() && !inDownloads ;
                    asset.downloadPending = inDownloads ;

                    assets.add(asset) ;
                }
            }

        } catch (IOException | ParserConfigurationException | SAXException ex) {
        }

        return assets ;
    }

    /**
     * The unzip folder takes precedence over the single local file.
     */
    public static void deleteAsset(Asset asset) {
        if ( asset.unzipFolder != null )
            FileUtil.deleteFolder(new File(Application.getPreferedStorageFolder(), asset.unzipFolder));
        else
            FileUtil.deleteFolder(new File(Application.getPreferedStorageFolder(), asset.localFileName));

        asset.isDownloaded = false ;
        asset.hasUpdate = false ;
    }
}
