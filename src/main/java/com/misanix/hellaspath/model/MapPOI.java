/*
 * Holds a map feature's identifiers, names, location, tag and attribute map, and builds display
 * text from them. getName appends a peak's formatted elevation, which it gets through getAltitude
 * reading the "ele" attribute.
 */
package com.misanix.hellaspath.model;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.Format;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.osmdroid.util.GeoPoint;

public class MapPOI {
    public long id;
    public String osmId;
    public String name, tagName;
    public String label, munic, pref;
    /**
     * Compared against "natural=peak", so it holds key=value text.
     */
    public String tag;
    public GeoPoint coords;
    public Map<String, String> attrs;

    public String getName(){
        StringBuilder builder = new StringBuilder() ;
        builder.append(name);
        // Peaks with a numeric "ele" tag show their formatted altitude in parentheses after the name, or
        // alone when the name is empty.
        if(attrs.containsKey("ele") && tag.equals("natural=peak") && !getAltitude().isEmpty()){
            CharSequence alt = getAltitude();
            if(!StringUtils.isEmpty(name))
                builder.append(" (").append(alt).append(")");
            else
                builder.append(alt);

        }
        return builder.toString();
    }

    /**
     * Returns an empty string when "ele" is missing or not a number; for example, "abc" throws
     * NumberFormatException and yields "". Otherwise the value is formatted by Format.altitude
     * with the application Context.
     */
    public String getAltitude(){
        StringBuilder builder = new StringBuilder();
        if(attrs.containsKey("ele")){
            try {
                builder.append(Format.altitude(Application.getContext(), Float.parseFloat(attrs.get("ele"))));
            }catch ( NumberFormatException e){
                return builder.toString();
            }
        }
        return builder.toString();
    }
}
