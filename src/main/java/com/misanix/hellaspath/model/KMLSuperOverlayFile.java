/*
 * Reads a KML file from disk into a name and a list of ground overlays, one for each Folder
 * element under the first Document. The constructor parses the XML with entity expansion off, then
 * hands each Folder to parseOverlay, which uses the static lookup helpers to pull the folder's
 * LatLonBox edges and image reference. Image paths are resolved against the KML file's directory,
 * and getBoundingBox later merges the overlays' boxes. All state is held in public fields filled
 * once during construction.
 */
package com.misanix.hellaspath.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osmdroid.util.BoundingBox;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class KMLSuperOverlayFile {

    /**
     * Holds one folder's result; imagePath and boundingBox stay null when the folder has no
     * GroundOverlay of its own, no complete LatLonBox or no Icon.
     */
    public static class GroundOverlay {
        public String name;
        public String imagePath = null;
        public BoundingBox boundingBox = null;
    }

    public String name;
    public List<GroundOverlay> overlays = new ArrayList<>();

    /**
     * Overlays with a null box are skipped, including leading ones, because a null result is
     * simply replaced by the next box; the result is null when the list is empty or no overlay has
     * a box.
     */
    public BoundingBox getBoundingBox(){
        BoundingBox result = null;

        for(GroundOverlay overlay: overlays){
            if ( result == null )
                result = overlay.boundingBox;
            else if ( overlay.boundingBox != null )
                result = result.concat(overlay.boundingBox);
        }

        return result;
    }

    public KMLSuperOverlayFile(File path) throws RuntimeException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            // external entities are never needed for KML; not every parser supports these features
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            dbf.setExpandEntityReferences(false);

            // parse using builder to get DOM representation of the XML file
            Document dom = dbf.newDocumentBuilder().parse(path);

            NodeList kmlLists = dom.getElementsByTagName("kml");

            Element kml = (Element) kmlLists.item(0);

            // A file without a kml element, or without a Document element, leaves name null and
            // overlays empty instead of failing.
            if (kml == null)
                return;

            // get the KML Document element

            NodeList docLists = dom.getElementsByTagName("Document");
            Element doc = (Element) docLists.item(0);

            if ( doc == null ) return ;

            name = getXMLChildElementText(doc, "name");

            // Extract groundoverlays

            NodeList folders = doc.getElementsByTagName("Folder");

            // getElementsByTagName returns every Folder at any depth in document order, so nested
            // folders each add their own entry, and a folder with no GroundOverlay still adds an
            // overlay with a null image and box.
            for(int f=0; f<folders.getLength(); f++) {
                Element folder = (Element) folders.item(f);

                GroundOverlay overlay = parseOverlay(folder);
                // A relative href such as tiles/0.png in /data/maps/area.kml becomes
                // /data/maps/tiles/0.png.
                if ( overlay.imagePath != null )
                    overlay.imagePath = path.getAbsoluteFile().getParentFile().getAbsolutePath() + "/" + overlay.imagePath;
                overlays.add(overlay);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            // Parse and I/O errors are wrapped in an unchecked exception, so the caller never
            // receives a partly filled object.
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns the text of the first element with this tag anywhere below the parent, not only a
     * direct child, or null when there is none.
     */
    static String getXMLChildElementText(Element parent, String tagName){

        NodeList elementsNL = parent.getElementsByTagName(tagName);

        if ( elementsNL == null || elementsNL.getLength() == 0) return null;

        Element element = (Element) elementsNL.item(0);

        return element.getTextContent();

    }

    /**
     * Text that is not a number makes Float.valueOf throw NumberFormatException, which the
     * constructor does not catch.
     */
    static Float getXMLChildElementFloat(Element parent, String tagName){
        String value = getXMLChildElementText(parent, tagName);

        if ( value == null ) return null;

        return Float.valueOf(value);

    }

    static Element getXMLChildElement(Element parent, String tagName) {
        NodeList elementsNL = parent.getElementsByTagName(tagName);

        if (elementsNL == null || elementsNL.getLength() == 0) return null;

        return (Element) elementsNL.item(0);
    }

    GroundOverlay parseOverlay(Element folder){
        GroundOverlay overlay = new GroundOverlay();

        overlay.name = getXMLChildElementText(folder, "name");

        // Only a GroundOverlay directly in this folder counts, not one of a nested folder.
        NodeList groundOverlays = folder.getElementsByTagName("GroundOverlay");
        Element groundOverlayElm = null;
        for(int i=0; i<groundOverlays.getLength() && groundOverlayElm == null; i++)
            if ( groundOverlays.item(i).getParentNode() == folder ) groundOverlayElm = (Element) groundOverlays.item(i);
        if ( groundOverlayElm == null ) return overlay;

        Element latlonBoxElm = getXMLChildElement(groundOverlayElm, "LatLonBox");
        if ( latlonBoxElm != null ) {
            Float north = getXMLChildElementFloat(latlonBoxElm, "north");
            Float south = getXMLChildElementFloat(latlonBoxElm, "south");
            Float east = getXMLChildElementFloat(latlonBoxElm, "east");
            Float west = getXMLChildElementFloat(latlonBoxElm, "west");

            // All four edges must be present; the osmdroid constructor takes them in north, east,
            // south, west order.
            overlay.boundingBox = (north != null && south != null && west != null && east != null) ?
                    new BoundingBox(north, east, south, west) : null;
        }

        Element iconElm = getXMLChildElement(groundOverlayElm, "Icon");
        // href is looked up anywhere under the GroundOverlay, and only when an Icon element
        // exists.
        if (iconElm != null)
            overlay.imagePath = getXMLChildElementText(groundOverlayElm, "href");

        return overlay;

    }
}
