/*
 * Reads a WMS GetCapabilities XML response with a pull parser and keeps what is needed to request
 * map images: the service version, the GetMap URL, the supported image formats and the tree of
 * layers. parse starts a chain of recursive-descent methods, one per element level (Capabilities,
 * Capability, Request, GetMap, DCPType, HTTP, Get, OnlineResource, and Layer nested to any depth).
 * Each method loops until its own end tag and hands unknown children to skip. The methods write
 * straight into the shared fields, so results accumulate there. Only PNG, GIF and JPEG formats and
 * Web Mercator CRS codes are kept.
 */
package com.misanix.hellaspath.map.layers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.mapsforge.core.model.BoundingBox;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WMSCapabilities {

    /**
     * One Layer element. children and parent mirror the XML nesting, and crs holds only the
     * supported codes named directly on this element.
     */
    static class WMSLayer {
        String name, title;
        Set<String> crs = new HashSet<>();
        Set<String> styles = new HashSet<>();
        BoundingBox bbox;

        List<WMSLayer> children = new ArrayList<>();
        WMSLayer parent = null;

        Set<String> getStyles() {
            return styles;
        }

        /**
         * Walks up the parent links and unions each level's codes, so a child layer also offers
         * the codes declared on its ancestors. For example, a parent with {EPSG:3857} and a child
         * with {} yield {EPSG:3857}.
         */
        Set<String> getCRS() {
            Set<String> crs = new HashSet<>();
            WMSLayer layer = this;
            do {
                crs.addAll(layer.crs);
                layer = layer.parent;
            } while (layer != null);
            return crs;
        }

        BoundingBox getExtents(String crs) {
            return bbox;
        }
    }

    /**
     * url is the GetMap endpoint taken from the last Get OnlineResource seen. version is the root
     * element's version attribute.
     */
    String url, version;

    Set<String> formats = new HashSet<>();
    /**
     * layers indexes named layers by name, and a later duplicate name replaces an earlier one.
     * root_layers keeps the top-level layers in document order so the tree can be built from them.
     */
    Map<String, WMSLayer> layers = new HashMap<>();
    List<WMSLayer> root_layers = new ArrayList<>();

    public void parse(InputStream is) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing is off, so attribute names keep their prefixes. This is what lets
        // parseOnlineResource look up "xlink:href" literally.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(is, null);
        // Moves to the first start tag so that parseDocument begins on the root element.
        parser.nextTag();
        parseDocument(parser);
    }

    void parseDocument(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            // Starts by looking for the entry tag
            if (tagName.equals("WMS_Capabilities") || tagName.equals("WMT_MS_Capabilities")) {
                // Both the WMS_Capabilities and WMT_MS_Capabilities root names are accepted, and
                // the version attribute is read from either.
                version = parser.getAttributeValue(null, "version");
                parseCapabilities(parser);
            } else {
                skip(parser);
            }
        }


    }

    void parseCapabilities(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Each of these parse methods is entered on its element's start tag. Every child it
        // handles consumes its own end tag, so the first END_TAG this loop sees belongs to its own
        // element.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("Capability")) {
                parseCapability(parser);
            } else {
                skip(parser);
            }
        }
    }

    void parseCapability(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("Request")) {
                parseRequest(parser);
            } else if (tagName.equals("Layer")) {
                // parseLayer never sets parent on the layer it returns, so every Layer directly
                // under Capability becomes a root. Nested layers get their parents inside
                // parseLayer.
                WMSLayer layer = parseLayer(parser);
                if (layer.parent == null)
                    root_layers.add(layer);
            } else {
                skip(parser);
            }
        }
    }

    void parseRequest(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("GetMap")) {
                parseGetMap(parser);
            } else {
                skip(parser);
            }
        }
    }

    static String normalizeFormat(String format) {
        // Drops any parameters after a semicolon, so "image/png; mode=8bit" becomes "image/png"
        // and the exact match in supportedFormat can succeed.
        int idx = format.indexOf(';');
        if ( idx == -1 )
            return format.trim();
        else
            return StringUtils.left(format, idx).trim();
    }

    /**
     * Only these formats are recorded. A server that lists none of them leaves formats empty.
     */
    static boolean supportedFormat(String format) {
        return (format.equals("image/png") || format.equals("image/gif") || format.equals("image/jpeg"));
    }

    void parseGetMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("Format")) {
                String format = normalizeFormat(readText(parser));
                if ( supportedFormat(format) )
                    formats.add(format);
            } else if (tagName.equals("DCPType")) {
                parseDCPType(parser);
            } else {
                skip(parser);
            }
        }
    }

    void parseDCPType(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("HTTP")) {
                parseHTTP(parser);
            } else {
                skip(parser);
            }
        }
    }

    void parseHTTP(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("Get")) {
                parseGet(parser);
            } else {
                skip(parser);
            }
        }
    }

    void parseGet(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("OnlineResource")) {
                parseOnlineResource(parser);
            } else {
                skip(parser);
            }
        }
    }

    void parseOnlineResource(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Read before the loop because the URL is an attribute of the start tag; the element's
        // children are skipped. Each OnlineResource under Get overwrites url, so the last one
        // wins.
        url = parser.getAttributeValue(null, "xlink:href");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            skip(parser);
        }
    }

    /**
     * Accepts spherical Web Mercator codes only. The caller passes the upper-cased string.
     */
    static boolean supportedCRS(String crs) {
        return (crs.equals("EPSG:900913") || crs.equals("EPSG:3785") || crs.equals("EPSG:3857") );
    }

    WMSLayer parseLayer(XmlPullParser parser) throws XmlPullParserException, IOException {

        WMSLayer layer = new WMSLayer();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();

            if (tagName.equals("Name")) {
                layer.name = readText(parser);
            } else if (tagName.equals("Title")) {
                layer.title = readText(parser);
            } else if (tagName.equals("CRS") || tagName.equals("SRS")) {
                // The upper-cased form is tested, but the original spelling is stored, so
                // "epsg:3857" is kept as written.
                String crs = readText(parser);
                if ( !crs.isEmpty())
                    if ( supportedCRS(crs.toUpperCase()))
                        layer.crs.add(crs);
            } else if (tagName.equals("Style")) {
                // A Style with no Name child gives null, and that null is still added to the set.
                String style = parseStyle(parser);
                layer.styles.add(style);
            } else if (tagName.equals("Layer")) {
                // Recursion handles nesting to any depth. Each child also enters itself into
                // layers through its own call.
                WMSLayer child_layer = parseLayer(parser);
                if ( child_layer != null ) {
                    child_layer.parent = layer;
                    layer.children.add(child_layer);
                }
            } else {
                skip(parser);
            }

        }

        // Unnamed layers stay in the tree but can't be looked up by name.
        if (layer.name != null)
            layers.put(layer.name, layer);

        return layer;

    }

    String parseStyle(XmlPullParser parser) throws XmlPullParserException, IOException {

        String name = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();

            if (tagName.equals("Name")) {
                name = readText(parser);
            } else {
                skip(parser);
            }

        }

        return name;

    }

    /**
     * Consumes an element and all its descendants. depth counts open tags, so for <a><b/></a> it
     * goes 1, 2, 1, 0 and returns with the parser on </a>. It must be called on a START_TAG.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }


    /**
     * Returns the element's text and leaves the parser on its end tag. An empty element gives "",
     * and next() has already moved the parser onto the end tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


}
