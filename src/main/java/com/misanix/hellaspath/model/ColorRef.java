/*
 * Wraps a packed ARGB colour int so Gson reads and writes it as a hex string instead of a number.
 */
package com.misanix.hellaspath.model;

import android.graphics.Color;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

// color with alpha based on hex string #AARRGGBB

public class ColorRef {

    /**
     * Parses the string with Color.parseColor, which accepts both #RRGGBB and #AARRGGBB; an
     * unparsable value becomes a JsonParseException carrying the text.
     */
    static public class Deserializer implements JsonDeserializer<ColorRef> {

        @Override
        public ColorRef deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            String tagText = json.getAsString() ;
            if ( tagText == null )  throw new JsonParseException("String expected") ;
            try {
                int clr = Color.parseColor(tagText) ;
                return new ColorRef(clr) ;
            } catch (IllegalArgumentException e) {
                throw new JsonParseException("Invalid color tag: " + tagText);
            }
        }
    }

    /**
     * %08X always yields eight uppercase hex digits, alpha included: 0x00FFFFFF becomes
     * "#00FFFFFF", and opaque black, a negative int, becomes "#FF000000".
     */
    static public class Serializer implements JsonSerializer<ColorRef> {
        @Override
        public JsonElement serialize(ColorRef src, Type typeOfSrc, JsonSerializationContext context) {
            String tagStr = String.format("#%08X", src.clr) ;
            return new JsonPrimitive(tagStr) ;
        }
    }

    public ColorRef(int _clr) {
        clr = _clr ;
    }

    public int clr ;

}
