/*
 * Parses one in-memory KML document and walks the model KmlParser builds: a document with a style
 * and a style map, one folder linked back to it, and three placemarks holding a point, a line and
 * a polygon whose coordinates together set the document's bounding box. The second test feeds a
 * truncated copy, expected to throw XmlPullParserException, and well-formed XML with no KML in it,
 * expected to give null. Both call parseKMLStream with null as its second argument.
 */
package com.misanix.hellaspath.storage.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.BoundingBox;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

/**
 * KmlParser as catalog/ImportTracksModel and ImportPOIsModel call it: a KML file into the
 * storage.kml model, and the failures those callers report as an error (an exception or null).
 */
@RunWith(RobolectricTestRunner.class)
public class KmlParserTest {

    /**
     * The sample covers each case checked below: line and fill settings in one style, a style map
     * whose highlight pair names an id (#blue) that no style defines, a CDATA description,
     * coordinates with and without altitude spread over several lines, and a closed polygon ring.
     */
    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Trails</name>\n"
            + "<Style id=\"red\"><LineStyle><color>ff0000ff</color><width>4</width></LineStyle>"
            + "<PolyStyle><fill>0</fill></PolyStyle></Style>\n"
            + "<StyleMap id=\"redMap\"><Pair><key>normal</key><styleUrl>#red</styleUrl></Pair>"
            + "<Pair><key>highlight</key><styleUrl>#blue</styleUrl></Pair></StyleMap>\n"
            + "<Folder><name>Day 1</name>\n"
            + "<Placemark><name>Spring</name><description><![CDATA[<b>water</b>]]></description>"
            + "<Point><coordinates>22.95,40.63,120</coordinates></Point></Placemark>\n"
            + "<Placemark><name>Path</name><styleUrl>#redMap</styleUrl><LineString><tessellate>1</tessellate>"
            + "<coordinates>\n 22.95,40.63 22.96,40.64\n 22.97,40.62 \n</coordinates></LineString></Placemark>\n"
            + "<Placemark><name>Lake</name><styleUrl>#red</styleUrl><Polygon><outerBoundaryIs><LinearRing>"
            + "<coordinates>22.9,40.6 23.0,40.6 23.0,40.7 22.9,40.6</coordinates></LinearRing></outerBoundaryIs>"
            + "</Polygon></Placemark>\n"
            + "</Folder></Document></kml>\n";

    private static InputStream stream(String text) {
        // UTF-8 bytes, matching the encoding the XML declaration names.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void folderPlacemarksAndStylesParseIntoTheModel() throws Exception {
        KmlFeature root = new KmlParser().parseKMLStream(stream(KML), null);

        KmlDocument doc = (KmlDocument) root;
        assertEquals("Trails", doc.name);
        // KML colours are aabbggrr, so ff0000ff is alpha ff, blue 00, green 00, red ff: opaque
        // red, which must equal Color.RED.
        assertEquals(Color.RED, doc.styles.get("red").lineStyle.color);
        assertEquals(4f, doc.styles.get("red").lineStyle.width, 0f);
        // <fill>0</fill> must turn drawFill off.
        assertFalse(doc.styles.get("red").polyStyle.drawFill);
        // The map is expected to keep only its normal pair's target, without the leading '#'.
        assertEquals("red", doc.styleMap.get("redMap"));

        assertEquals(1, doc.children.size());
        KmlFolder folder = (KmlFolder) doc.children.get(0);
        assertEquals("Day 1", folder.name);
        // A feature keeps a link to the container it was read in.
        assertSame(doc, folder.parent);
        assertEquals(3, folder.placemarks.size());

        KmlPlacemark spring = folder.placemarks.get(0);
        assertEquals("Spring", spring.name);
        // The CDATA content comes back as raw markup, not parsed into elements.
        assertEquals("<b>water</b>", spring.description);
        // GeoPoint here is storage.kml's own class, since no other GeoPoint is imported; KML
        // writes longitude first, so 22.95,40.63,120 gives lat 40.63, lon 22.95, ele 120.
        GeoPoint coord = ((KmlPoint) spring.geometry).coord;
        assertEquals(40.63, coord.lat, 1e-9);
        assertEquals(22.95, coord.lon, 1e-9);
        assertEquals(120.0, coord.ele, 1e-9);

        KmlPlacemark path = folder.placemarks.get(1);
        assertEquals("redMap", path.styleUri);
        KmlLineString line = (KmlLineString) path.geometry;
        // Spaces and line breaks, leading and trailing ones included, both separate tuples, giving
        // three coordinates.
        assertEquals(3, line.coordinates.size());
        // A tuple without altitude leaves ele null rather than 0.
        assertNull(line.coordinates.get(2).ele);

        KmlPlacemark lake = folder.placemarks.get(2);
        assertTrue(lake.geometry instanceof KmlPolygon);
        // A direct style reference is kept as the id without its '#'.
        assertEquals("red", lake.styleUri);

        // The polygon sets all four edges (north 40.7, south 40.6, west 22.9, east 23.0); the
        // point and the line fall inside it.
        BoundingBox box = doc.getBoundingBox();
        assertEquals(40.7, box.getLatNorth(), 1e-6);
        assertEquals(40.6, box.getLatSouth(), 1e-6);
        assertEquals(22.9, box.getLonWest(), 1e-6);
        assertEquals(23.0, box.getLonEast(), 1e-6);
    }

    @Test
    public void malformedFileFails() throws Exception {
        KmlParser parser = new KmlParser();
        // a file cut off inside its placemark
        assertThrows(XmlPullParserException.class, () -> parser.parseKMLStream(
                stream(KML.substring(0, KML.indexOf("</Point>"))), null));
        // well-formed XML that holds no KML feature
        assertNull(parser.parseKMLStream(stream("<gpx><wpt lat=\"40\" lon=\"22\"/></gpx>"), null));
    }
}
