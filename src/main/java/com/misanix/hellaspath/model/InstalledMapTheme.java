/*
 * Map theme metadata read from and written to JSON with a plain Gson instance; fromJSONString
 * returns null instead of throwing when the text is malformed.
 */
package com.misanix.hellaspath.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class InstalledMapTheme {

    public InstalledMapTheme() {

    }

    static Gson gson = new GsonBuilder()               .create();

    public String previewUrl ;
    public String themeUrl ;
    public String id ;
    public String title ;
    public String description ;

    public String themeFolder ;

    public static InstalledMapTheme fromJSONString(String s)  {
        InstalledMapTheme theme = null ;
        try {
            theme = gson.fromJson(s, InstalledMapTheme.class) ;
        } catch (JsonSyntaxException e) {
        }

        return theme ;
    }

    public String toJSONString() {
        return gson.toJson(this) ;
    }
}
