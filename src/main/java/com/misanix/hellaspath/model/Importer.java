/*
 * Maps a chosen file to one of four import type codes, from its name suffix or the MIME type
 * reported by the content resolver, and returns the parser singleton for that code. Concrete
 * importers read a stream either as tracks and waypoints or as points of interest, and signal
 * unreadable input with ParseException.
 */
package com.misanix.hellaspath.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.misanix.hellaspath.utils.FileUtil;

import java.io.InputStream;

public abstract class Importer {


    static final String KML_MIME = "application/vnd.google-earth.kml+xml";
    static final String KMZ_MIME = "application/vnd.google-earth.kmz";
    static final String GPX_MIME = "application/gpx+xml";

    public static class ParseException extends Exception {

    }

    /**
     * Type codes returned by getTypeFromUri and accepted by getInstance.
     */
    public static final int UNKNOWN = -1, GPX = 0, KML = 1, OZI = 2;

    /**
     * Suffix tests are case-sensitive and lowercase only, and either test can match on its own.
     * For example, "route.GPX" with no MIME type gives UNKNOWN, while any name with MIME type
     * application/gpx+xml gives GPX. OZI is detected by suffix only.
     */
    static public int getTypeFromUri(Context ctx, Uri uri) {
        ContentResolver cr = ctx.getContentResolver();

        String mimeType = cr.getType(uri);
        String filename = FileUtil.getFileNameForUri(ctx, uri, false);

        if ( filename.endsWith(".gpx") || ( mimeType != null && mimeType.equals(GPX_MIME)) )
            return GPX;
        else if ( filename.endsWith(".kml") || filename.endsWith(".kmz") || ( mimeType != null &&
                                                ( mimeType.equals(KML_MIME) || mimeType.equals(KMZ_MIME) )))
            return KML;
        else if ( filename.endsWith(".plt") || filename.endsWith(".wpt"))
            return OZI;

        return UNKNOWN;
    }

    /**
     * Only GPX and OZI map to an importer; KML and UNKNOWN return null, so KML data goes through
     * the KmlParser-based paths instead.
     */
    public static Importer getInstance(int type) {
        switch ( type ) {
            case GPX:
                return GPXImporter.getInstance();
            case OZI:
                return OziImporter.getInstance();
        }

        return null;
    }

    /**
     * Both methods take the already opened stream and throw ParseException when its contents
     * cannot be read as the expected format.
     */
    public abstract ImportedTrackContainer read(InputStream istream) throws ParseException;
    public abstract ImportedPOIContainer readPOIs(InputStream istream) throws ParseException;
}
