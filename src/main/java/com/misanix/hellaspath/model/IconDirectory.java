package com.misanix.hellaspath.model;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.misanix.hellaspath.Application;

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

public class IconDirectory {
    static IconDirectory instance;

    private ArrayList<String> icons = new ArrayList<>() ;
    private HashMap<String, Icon> markers = new HashMap<>();

    /**
     * Markers load once with the first caller's context; an exception is only printed and leaves
     * whatever entries were read before it.
     */
    public static IconDirectory getInstance(Context context) {
        if ( instance == null ) {
            instance = new IconDirectory();
            try {
                instance.loadMarkers(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    private void loadMarkers(Context context) throws XmlPullParserException, IOException {

        XmlPullParserFactory parserFactory;
        parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();

        InputStream buffer = context.getAssets().open("markers.xml") ;

        parser.setInput(new InputStreamReader(buffer));

        // The continue statements below still run eventType = parser.next(), so a skipped marker
        // does not stall the loop.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {


            switch (eventType) {

                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("marker")) {

                        String id = parser.getAttributeValue(null, "id");
                        // A marker needs both id and path; without either it is skipped and
                        // nothing is added to either collection.
                        if (id == null) continue;

                        String attr = parser.getAttributeValue(null, "anchorX");
                        // Anchors default to 0.5 when absent; a value that is not a number throws
                        // and stops loading the remaining markers.
                        float anchorX = 0.5f;
                        if (attr != null)
                            anchorX = Float.valueOf(attr);
                        attr = parser.getAttributeValue(null, "anchorY");
                        float anchorY = 0.5f;
                        if (attr != null)
                            anchorY = Float.valueOf(attr);

                        String path = parser.getAttributeValue(null, "path");
                        if (path == null)
                            continue;

                        Icon marker = new Icon(path, anchorX, anchorY);
                        // A repeated id replaces the earlier Icon in the map but appears twice in
                        // the id list.
                        markers.put(id, marker);
                        icons.add(id);
                    }

                    break;
            }
        }
    }

    public Uri getIconUri(Context context, String id) {
        Icon marker = markers.get(id);
        if ( marker == null ) return null;

        String path = marker.path;
        if ( path == null ) return null;

        if ( path.startsWith("assets://") ) {
            String rel = path.substring(9);
            return Uri.parse("file:///android_asset/" + rel);
        } else if ( path.startsWith("files://") ) {
            String rel = path.substring(8);
            return Uri.fromFile(new File(Application.getDataFolder(context), rel));
        }

        return null;
    }

    public Icon loadIcon(Context context, String id) {
        Icon marker = markers.get(id);
        if ( marker == null ) return null;

        // A rendered drawable is cached on the Icon, so only the first successful call parses the
        // SVG.
        if ( marker.drawable != null ) return marker;

        String path = marker.path;
        if ( path == null ) return null;

        try {
            SVG svg = null ;

            if ( path.startsWith("assets://")) {
                String rel = path.substring(9);
                svg = SVG.getFromAsset(context.getAssets(), rel);
            } else if ( path.startsWith("files://") ) {
                String rel = path.substring(8);
                File file = new File(Application.getDataFolder(context), rel);
                svg = SVG.getFromInputStream(new FileInputStream(file));
            }

            if ( svg == null ) return null;

            // An SVG without a viewBox gets one from its declared size plus relative width and
            // height, so its content is scaled to the drawing area instead of keeping a fixed
            // size.
            if ( svg.getDocumentViewBox() == null ) {
                svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
                svg.setDocumentWidth("100%");
                svg.setDocumentHeight("100%");
            }

            // The render DPI sets how physical units in the SVG convert to pixels on this screen.
            svg.setRenderDPI(context.getResources().getDisplayMetrics().xdpi);

            // Stored on the shared Icon, so every loadIcon caller for this id gets the same
            // drawable.
            marker.drawable = new PictureDrawable(svg.renderToPicture());

            return marker;
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After a parse or I/O error the drawable stays null, so the next call tries again.
        return null;
    }

    public ArrayList<String> getIconList() {
        // The internal list itself is returned, so changes by a caller alter the directory.
        return icons;
    }
}
