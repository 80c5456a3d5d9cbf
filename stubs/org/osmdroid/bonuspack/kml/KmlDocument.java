/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.kml.KmlDocument (osmbonuspack is not served).
 * Written from the app's callers (map/overlays/KmlOverlay, catalog/OverlaysModel): it parses KML
 * and KMZ (Document, Folder, Placemark with Point, LineString, Polygon and MultiGeometry, name,
 * description, Style and StyleMap) with a pull parser, and reports taps on the overlays that
 * mKmlRoot.buildOverlay makes.
 */
package org.osmdroid.bonuspack.kml;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.osmdroid.util.GeoPoint;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KmlDocument {

    public interface FeatureClickListener {
        void onFeatureClick(KmlFeature feature);
    }

    /**
     * The document's top feature: the Document or Folder directly under kml, or else a folder
     * holding the features found there.
     */
    public KmlFolder mKmlRoot = new KmlFolder();

    /** Styles and StyleMaps of the whole document by id; a StyleMap names its "normal" style. */
    private final HashMap<String, Style> mStyles = new HashMap<>();
    private final HashMap<String, String> mStyleMaps = new HashMap<>();

    private FeatureClickListener mFeatureClickListener;

    public void setFeatureClickListener(FeatureClickListener listener) {
        mFeatureClickListener = listener;
    }

    /**
     * Hands a tapped feature to the listener. Returns false, leaving the tap to the map, when there
     * is no listener.
     */
    boolean onFeatureClick(KmlFeature feature) {
        if (mFeatureClickListener == null) return false;
        mFeatureClickListener.onFeatureClick(feature);
        return true;
    }

    /**
     * The style with this id, or the one a StyleMap with this id names; null for none.
     */
    Style getStyle(String id) {
        if (id == null) return null;
        String mapped = mStyleMaps.get(id);
        return mStyles.get(mapped != null ? mapped : id);
    }

    /**
     * Reads a KML document. kmzContainer is the KMZ the stream comes from (icons are read from it),
     * or null. Returns false when the stream is not well-formed XML with a kml root element, or
     * holds values that don't parse.
     */
    public boolean parseKMLStream(InputStream stream, ZipFile kmzContainer) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            if (parser.nextTag() != XmlPullParser.START_TAG || !parser.getName().equals("kml"))
                return false;

            KmlFolder root = new KmlFolder();
            readFolder(parser, root, kmzContainer);
            if (root.mItems.size() == 1 && root.mItems.get(0) instanceof KmlFolder)
                root = (KmlFolder) root.mItems.get(0);
            mKmlRoot = root;
            return true;
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.e("KmlDocument", "Cannot parse KML", e);
            return false;
        }
    }

    /**
     * Reads doc.kml of the KMZ, or else its first .kml entry. Returns false when the file is not a
     * zip, holds no KML or the KML doesn't parse.
     */
    public boolean parseKMZFile(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("doc.kml");
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entry == null && entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (e.getName().endsWith(".kml") || e.getName().endsWith(".KML"))
                    entry = e;
            }
            if (entry == null) return false;

            try (InputStream is = zip.getInputStream(entry)) {
                return parseKMLStream(is, zip);
            }
        } catch (IOException e) {
            Log.e("KmlDocument", "Cannot read KMZ", e);
            return false;
        }
    }

    /**
     * Reads the children of kml, Document or Folder into folder. Placemarks without a geometry are
     * left out, having nothing to show.
     */
    private void readFolder(XmlPullParser parser, KmlFolder folder, ZipFile kmzContainer) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            switch (parser.getName()) {
                case "name":
                    folder.mName = parser.nextText();
                    break;
                case "description":
                    folder.mDescription = parser.nextText();
                    break;
                case "Document":
                case "Folder":
                    KmlFolder child = new KmlFolder();
                    readFolder(parser, child, kmzContainer);
                    folder.mItems.add(child);
                    break;
                case "Placemark":
                    KmlPlacemark placemark = readPlacemark(parser, kmzContainer);
                    if (placemark.mGeometry != null) folder.mItems.add(placemark);
                    break;
                case "Style":
                    String id = parser.getAttributeValue(null, "id");
                    Style style = readStyle(parser, kmzContainer);
                    if (id != null) mStyles.put(id, style);
                    break;
                case "StyleMap":
                    readStyleMap(parser);
                    break;
                default:
                    skip(parser);
            }
        }
    }

    private KmlPlacemark readPlacemark(XmlPullParser parser, ZipFile kmzContainer) throws XmlPullParserException, IOException {
        KmlPlacemark placemark = new KmlPlacemark();
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            switch (parser.getName()) {
                case "name":
                    placemark.mName = parser.nextText();
                    break;
                case "description":
                    placemark.mDescription = parser.nextText();
                    break;
                case "styleUrl":
                    placemark.mStyle = readStyleUrl(parser);
                    break;
                case "Style":
                    placemark.mInlineStyle = readStyle(parser, kmzContainer);
                    break;
                case "Point":
                case "LineString":
                case "Polygon":
                case "MultiGeometry":
                    placemark.mGeometry = readGeometry(parser);
                    break;
                default:
                    skip(parser);
            }
        }
        return placemark;
    }

    /**
     * Returns null for a Point without coordinates and for elements that are no geometry.
     */
    private KmlGeometry readGeometry(XmlPullParser parser) throws XmlPullParserException, IOException {
        switch (parser.getName()) {
            case "Point":
                KmlPoint point = new KmlPoint();
                point.mCoordinates = readCoordinates(parser);
                return point.mCoordinates.isEmpty() ? null : point;
            case "LineString":
                KmlLineString line = new KmlLineString();
                line.mCoordinates = readCoordinates(parser);
                return line;
            case "Polygon":
                KmlPolygon polygon = new KmlPolygon();
                int depth = parser.getDepth();
                while (nextChild(parser, depth)) {
                    String boundary = parser.getName();
                    if (boundary.equals("outerBoundaryIs") || boundary.equals("innerBoundaryIs")) {
                        int boundaryDepth = parser.getDepth();
                        while (nextChild(parser, boundaryDepth)) {
                            if (parser.getName().equals("LinearRing")) {
                                ArrayList<GeoPoint> ring = readCoordinates(parser);
                                if (boundary.equals("outerBoundaryIs")) polygon.mCoordinates = ring;
                                else polygon.mHoles.add(ring);
                            } else
                                skip(parser);
                        }
                    } else
                        skip(parser);
                }
                return polygon;
            case "MultiGeometry":
                KmlMultiGeometry multi = new KmlMultiGeometry();
                int multiDepth = parser.getDepth();
                while (nextChild(parser, multiDepth)) {
                    KmlGeometry item = readGeometry(parser);
                    if (item != null) multi.mItems.add(item);
                }
                return multi;
        }
        skip(parser);
        return null;
    }

    /**
     * The points of the coordinates child: "lon,lat[,alt]" tuples separated by white space.
     */
    private static ArrayList<GeoPoint> readCoordinates(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<GeoPoint> points = new ArrayList<>();
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if (!parser.getName().equals("coordinates")) {
                skip(parser);
                continue;
            }
            for (String tuple : parser.nextText().trim().split("\\s+")) {
                if (tuple.isEmpty()) continue;
                String[] values = tuple.split(",");
                double lon = Double.parseDouble(values[0]), lat = Double.parseDouble(values[1]);
                points.add(values.length > 2 ? new GeoPoint(lat, lon, Double.parseDouble(values[2])) : new GeoPoint(lat, lon));
            }
        }
        return points;
    }

    /**
     * Reads the colours of IconStyle, LineStyle and PolyStyle, the line width and the icon; other
     * parts are skipped.
     */
    private Style readStyle(XmlPullParser parser, ZipFile kmzContainer) throws XmlPullParserException, IOException {
        Style style = new Style();
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String kind = parser.getName();
            if (!kind.equals("IconStyle") && !kind.equals("LineStyle") && !kind.equals("PolyStyle")) {
                skip(parser);
                continue;
            }
            int kindDepth = parser.getDepth();
            while (nextChild(parser, kindDepth)) {
                String name = parser.getName();
                if (name.equals("color")) {
                    int color = parseColor(parser.nextText());
                    if (kind.equals("IconStyle")) style.mIconColor = color;
                    else if (kind.equals("LineStyle")) style.mLineColor = color;
                    else style.mFillColor = color;
                } else if (name.equals("width") && kind.equals("LineStyle"))
                    style.mLineWidth = Float.parseFloat(parser.nextText().trim());
                else if (name.equals("Icon") && kind.equals("IconStyle"))
                    readIcon(parser, style, kmzContainer);
                else
                    skip(parser);
            }
        }
        return style;
    }

    /**
     * Loads the icon an Icon element's href names from the KMZ. Icons elsewhere (on the web or
     * beside a plain KML stream) are not loaded, and the default icon is drawn instead.
     */
    private static void readIcon(XmlPullParser parser, Style style, ZipFile kmzContainer) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if (!parser.getName().equals("href")) {
                skip(parser);
                continue;
            }
            String href = parser.nextText().trim();
            ZipEntry entry = kmzContainer != null ? kmzContainer.getEntry(href) : null;
            if (entry != null) {
                try (InputStream is = kmzContainer.getInputStream(entry)) {
                    style.mIcon = BitmapFactory.decodeStream(is);
                }
            }
        }
    }

    /**
     * Keeps the style id of the StyleMap's "normal" pair under the StyleMap's id.
     */
    private void readStyleMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = parser.getAttributeValue(null, "id");
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if (!parser.getName().equals("Pair")) {
                skip(parser);
                continue;
            }
            String key = null, styleUrl = null;
            int pairDepth = parser.getDepth();
            while (nextChild(parser, pairDepth)) {
                if (parser.getName().equals("key")) key = parser.nextText().trim();
                else if (parser.getName().equals("styleUrl")) styleUrl = readStyleUrl(parser);
                else skip(parser);
            }
            if ("normal".equals(key) && id != null) mStyleMaps.put(id, styleUrl);
        }
    }

    /**
     * "#id" gives "id"; other URLs are kept as written (and match no style).
     */
    private static String readStyleUrl(XmlPullParser parser) throws XmlPullParserException, IOException {
        String url = parser.nextText().trim();
        return url.startsWith("#") ? url.substring(1) : url;
    }

    /**
     * KML colours are aabbggrr (or bbggrr, opaque); the result is ARGB. For example "ff0000ff" is
     * opaque red, 0xFFFF0000.
     */
    static int parseColor(String kmlColor) {
        String hex = kmlColor.trim();
        long value = Long.parseLong(hex, 16);
        if (hex.length() <= 6) value |= 0xFF000000L;
        return (int) ((value & 0xFF00FF00L) | ((value & 0xFF) << 16) | ((value >> 16) & 0xFF));
    }

    /**
     * Moves to the next child start tag of the element whose start tag is at depth; false at that
     * element's end tag.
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

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (nextChild(parser, depth))
            skip(parser);
    }
}
