/*
 * Loads the bundled poi-styles.xml asset and turns each <style> element into a Style record. Each
 * record holds a tag key, its alternative values, a zoom window, and optional icon and label
 * settings taken from the <icon> and <label> elements that follow it. Lookups take a "key=value"
 * tag string, split it at the first '=', and scan the styles in file order, so the earliest
 * matching entry wins. getTagsForZoomLevel rebuilds the "key=v1|v2" form for the styles whose
 * minimum zoom has been reached.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Xml;

import com.misanix.hellaspath.model.ColorRef;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.model.MarkerStyle;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Position;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Loads style information for rendering points of interest in the map */

public class POIStyleMap {

    /**
     * One parsed <style>: values holds the alternatives from the "key" attribute after splitting
     * on '|'.
     */
    public static class Style extends MarkerStyle {
        public String key;
        public String values[];
        /**
         * zoomMin and zoomMax are inclusive bounds checked by queryStyle; without a min-zoom
         * attribute, -1 makes the style eligible at every zoom of 0 or more.
         */
        public int zoomMin = -1, zoomMax = 25;
        public boolean showIcon = true ;
    }

    /**
     * Filled in document order by parseStyleMap; lookups return the first hit, so the order in the
     * XML decides priority.
     */
    List<Style> styleMap = new ArrayList<>();

    /**
     * Only zoomMin is compared, so a style with max-zoom 14 still appears at zoom 18. Each entry
     * re-joins the values, e.g. key "amenity" with values [cafe, bar] gives "amenity=cafe|bar".
     */
    public List<String> getTagsForZoomLevel(int zoom) {

        List<String> tags = new ArrayList<>();

        for(Style s: styleMap) {
            if ( s.zoomMin <= zoom )
                tags.add(s.key + "=" + String.join("|", s.values));
        }

        return tags;
    }


    private POIStyleMap(Context context) {
        loadStyleMap(context);
    }

    private static POIStyleMap instance;

    public static POIStyleMap getInstance(Context context) {
        if ( instance != null ) return instance;

        return  new POIStyleMap(context);
    }

    /**
     * Reads the whole asset into memory and decodes it as UTF-8 before parsing. Any I/O or XML
     * error is only printed, leaving styleMap with whatever was added before the failure.
     */
    private void loadStyleMap(Context context ) {

        try {

            InputStream is = context.getAssets().open("poi-styles.xml");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String content = new String(buffer, "UTF-8");

            parseStyleMap(content);

        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    private void parseStyleMap(String content) throws XmlPullParserException, IOException {

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(content));

        // nextTag skips the prolog and whitespace to the first element, which require then insists
        // is <styles>; otherwise an XmlPullParserException propagates to loadStyleMap.
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, null, "styles");

        // Tracks the most recent <style>, so <icon> and <label> elements attach to whichever style
        // came before them; any seen before the first style are ignored.
        Style style = null ;

        // Every event, including the handled start tags, ends with exactly one next() call. The
        // loop therefore visits each element once without tracking nesting.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if ( parser.getEventType() != XmlPullParser.START_TAG ) {
                parser.next();
                continue;
            }

            String name = parser.getName() ;

