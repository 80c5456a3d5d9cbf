/*
 * Loads a KML super-overlay from a file with a DOM parser. The constructor reads the Document name
 * and turns every Folder under it into a GroundOverlay with a name, an image path and a lat/lon
 * box. Image paths are made absolute against the folder that holds the KML file. getBoundingBox
 * merges the boxes of all overlays into one. IO and XML errors reach the caller as a
 * RuntimeException from the constructor.
 */
package com.misanix.hellaspath.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osmdroid.util.BoundingBox;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class KMLSuperOverlayFile {

    public String name;

    /**
     * Overlays without a box are skipped, and the result is null when none has one. For example,
     * boxes spanning latitudes 37–38 and 38–39 combine to 37–39.
     */
    public BoundingBox getBoundingBox() {
        BoundingBox bb = null;
        for(GroundOverlay go: overlays) {
            if ( go.boundingBox == null ) continue;
            if ( bb == null ) bb = go.boundingBox;
            else bb = bb.concat(go.boundingBox);
        }
        return bb;
    }

    public List<GroundOverlay> overlays = new ArrayList<>();

    public static class GroundOverlay {

        public String name;
        public String imagePath = null;
        public BoundingBox boundingBox = null;

    }

    public KMLSuperOverlayFile(File file) throws RuntimeException {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // External entity resolution is switched off where the parser supports it; parsers
            // that reject these features are used as they are.
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // not every parser implementation supports these features
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(file);

            NodeList kmlNodes = doc.getElementsByTagName("kml");
            // Only a file with both a kml and a Document element is read; otherwise name stays
            // null and overlays stays empty.
            if ((Element) kmlNodes.item(0) != null) {
                Element documentElement = (Element) doc.getElementsByTagName("Document").item(0);
                if (documentElement != null) {
                    // getElementsByTagName searches all descendants, so if Document has no name of
                    // its own, this takes the first one inside a Folder.
                    name = getXMLChildElementText(documentElement, "name");

                    // Nested folders are found too, and each becomes its own overlay.
                    NodeList folders = documentElement.getElementsByTagName("Folder");
                    for (int i = 0; i < folders.getLength(); i++) {
                        GroundOverlay ov = parseOverlay((Element) folders.item(i));
                        // For example, an href of tiles/0.png in /data/map/doc.kml becomes
                        // /data/map/tiles/0.png.
                        if (ov.imagePath != null)
                            ov.imagePath = file.getAbsoluteFile().getParentFile().getAbsolutePath() + "/" + ov.imagePath;
                        overlays.add(ov);
                    }
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    /**
     * Text of the first matching descendant at any depth, or null when there is none.
     */
    static String getXMLChildElementText(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        if (nodes == null || nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent();
    }

    static Float getXMLChildElementFloat(Element parent, String name) {
        String value = getXMLChildElementText(parent, name);
        if (value == null) return null;
        // Non-numeric text throws NumberFormatException, which the constructor does not catch.
        return Float.valueOf(value);
    }


    static Element getXMLChildElement(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        if (nodes == null || nodes.getLength() == 0) {
            return null;
        }

        return (Element) nodes.item(0);
    }

    /**
     * Looks only at immediate children, so a GroundOverlay inside a nested Folder is not taken for
     * this folder.
     */
    private static Element getDirectChildElement(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) return (Element) n;
        }
        return null;
    }
    /**
     * An overlay is returned even without a GroundOverlay, box or image, with those fields left
     * null. The box needs all four edges, passed to BoundingBox as north, east, south, west.
     */
    GroundOverlay parseOverlay(Element folder) {
        GroundOverlay overlay = new GroundOverlay();
        overlay.name = getXMLChildElementText(folder, "name");

        Element element = getDirectChildElement(folder, "GroundOverlay");
        if (element != null) {
            Element latLonBox = getXMLChildElement(element, "LatLonBox");
            if (latLonBox != null) {
                Float north = getXMLChildElementFloat(latLonBox, "north");
                Float south = getXMLChildElementFloat(latLonBox, "south");
                Float east = getXMLChildElementFloat(latLonBox, "east");
                Float west = getXMLChildElementFloat(latLonBox, "west");
                if (north != null && south != null && west != null && east != null) {
                    overlay.boundingBox = new BoundingBox(north, east, south, west);
                }
            }
            // Once an Icon element exists, href is looked up anywhere inside the GroundOverlay,
            // not only inside Icon.
            if (getXMLChildElement(element, "Icon") != null) {
                overlay.imagePath = getXMLChildElementText(element, "href");
            }
        }

        return overlay;
    }



}
