package com.misanix.hellaspath.storage;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.model.Icon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Manages the marker icons used to represent POIs or Waypoints. The icon information is defined in the assets/markers.xml file and helps to associate a displayable drawable with an identifier.
 */

public class IconDirectory {

    static IconDirectory instance;

    /**
     * If loading throws, the error is printed and the instance is kept anyway, with whatever
     * markers were read before the failure, and it is not reloaded.
     */
    static public IconDirectory getInstance(Context ctx) {
        if ( instance == null ) {
            instance = new IconDirectory();
            try {
                instance.loadMarkers(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    private ArrayList<String> icons = new ArrayList<>();
    private HashMap<String, Icon> markers = new HashMap<>();


    /**
     * Each marker element with both an id and a path adds one entry. Anchors default to 0.5, the
     * centre, when the attribute is absent. A repeated id replaces the map entry but is appended
     * to the list again.
     */
    private void loadMarkers(Context ctx) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        InputStream ims = ctx.getAssets().open("markers.xml");

        xpp.setInput(new InputStreamReader(ims));

        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (xpp.getName().equals("marker")) {
                    String id = xpp.getAttributeValue(null, "id");
                    if ( id == null ) {
                        // skip markers without an id, advancing the parser
                        eventType = xpp.next();
                        continue;
                    }
                    String anchorX = xpp.getAttributeValue(null, "anchorX");
                    float ax = 0.5f;
                    // Non-numeric anchor text throws NumberFormatException, which ends the load at
                    // this marker.
                    if ( anchorX != null ) ax = Float.valueOf(anchorX);
                    String anchorY = xpp.getAttributeValue(null, "anchorY");
                    float ay = 0.5f;
                    if ( anchorY != null ) ay = Float.valueOf(anchorY);
                    String path = xpp.getAttributeValue(null, "path");
                    if ( path != null) {
                        Icon icon = new Icon(path, ax, ay);
                        markers.put(id, icon);
                        icons.add(id);
                    }
                }
            }
            eventType = xpp.next();
        }
    }

    public ArrayList<String> getIconList() {
        return icons;
    }

    public Uri getIconUri(Context ctx, String id ) {
        Icon icon = markers.get(id);

        if (icon == null) return null;

        String path = icon.path;
        if (path == null) return null;

        if (  path.startsWith("assets://") ) {
            return Uri.parse("file:///android_asset/" + path.substring(9));
        }
        else if ( path.startsWith("files://")) {
            return Uri.fromFile(new File(Application.getDataFolder(ctx), path.substring(8)));
        }
        return null;
    }


    public Icon loadIcon(Context ctx, String id) {
        Icon icon = markers.get(id);
        if (icon == null) return null;

        // An already rendered drawable is reused without touching the SVG again.
        if ( icon.drawable != null ) return  icon;

        String path = icon.path;
        if (path == null) return null;


        try {

            SVG svg = null;

            if (  path.startsWith("assets://") ) {
                svg = SVG.getFromAsset(ctx.getAssets(), path.substring(9)); // retrieve svg from assets folder
            }
            else if ( path.startsWith("files://")) {
                File svgFile = new File(Application.getDataFolder(ctx), path.substring(8));
                svg = SVG.getFromInputStream(new FileInputStream(svgFile));

            }

            if ( svg == null ) return null;

            // An SVG without a viewBox gets one from its declared width and height and is set to
            // 100% size, so the picture scales to that box.
            if (svg.getDocumentViewBox() == null) {
                svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
                svg.setDocumentWidth("100%");
                svg.setDocumentHeight("100%");
            }

            // The screen's horizontal DPI lets physical units in the SVG map to device pixels.
            svg.setRenderDPI(ctx.getResources().getDisplayMetrics().xdpi);
            icon.drawable = new PictureDrawable(svg.renderToPicture());

            return  icon;
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }



}
