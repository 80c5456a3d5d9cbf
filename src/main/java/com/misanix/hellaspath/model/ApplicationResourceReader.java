package com.misanix.hellaspath.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ApplicationResourceReader {


    static String getXMLChildElementText(Element parent, String childName) {
        // Matches descendants at any depth, not only direct children, so a nested element of the
        // same name can be picked up; only the first in document order is used.
        NodeList nodes = parent.getElementsByTagName(childName);
        // A missing element yields null, while an empty one yields "".
        if (nodes == null || nodes.getLength() == 0) return null;

        return nodes.item(0).getTextContent().trim();
    }

    public static ArrayList<DownloadableFile> load(InputStream input, Context context, boolean checkIfExists) {
        ArrayList<DownloadableFile> files = new ArrayList<DownloadableFile>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Any read or parse failure returns null instead of a partial or empty list, so callers
        // must handle null separately from "nothing to download".
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(input);

            Element root = (Element)document.getElementsByTagName("resources").item(0);

            NodeList fileNodes = root.getElementsByTagName("file");

            for (int i=0; i<fileNodes.getLength(); i++) {
                Node fileNode = fileNodes.item(i);
                if (fileNode.getNodeType() != Node.ELEMENT_NODE) continue;

                Element fileElement = (Element)fileNode;
                String id = fileElement.getAttribute("id");
                String downloadUrl = getXMLChildElementText(fileElement, "downloadUrl" );
                String localFileName = getXMLChildElementText(fileElement, "localFileName" );
                String downloadFileName = getXMLChildElementText(fileElement, "downloadFileName" );
                String unzipFolder = getXMLChildElementText(fileElement, "unzipFolder" );
                String title = getXMLChildElementText(fileElement, "title" );
                String desc = getXMLChildElementText(fileElement, "desc" );
                // Defaults to -1 when no version is stored for this id; a missing id attribute
                // gives "" and a shared key.
                long version = prefs.getLong("version_assets_" + id, -1L);

                DownloadableFile dwFile = new DownloadableFile(id, "assets", downloadUrl, localFileName, downloadFileName, unzipFolder, version, title, desc);
                if ( checkIfExists ) {
                    File dwDir = Application.getDataFolder(context);

                    // only list files that are not yet present locally
                    File check;
                    // When unzipFolder is set, the extracted folder decides presence and
                    // localFileName is ignored.
                    if ( unzipFolder != null ) check = new File(dwDir, unzipFolder);
                    else check = new File(dwDir, localFileName);

                  if ( !check.exists()) files.add(dwFile);

                } else files.add(dwFile);
            }
        }
        catch (IOException e) { return null; }
        catch (ParserConfigurationException e) { return null; }
        catch (SAXException e) { return null; }

        return files;
    }

}