            if ( name.equals("style") ) {

                style = new Style() ;
                styleMap.add(style) ;

                String key = parser.getAttributeValue(null, "key");
                // Split happens at the first '=' only: "shop=bakery|butcher" yields key "shop" and
                // values [bakery, butcher].
                int sepIndex = key.indexOf('=');

                if ( sepIndex != -1 ) {
                    style.key = key.substring(0, sepIndex);
                    style.values = key.substring(sepIndex+1).split("[|]");
                }

                String zoomMin = parser.getAttributeValue(null, "min-zoom") ;
                if ( zoomMin != null ) {
                    style.zoomMin = Integer.parseInt(zoomMin) ;
                }

                String zoomMax = parser.getAttributeValue(null, "max-zoom") ;
                if ( zoomMax != null ) {
                    style.zoomMax = Integer.parseInt(zoomMax) ;
                }

                String showIcon = parser.getAttributeValue(null, "show-icon") ;
                if ( showIcon != null ) {
                    // Only the exact string "true" enables the icon; any other value turns it off.
                    style.showIcon = showIcon.equals("true") ? true : false ;
                }

            } else if ( name.equals("icon") && style != null )  {
                style.icon = new IconStyle();

                style.icon.id = parser.getAttributeValue(null, "id");
                style.icon.id = parser.getAttributeValue(null, "id");
                String size = parser.getAttributeValue(null, "size");
                if ( size != null ) {
                    // Unrecognised sizes leave scale as IconStyle initialises it; the same holds
                    // for unknown shield names below.
                    switch (size) {
                        case "medium":
                            style.icon.scale = IconStyle.SCALE_MEDIUM ;
                            break;
                        case "small":
                            style.icon.scale = IconStyle.SCALE_SMALL ;
                            break;
                        case "x-small":
                            style.icon.scale = IconStyle.SCALE_X_SMALL ;
                            break;
                        case "large":
                            style.icon.scale = IconStyle.SCALE_LARGE ;
                            break;
                    }
                }
                String shield = parser.getAttributeValue(null, "shield");
                if ( shield != null ) {
                    switch ( shield ) {
                        case "none": style.icon.shield = IconStyle.SHIELD_NONE ; break ;
                        case "square": style.icon.shield = IconStyle.SHIELD_SQUARE ; break ;
                        case "circle": style.icon.shield = IconStyle.SHIELD_CIRCLE ; break ;
                        case "mark": style.icon.shield = IconStyle.SHIELD_MARK ; break ;
                    }
                }

                String fgColor = parser.getAttributeValue(null, "fg-color");
                if ( fgColor != null )  style.icon.colorFront = new ColorRef(Color.parseColor(fgColor)) ;
                String bgColor = parser.getAttributeValue(null, "bg-color");
                if ( bgColor != null ) style.icon.colorBack = new ColorRef(Color.parseColor(bgColor)) ;
            }
            else if ( name.equals("label") && style != null )  {
                style.label = new MarkerStyle.Label();
                String size = parser.getAttributeValue(null, "size");
                if ( size != null ) {
                    switch (size) {
                        case "medium":
                            style.label.scale = MarkerStyle.LABEL_SCALE_MEDIUM ;
                            break;
                        case "small":
                            style.label.scale = MarkerStyle.LABEL_SCALE_SMALL ;
                            break;
                        case "large":
                            style.label.scale = MarkerStyle.LABEL_SCALE_LARGE ;
                            break;
                    }
                }

                // The default branch comes first in source but is still taken only when no case
                // matches, so any unknown placement becomes Position.AUTO.
                String align = parser.getAttributeValue(null, "placement");
                if ( align != null ) {

                    switch ( align ) {

                            default:
                            style.label.placement = Position.AUTO ;
                            break ;
                            case "above":
                            style.label.placement = Position.ABOVE ;
                            break ;
                            case "above_right":
                            style.label.placement = Position.ABOVE_RIGHT ;
                            break ;
                            case "above_left":
                            style.label.placement = Position.ABOVE_LEFT ;
                            break ;
                            case "below":
                            style.label.placement = Position.BELOW ;
                            break ;
                            case "below_left":
                            style.label.placement = Position.BELOW_LEFT ;
                            break ;
                            case "below_right":
                            style.label.placement = Position.BELOW_RIGHT ;
                            break ;
                            case "left":
                            style.label.placement = Position.LEFT ;
                            break ;
                            case "right":
                            style.label.placement = Position.RIGHT ;
                            break ;
                            case "center":
                            style.label.placement = Position.CENTER ;
                            break ;
                    }
                }

                String showAltitude = parser.getAttributeValue(null, "show-altitude");
                if ( showAltitude != null ) {
                    // Only the exact string "true" enables altitude; every other value explicitly
                    // disables it.
                    switch ( showAltitude ) {
                        case "true":
                            style.label.showAltitude = true ;
                            break ;

                        default:
                            style.label.showAltitude = false ;
                            break ;
                    }

                }

                String fgColor = parser.getAttributeValue(null, "fg-color");
                if ( fgColor != null )  style.label.colorFront = new ColorRef(Color.parseColor(fgColor)) ;
                String bgColor = parser.getAttributeValue(null, "bg-color");
                if ( bgColor != null ) {
                    // Checked before parseColor, so the word maps to 0xffffff, an int whose top
                    // (alpha) byte is zero.
                    if ( bgColor.equals("transparent") )
                        style.label.colorBack = new ColorRef(0xffffff) ;
                    else
                        style.label.colorBack = new ColorRef(Color.parseColor(bgColor)) ;
                }

                String fontStyle = parser.getAttributeValue(null, "font-style");
                if ( fontStyle != null ) {

                    // Unknown font-style values fall back to normal rather than leaving the field
                    // untouched.
                    switch (fontStyle) {
                        case "bold":
                            style.label.style = MarkerStyle.LABEL_STYLE_BOLD;
                            break;
                        case "italic":
                            style.label.style = MarkerStyle.LABEL_STYLE_ITALIC;
                            break;
                        case "bold+italic":
                            style.label.style = MarkerStyle.LABEL_STYLE_BOLD_ITALIC;
                            break;
                        default:
                            style.label.style = MarkerStyle.LABEL_STYLE_NORMAL;
                            break;
                    }
                }
            }

            parser.next();
        }

    }

    /**
     * Example: tag "amenity=cafe" at zoom 15 matches the first style with key amenity, a value
     * cafe, and 15 inside [zoomMin, zoomMax]. A tag without '=' returns null at once.
     */
    public Style queryStyle(String tag, int zoom) {

        int sepIndex = tag.indexOf('=') ;
        if ( sepIndex == -1 )
            return null ;

        String key = tag.substring(0, sepIndex) ;
        String value = tag.substring(sepIndex+1) ;

        for(Style s: styleMap ) {
            if ( key.equals(s.key)) {
                for (String v : s.values)
                    if ( v.equals(value) && zoom >= s.zoomMin && zoom <= s.zoomMax )
                        return s ;

            }

        }

        return null ;
    }

    /**
     * Does the same key/value scan as queryStyle but ignores zoom and skips styles that had no
     * <icon> element, returning the first that has one.
     */
    public Style getIconFromTag(String tag) {

        if ( tag == null ) return null ;

        int sepIndex = tag.indexOf('=') ;
        if ( sepIndex == -1 )
            return null ;

        String key = tag.substring(0, sepIndex) ;
        String value = tag.substring(sepIndex+1) ;

        for(Style s: styleMap ) {
            if ( key.equals(s.key)) {
                for (String v : s.values)
                    if ( v.equals(value) && s.icon != null )
                        return s ;

            }

        }

        return null ;

    }
}
