/*
 * Base for format readers: each subclass turns a stream into a track container or a POI container.
 * getTypeFromUri picks a type constant from the file name's extension or the MIME type reported by
 * the content resolver. getInstance maps that constant to a shared reader.
 */
package com.misanix.hellaspath.storage;

import android.content.Context;
import android.net.Uri;

import com.misanix.hellaspath.model.ImportedPOIContainer;
import com.misanix.hellaspath.model.ImportedTrackContainer;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.InputStream;

public abstract class Importer {

    public static final int
            UNKNOWN = -1,
            GPX = 0,
            KML = 1,
            OZI = 2 ;

    public abstract ImportedTrackContainer read(InputStream inputStream) throws ParseException;

    public abstract ImportedPOIContainer readPOIs(InputStream inputStream) throws ParseException;

    static public class ParseException extends Exception {}

    static final String KML_MIME = "application/vnd.google-earth.kml+xml",
                        KMZ_MIME = "application/vnd.google-earth.kmz" ;

    static final String GPX_MIME = "application/gpx+xml" ;

   /**
    * Extension checks are case-sensitive, so a .GPX name matches only through its MIME type. A URI
    * without a resolvable file name is UNKNOWN even when its MIME type is known. GPX is tested
    * before KML and OZI.
    */
   static public int getTypeFromUri(Context ctx, Uri uri) {

        if ( uri == null ) return UNKNOWN;

       String mime = ctx.getContentResolver().getType(uri);

       String filename = FileUtil.getFileNameForUri(ctx, uri, false);

       if ( filename == null ) return UNKNOWN;

       if ( filename.endsWith(".gpx") || ( mime != null && mime.equals(GPX_MIME )) )
            return GPX;

       if ( filename.endsWith(".kml") ||
             filename.endsWith(".kmz") ||
                ( mime != null && ( mime.equals(KML_MIME)  || mime.equals(KMZ_MIME) )) )
            return KML;

       if ( filename.endsWith(".plt") || filename.endsWith(".wpt") )
            return OZI;

        return UNKNOWN;

    }

    /**
     * KML and UNKNOWN fall to the default branch and give null, so callers must check the result
     * before reading.
     */
    static public Importer getInstance(int type) {

        switch (type) {
            case GPX:
                return GPXImporter.getInstance();

            case OZI:
                return OziImporter.getInstance();

            default:
                return null;
        }

    }
}
