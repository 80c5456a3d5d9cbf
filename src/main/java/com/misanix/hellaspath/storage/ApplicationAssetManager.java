package com.misanix.hellaspath.storage;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The application assets that can be downloaded and updated, as listed in downloads.xml in the APK
 * assets. Each one is installed under its local file name in the preferred storage folder.
 */
public class ApplicationAssetManager {

    static ApplicationAssetManager instance;

    /**
     * One shared manager; only the first caller's context is kept (its application context).
     */
    public static ApplicationAssetManager getInstance(Context context) {
        if ( instance == null )
            instance = new ApplicationAssetManager(context);
        return instance;
    }

    public static class ApplicationAsset {
        public String id, localFileName;
        public String downloadFileName, unzipFolder, downloadUrl, hash;
    }

    Context context;

    ApplicationAssetManager(Context context) {
        this.context = context.getApplicationContext();
    }

    static String getXMLChildElementText(Element parent, String name) {
        NodeList n = parent.getElementsByTagName(name);
        if (n == null || n.getLength() == 0) return null ;

        return n.item(0).getTextContent().trim() ;
    }

    /**
     * Returns an empty list when downloads.xml is missing, and the entries read so far when it does
     * not parse. Entries without a local file name are skipped.
     */
    public List<ApplicationAsset> load() {
        List<ApplicationAsset> assets = new ArrayList<>();

        try (InputStream inputStream = context.getAssets().open("downloads.xml")) {
            Element root = (Element) (DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)).getElementsByTagName("resources").item(0);

            NodeList n = root.getElementsByTagName("file");
            for (int i = 0; i < n.getLength(); i++) {
                Node fileNode = n.item(i);
                if (fileNode.getNodeType() != Node.ELEMENT_NODE) continue;

                Element fileElement = (Element) fileNode;

                String fileName = getXMLChildElementText(fileElement, "localFileName");
                if ( fileName == null ) continue;

                ApplicationAsset asset = new ApplicationAsset();
                asset.id = fileElement.getAttribute("id");
                asset.localFileName = fileName;
                asset.downloadFileName = getXMLChildElementText(fileElement, "downloadFileName");
                asset.unzipFolder = getXMLChildElementText(fileElement, "unzipFolder");
                asset.downloadUrl = getXMLChildElementText(fileElement, "downloadUrl");
                asset.hash = getXMLChildElementText(fileElement, "hash");

                assets.add(asset);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
        }

        return assets;
    }
}
