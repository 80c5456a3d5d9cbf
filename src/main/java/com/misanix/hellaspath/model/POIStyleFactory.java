/*
 * Maps a POI's category and zoom to a marker style, using rules read once from the asset
 * map/poi_styles.xml when the shared instance is built. Rules are kept in file order, and the
 * first one whose category matches and whose inclusive zoom range contains the zoom wins. Icons
 * are rendered from SVG assets only when a matching rule is first used, and the drawables are
 * cached by asset path and shared. A separate category-to-path map, filled from poi elements,
 * serves getIconDrawable regardless of zoom.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class POIStyleFactory {


    /**
     * Icon size given to a selected POI whose rule has no icon of its own.
     */
    public static final float pointMarkerSize = 32f ;


    /**
     * Created on the first getInstance call and reused afterwards; the context of that first call
     * is the one used to read the style asset.
     */
    static POIStyleFactory instance;

    private HashMap<String, Drawable> iconData = new HashMap<>();
    private HashMap<String, String> poiData = new HashMap<>();

    /**
     * Any failure while reading or parsing stops loading at that point. Rules added before the
     * failure are kept, and pointMarkerIcon stays null because it is set only after loading
     * succeeds.
     */
    private POIStyleFactory(Context context) {

        try {
            loadStyleData(context);

            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_marker_check, null );
            // The generic marker used by getStyleSelected gets anchor .5, 1.0, where rule icons
            // default to .5, .5.
            pointMarkerIcon = new POIIcon( drawable, .5f, 1.0f );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static POIStyleFactory getInstance(Context context) {
        if ( null == instance )
            instance = new POIStyleFactory(context);

        return instance;
    }


    /**
     * One style rule: a category, an inclusive zoom range, and an optional icon and label. The
     * icon starts with no drawable and iconPath is kept so loadIcon can fill it in later. iconSize
     * defaults to 24 when no icon element gives one.
     */
    private static class Rule {

        Rule(String cat, int minZoom, int maxZoom) { this.cat = cat ; this.minZoom = minZoom ; this.maxZoom = maxZoom; }

        POIIcon icon = null;
        String iconPath = null;
        float iconSize = 24;
        LabelStyle label;
        String cat;
        int minZoom, maxZoom;
    }



    /**
     * Kept in XML file order; getStyle and isVisible scan it from the front and stop at the first
     * match.
     */
    private List<Rule> rules =  new ArrayList<>();

    private POIIcon pointMarkerIcon;

    private void loadStyleData(Context context) throws XmlPullParserException, IOException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        XmlPullParser xpp = factory.newPullParser();

        InputStream is = context.getAssets().open( "map/poi_styles.xml" );

        xpp.setInput( new InputStreamReader(is));

        // Icon and label elements attach to the most recent rule element, so they must follow it
        // in the file. Any that appear before the first rule are parsed and then dropped.
        Rule currentRule = null;

        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = xpp.getName();
                if (tagName.equals("rule")) {
                    String cat = xpp.getAttributeValue(null, "cat");
                    String zMinA = xpp.getAttributeValue(null, "zMin");
                    String zMaxA = xpp.getAttributeValue(null, "zMax");

                    if ( null == cat ) cat = null;
                    // A missing bound leaves that side open: no zMin means 0 and no zMax means
                    // Integer.MAX_VALUE, so a rule with neither matches every zoom. A non-numeric
                    // value throws and ends the load.
                    int zMin = zMinA != null ? Integer.valueOf( zMinA ) : 0;
                    int zMax = zMaxA != null ? Integer.valueOf( zMaxA ) : Integer.MAX_VALUE;
                    currentRule = new Rule( cat, zMin, zMax );
                    rules.add(currentRule);
                }
                else if (tagName.equals("icon")) {
                    String szArg = xpp.getAttributeValue(null, "sz");
                    String atXArg = xpp.getAttributeValue(null, "anchorX");
                    String atYArg = xpp.getAttributeValue(null, "anchorY");
                    String src = xpp.getAttributeValue(null, "src");

                    int sz = szArg != null ? Integer.parseInt(szArg) : 24;
                    float atX = atXArg != null ? Float.parseFloat(atXArg) : .5f;
                    float atY = atYArg != null ? Float.parseFloat(atYArg) : .5f;

                    // A second icon element inside the same rule replaces the first.
                    if ( null != currentRule ) {
                        currentRule.icon = new POIIcon( null, atX, atY ) ;
                        currentRule.iconPath = src;
                        currentRule.iconSize = sz;
                    }

                } else if ( tagName.equals( "label") ) {

                    // Any absent attribute keeps the LabelStyle default. Font-style and position
                    // words other than the listed ones are ignored in the same way.
                    LabelStyle lbStyle = new LabelStyle() ;
                    String szArg = xpp.getAttributeValue(null, "font-size");

                    if ( szArg != null )
                        lbStyle.fontSize = Integer.parseInt(szArg);

                    String fstyleArg = xpp.getAttributeValue(null, "font-style");

                    if ( fstyleArg != null ) {
                        if ( fstyleArg.equals("bold") )
                            lbStyle.fontStyle = Typeface.BOLD;
                        else if ( fstyleArg.equals("italic") )
                            lbStyle.fontStyle = Typeface.ITALIC;
                        else if ( fstyleArg.equals("bold-italic") )
                            lbStyle.fontStyle = Typeface.BOLD_ITALIC;
                        else if ( fstyleArg.equals("normal") )
                            lbStyle.fontStyle = Typeface.NORMAL;

                    }

                    String ffArg = xpp.getAttributeValue(null, "font-face");

                    if ( ffArg != null )
                        lbStyle.fontFace = ffArg;

                    String positionArg  = xpp.getAttributeValue(null, "position");

                    if ( positionArg != null ) {
                        if ( positionArg.equals( "auto" ) )
                            lbStyle.position = LabelStyle.POSITION_AUTO ;
                        else if ( positionArg.equals( "left" ) )
                            lbStyle.position = LabelStyle.POSITION_LEFT ;
                        else if ( positionArg.equals( "right" ) )
                            lbStyle.position = LabelStyle.POSITION_RIGHT ;
                        else if ( positionArg.equals( "below_left" ) )
                            lbStyle.position = LabelStyle.POSITION_BELOW_LEFT ;
                        else if ( positionArg.equals( "below_right" ) )
                            lbStyle.position = LabelStyle.POSITION_BELOW_RIGHT ;
                        else if ( positionArg.equals( "below" ) )
                            lbStyle.position = LabelStyle.POSITION_BELOW ;
                        else if ( positionArg.equals( "above" ) )
                            lbStyle.position = LabelStyle.POSITION_ABOVE ;
                        else if ( positionArg.equals( "above_left" ) )
                            lbStyle.position = LabelStyle.POSITION_ABOVE_LEFT ;
                        else if ( positionArg.equals( "above_right" ) )
                            lbStyle.position = LabelStyle.POSITION_ABOVE_RIGHT ;
                        else if ( positionArg.equals( "center" ) )
                            lbStyle.position = LabelStyle.POSITION_CENTER ;
                    }

                    String sWidthArg = xpp.getAttributeValue(null, "stroke-width");
                    if ( sWidthArg != null )
                        lbStyle.strokeWidth = Float.parseFloat( sWidthArg );

                    String offsetArg  = xpp.getAttributeValue(null, "offset");
                    if ( offsetArg != null )
                        lbStyle.offset = Integer.parseInt( offsetArg ) ;

                    String haloArg  = xpp.getAttributeValue(null, "halo");
                    if ( haloArg  != null )
                        lbStyle.haloWidth = Integer.parseInt( haloArg );

                    String frColArg = xpp.getAttributeValue(null, "front-color");
                    // Color.parseColor accepts forms such as #RRGGBB and throws
                    // IllegalArgumentException on a value it does not know, which ends the load.
                    if ( frColArg != null )
                        lbStyle.colorFront = Color.parseColor(frColArg) ;

                    String bkColArg = xpp.getAttributeValue(null, "back-color");
                    if ( bkColArg != null )
                        lbStyle.colorBack = Color.parseColor(bkColArg) ;


                    if ( null != currentRule )
                        currentRule.label = lbStyle;
                }
                else if (tagName.equals("poi") ) {
                    String cat = xpp.getAttributeValue(null, "cat");
                    String src = xpp.getAttributeValue(null, "src");

                    if ( null == cat ) cat = null;

                    // A poi element needs both cat and src; a repeated category replaces the
                    // earlier path.
                    if ( src != null && cat != null )
                        poiData.put( cat, src );

                }
            }


            eventType = xpp.next();
        }

    }

    /**
     * Uses the application context, so callers need only the factory and not a context.
     */
    Drawable getDrawable(String path) {
        Context context = Application.getInstance();

        Drawable drawable = iconData.get(path) ;

        if ( null == drawable ) {
            try {
                SVG svg = SVG.getFromAsset(context.getAssets(), path);
                if ( null == svg ) return null;

                // An SVG without a viewBox has none to scale by. Setting one from the document
                // size and making width and height 100% lets the rendering follow the size it is
                // drawn at.
                if ( svg.getDocumentViewBox() == null ) {
                    svg.setDocumentViewBox( 0, 0, svg.getDocumentWidth(), svg.getDocumentHeight() );
                    svg.setDocumentWidth( "100%" );
                    svg.setDocumentHeight( "100%" );
                }

                DisplayMetrics m = context.getResources().getDisplayMetrics();
                // Rendering at the screen's x dpi converts physical units in the SVG to pixels on
                // this display.
                svg.setRenderDPI( m.xdpi );

                drawable = new PictureDrawable( svg.renderToPicture()) ;
                // Only successful renders are cached. After a parse or read error nothing is
                // stored, so the next call tries the asset again.
                iconData.put( path, drawable );
            } catch (SVGParseException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return drawable;
    }

    /**
     * Loads the drawable of the rule's shared icon once. Every later style for that rule returns
     * the same POIIcon object, so that one load serves them all. With no icon or no path it
     * returns null and changes nothing.
     */
    POIIcon loadIcon(POIIcon ic, String path) {
        if ( ic == null ) return null;
        if ( path == null ) return null;

        if ( ic.drawable == null )
            ic.drawable  = getDrawable(path) ;


        return ic;
    }


    /**
     * Example: with rules for one category at zoom 0 to 14 and 15 upward, zoom 16 skips the first
     * rule and uses the second. Each call builds a new POIMarkerStyle, but the icon and label
     * objects belong to the rule and are shared. Returns null when no rule matches.
     */
    public POIMarkerStyle getStyle(String cat, byte zoom) {
        POIMarkerStyle style;

        for( Rule r: rules ) {
            if ( r.cat.equals(cat) && zoom >= r.minZoom && zoom <= r.maxZoom ) {
                loadIcon(r.icon, r.iconPath);
                style = new POIMarkerStyle(r.icon, r.iconSize, r.label);
                return style;
            }
        }

        return null;
    }

    /**
     * Changes only the fresh style from getStyle, not the rule. A rule without an icon gets the
     * generic marker at size 32; a rule with one is enlarged by a quarter, so the default 24
     * becomes 30.
     */
    public POIMarkerStyle getStyleSelected(String cat, byte zoom) {
        POIMarkerStyle st =  getStyle(cat, zoom);
        if ( st == null ) return null;
        if ( st.icon == null ) {
            st.icon = pointMarkerIcon;
            st.iconSize = pointMarkerSize;
        }
        else
            st.iconSize *= 1.25;

        return st;
    }

    /**
     * Matches the same way as getStyle. Loading the icon here means a later getStyle for a visible
     * category finds the drawable already rendered.
     */
    public boolean isVisible(String cat, byte zoom) {
        for( Rule r: rules ) {
            if ( r.cat.equals(cat) && zoom >= r.minZoom && zoom <= r.maxZoom ) {
                loadIcon(r.icon, r.iconPath);
                return true;
            }
        }

        return false;
    }

    /**
     * Looks only at poi elements, not at rules, so it ignores zoom and can return an icon for a
     * category that has no rule.
     */
    public Drawable getIconDrawable(String cat) {
        String path = poiData.get(cat);

        if ( path == null ) return null;

        return getDrawable(path);
    }
}
