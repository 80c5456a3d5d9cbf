package com.misanix.hellaspath.storage.kml;

import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a KML file, or the KML inside a KMZ, into the KmlFeature model with a pull parser. The
 * result is the first Document, Folder, Placemark or GroundOverlay of the file, or null when the
 * file holds none. Malformed XML, coordinates that are not numbers and a KMZ that is not a zip
 * throw; the callers report null and exceptions alike as an error.
 */
public class KmlParser {

    /**
     * KML writes booleans as 0/1 or false/true: "1" and "true" are true, anything else is false.
     */
    public static boolean parseBoolean(String value) {
        value = value.trim();
        return value.equals("1") || value.equals("true");
    }

    /**
     * kmzContainer is the KMZ the stream was read from, or null for a plain KML file. Icon and
     * overlay hrefs are kept as text, so the archive itself is not read here.
     */
    public KmlFeature parseKMLStream(InputStream stream, ZipFile kmzContainer) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns the tag as written, so the default KML namespace
        // needs no handling.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(stream, null);

        KmlFeature root = null;
        // The whole document is read even after the root feature, so malformed XML anywhere in the
        // file throws.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && root == null)
                root = readFeature(parser);
        }
        return root;
    }

    /**
     * Reads doc.kml of the archive, or else its first .kml entry. Returns null when the archive
     * holds no KML; a file that is not a zip throws.
     */
    public KmlFeature parseKMZFile(File file) throws IOException, XmlPullParserException {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("doc.kml");
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entry == null && entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (e.getName().endsWith(".kml") || e.getName().endsWith(".KML"))
                    entry = e;
            }
            if (entry == null) return null;

            try (InputStream is = zip.getInputStream(entry)) {
                return parseKMLStream(is, zip);
            }
        }
    }

    /**
     * Returns null, without moving the parser, when the start tag is no feature (kml, or an element
     * such as NetworkLinkControl), so the caller reads on into it.
     */
    private KmlFeature readFeature(XmlPullParser parser) throws XmlPullParserException, IOException {
        switch (parser.getName()) {
            case "Document":
                return readContainer(parser, new KmlDocument(), null);
            case "Folder":
                return readContainer(parser, new KmlFolder(), null);
            case "Placemark":
                return readPlacemark(parser, null);
            case "GroundOverlay":
                return readGroundOverlay(parser, null);
        }
        return null;
    }

    /**
     * Fills a Document or Folder. Styles and style maps are kept in the container that declares
     * them, under their id without '#'; a style map keeps the style of its "normal" pair.
     */
    private KmlContainer readContainer(XmlPullParser parser, KmlContainer container, KmlContainer parent) throws XmlPullParserException, IOException {
        container.parent = parent;
        container.id = parser.getAttributeValue(null, "id");
        container.placemarks = new ArrayList<>();
        container.groundOverlays = new ArrayList<>();
        container.children = new ArrayList<>();
        container.styles = new HashMap<>();
        container.styleMap = new HashMap<>();
        HashMap<String, String> props = new HashMap<>();

        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            switch (parser.getName()) {
                case "Document":
                    container.children.add(readContainer(parser, new KmlDocument(), container));
                    break;
                case "Folder":
                    container.children.add(readContainer(parser, new KmlFolder(), container));
                    break;
                case "Placemark":
                    container.placemarks.add(readPlacemark(parser, container));
                    break;
                case "GroundOverlay":
                    container.groundOverlays.add(readGroundOverlay(parser, container));
                    break;
                case "Style":
                    KmlStyle style = readStyle(parser);
                    // A style without an id can't be referred to.
                    if (style.id != null) container.styles.put(style.id, style);
                    break;
                case "StyleMap":
                    readStyleMap(parser, container.styleMap);
                    break;
                default:
                    readProperty(parser, props);
            }
        }

        container.setProperties(props);
        container.visibility = isVisible(props);
        return container;
    }

    private KmlPlacemark readPlacemark(XmlPullParser parser, KmlContainer parent) throws XmlPullParserException, IOException {
        String id = parser.getAttributeValue(null, "id");
        KmlGeometry geometry = null;
        String styleUrl = null;
        KmlStyle inlineStyle = null;
        HashMap<String, String> props = new HashMap<>();

        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            switch (parser.getName()) {
                case "Point":
                case "LineString":
                case "Polygon":
                case "MultiGeometry":
                    geometry = readGeometry(parser);
                    break;
                case "styleUrl":
                    styleUrl = readStyleUrl(parser);
                    break;
                case "Style":
                    inlineStyle = readStyle(parser);
                    break;
                default:
                    readProperty(parser, props);
            }
        }

        KmlPlacemark placemark = new KmlPlacemark(geometry, styleUrl, inlineStyle, props);
        placemark.parent = parent;
        placemark.id = id;
        placemark.visibility = isVisible(props);
        return placemark;
    }

    private KmlGroundOverlay readGroundOverlay(XmlPullParser parser, KmlContainer parent) throws XmlPullParserException, IOException {
        String id = parser.getAttributeValue(null, "id");
        String href = null;
        LatLonBounds bounds = null;
        float drawOrder = 0f, rotation = 0f;
        HashMap<String, String> props = new HashMap<>();

        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            switch (parser.getName()) {
                case "Icon":
                    href = readHref(parser);
                    break;
                case "drawOrder":
                    drawOrder = (float) readDouble(parser);
                    break;
                case "LatLonBox":
                    bounds = new LatLonBounds();
                    int boxDepth = parser.getDepth();
                    while (nextChild(parser, boxDepth)) {
                        switch (parser.getName()) {
                            case "north": bounds.n = readDouble(parser); break;
                            case "east": bounds.e = readDouble(parser); break;
                            case "south": bounds.s = readDouble(parser); break;
                            case "west": bounds.w = readDouble(parser); break;
                            case "rotation": rotation = (float) readDouble(parser); break;
                            default: skip(parser);
                        }
                    }
                    break;
                default:
                    readProperty(parser, props);
            }
        }

        KmlGroundOverlay overlay = KmlGroundOverlay.createFromXmlData(href, bounds, drawOrder, isVisible(props), props, rotation);
        overlay.parent = parent;
        overlay.id = id;
        return overlay;
    }

    /**
     * Point, LineString, Polygon or MultiGeometry; any other element is skipped and gives null. A
     * Point without coordinates throws.
     */
    private KmlGeometry readGeometry(XmlPullParser parser) throws XmlPullParserException, IOException {
        switch (parser.getName()) {
            case "Point":
                return new KmlPoint(readCoordinates(parser).get(0));
            case "LineString":
                return new KmlLineString(readCoordinates(parser));
            case "Polygon":
                return readPolygon(parser);
            case "MultiGeometry":
                ArrayList<KmlGeometry> geometries = new ArrayList<>();
                int depth = parser.getDepth();
                while (nextChild(parser, depth)) {
                    KmlGeometry geometry = readGeometry(parser);
                    if (geometry != null) geometries.add(geometry);
                }
                return new KmlMultiGeometry(geometries);
        }
        skip(parser);
        return null;
    }

    /**
     * The LinearRing of outerBoundaryIs is the outer ring, each one of innerBoundaryIs a hole. A
     * polygon without an outer ring throws (KmlPolygon rejects it).
     */
    private KmlPolygon readPolygon(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<GeoPoint> outer = null;
        ArrayList<ArrayList<GeoPoint>> inner = new ArrayList<>();

        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String boundary = parser.getName();
            if (boundary.equals("outerBoundaryIs") || boundary.equals("innerBoundaryIs")) {
                int boundaryDepth = parser.getDepth();
                while (nextChild(parser, boundaryDepth)) {
                    if (parser.getName().equals("LinearRing")) {
                        ArrayList<GeoPoint> ring = readCoordinates(parser);
                        if (boundary.equals("outerBoundaryIs")) outer = ring;
                        else inner.add(ring);
                    } else
                        skip(parser);
                }
            } else
                skip(parser);
        }
        return new KmlPolygon(outer, inner);
    }

    /**
     * The points of the coordinates child of a Point, LineString or LinearRing; an empty list when
     * it has none.
     */
    private ArrayList<GeoPoint> readCoordinates(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<GeoPoint> coordinates = new ArrayList<>();
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if (parser.getName().equals("coordinates"))
                coordinates = parseCoordinates(parser.nextText());
            else
                skip(parser);
        }
        return coordinates;
    }

    /**
     * Tuples "lon,lat[,alt]" separated by white space. For example, "23.7,37.9,120 23.8,38.0"
     * gives two points, the second without elevation.
     */
    static ArrayList<GeoPoint> parseCoordinates(String text) {
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            // Blank text splits into one empty string.
            if (tuple.isEmpty()) continue;
            String[] values = tuple.split(",");
            Double ele = values.length > 2 ? Double.valueOf(values[2]) : null;
            points.add(new GeoPoint(Double.parseDouble(values[1]), Double.parseDouble(values[0]), ele));
        }
        return points;
    }

    private KmlStyle readStyle(XmlPullParser parser) throws XmlPullParserException, IOException {
        KmlStyle style = new KmlStyle();
        style.id = parser.getAttributeValue(null, "id");

        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            switch (parser.getName()) {
                case "IconStyle":
                    readColorStyle(parser, style.iconStyle);
                    break;
                case "LineStyle":
                    readColorStyle(parser, style.lineStyle);
                    break;
                case "PolyStyle":
                    readColorStyle(parser, style.polyStyle);
                    break;
                case "LabelStyle":
                    readColorStyle(parser, style.labelStyle);
                    break;
                default:
                    skip(parser);
            }
        }
        return style;
    }

    /**
     * Reads the children of an IconStyle, LineStyle, PolyStyle or LabelStyle element into the
     * matching sub-style; children the sub-style has no field for are skipped.
     */
    private void readColorStyle(XmlPullParser parser, ColorStyle colorStyle) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String name = parser.getName();
            if (name.equals("color"))
                colorStyle.color = ColorStyle.parseKMLColor(parser.nextText());
            else if (name.equals("colorMode"))
                colorStyle.colorMode = ColorStyle.parseKMLColorMode(parser.nextText().trim());
            else if (name.equals("width") && colorStyle instanceof LineStyle)
                ((LineStyle) colorStyle).width = (float) readDouble(parser);
            else if (name.equals("fill") && colorStyle instanceof PolyStyle)
                ((PolyStyle) colorStyle).drawFill = parseBoolean(parser.nextText());
            else if (name.equals("outline") && colorStyle instanceof PolyStyle)
                ((PolyStyle) colorStyle).drawOutline = parseBoolean(parser.nextText());
            else if (name.equals("scale") && colorStyle instanceof LabelStyle)
                ((LabelStyle) colorStyle).scale = (float) readDouble(parser);
            else if (name.equals("scale") && colorStyle instanceof IconStyle)
                ((IconStyle) colorStyle).scale = (float) readDouble(parser);
            else if (name.equals("heading") && colorStyle instanceof IconStyle)
                ((IconStyle) colorStyle).heading = (float) readDouble(parser);
            else if (name.equals("Icon") && colorStyle instanceof IconStyle)
                ((IconStyle) colorStyle).href = readHref(parser);
            else if (name.equals("hotSpot") && colorStyle instanceof IconStyle) {
                ((IconStyle) colorStyle).hotSpot = new HotSpot(
                        Float.parseFloat(parser.getAttributeValue(null, "x")),
                        Float.parseFloat(parser.getAttributeValue(null, "y")),
                        parser.getAttributeValue(null, "xunits"),
                        parser.getAttributeValue(null, "yunits"));
                skip(parser);
            } else
                skip(parser);
        }
    }

    /**
     * Maps the StyleMap's id to the style id of its "normal" pair; the highlight pair is not used.
     */
    private void readStyleMap(XmlPullParser parser, HashMap<String, String> styleMap) throws XmlPullParserException, IOException {
        String id = parser.getAttributeValue(null, "id");

        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if (parser.getName().equals("Pair")) {
                String key = null, styleUrl = null;
                int pairDepth = parser.getDepth();
                while (nextChild(parser, pairDepth)) {
                    if (parser.getName().equals("key"))
                        key = parser.nextText().trim();
                    else if (parser.getName().equals("styleUrl"))
                        styleUrl = readStyleUrl(parser);
                    else
                        skip(parser);
                }
                if ("normal".equals(key)) styleMap.put(id, styleUrl);
            } else
                skip(parser);
        }
    }

    /**
     * A local reference "#id" gives "id"; any other URL is kept as written.
     */
    private static String readStyleUrl(XmlPullParser parser) throws XmlPullParserException, IOException {
        String url = parser.nextText().trim();
        return url.startsWith("#") ? url.substring(1) : url;
    }

    /**
     * The href child of an Icon element, or null.
     */
    private static String readHref(XmlPullParser parser) throws XmlPullParserException, IOException {
        String href = null;
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if (parser.getName().equals("href"))
                href = parser.nextText().trim();
            else
                skip(parser);
        }
        return href;
    }

    /**
     * name, description, open and visibility of a feature go into props (setProperties reads the
     * first three); any other element is skipped.
     */
    private static void readProperty(XmlPullParser parser, HashMap<String, String> props) throws XmlPullParserException, IOException {
        String name = parser.getName();
        if (name.equals("name") || name.equals("description") || name.equals("open") || name.equals("visibility"))
            props.put(name, parser.nextText());
        else
            skip(parser);
    }

    /**
     * Features are visible unless a visibility element says otherwise.
     */
    private static boolean isVisible(HashMap<String, String> props) {
        String visibility = props.get("visibility");
        return visibility == null || parseBoolean(visibility);
    }

    private static double readDouble(XmlPullParser parser) throws XmlPullParserException, IOException {
        return Double.parseDouble(parser.nextText().trim());
    }

    /**
     * Moves to the next child start tag of the element whose start tag is at depth. Returns false
     * on that element's end tag. Text between the children is passed over.
     */
    private static boolean nextChild(XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) return true;
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) return false;
            if (event == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("Unexpected end of document", parser, null);
        }
    }

    /**
     * Passes over the element at the current start tag with all it holds.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (nextChild(parser, depth))
            skip(parser);
    }
}
