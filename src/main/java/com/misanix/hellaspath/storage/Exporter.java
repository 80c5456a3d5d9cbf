/*
 * Base for track exporters. Subclasses implement write, while static helpers list the supported
 * format names and ids in matching order. Other helpers format timestamps as UTC ISO-8601 text and
 * pick a file name that does not yet exist in a folder.
 */
package com.misanix.hellaspath.storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public abstract class Exporter {

    public static final int EXPORT_FORMAT_GPX = 0 ;
    public static final int EXPORT_FORMAT_KML = 1 ;

    public static class Result {

        public Result(String path, String contentType) {
            outputPath = path; type = contentType;
        }

        /**
         * Failure result with no path or type and result false; the two-argument constructor
         * leaves result true.
         */
        public Result() { this(null, null); result = false; }

        public String outputPath, type;
        public boolean result = true;
    }


    /**
     * Writes the given tracks and the tracks of the given folders under path, merged into one file
     * or not, optionally with their media.
     */
    abstract Result write(List<Long> tracks, List<Long> folders, String path, boolean merge, boolean media);


    static String formatTime(long time) {
        // A new formatter on every call avoids sharing SimpleDateFormat, which is not thread-safe;
        // time 0 gives 1970-01-01T00:00:00Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(time);
    }

    public static List<String> getSupportedFormatsNames() {
        ArrayList<String> names = new ArrayList<>();
        names.add("GPX");
        names.add("KML");
        return names;
    }

    public static List<Integer> getSupportedFormatsIDs() {
        ArrayList<Integer> names = new ArrayList<>();
        names.add(EXPORT_FORMAT_GPX);
        names.add(EXPORT_FORMAT_KML);
        return names;
    }

    static String getUniqueFileName(String desired, String path, String extension) {

        // Slashes would otherwise act as directory separators and place the file in a subfolder.
        desired = desired.replace("/", "-");

        String filename = desired + extension;

        File f = new File(path, filename);

        int n = 1;

        // Appends a three-digit counter until the name is free: if track.gpx exists it tries
        // track-001.gpx, then track-002.gpx. The extension is appended as given, so pass it with
        // its dot.
        while ( f.exists() ) {
            filename = desired + String.format( "-%03d", n) + extension;
            f = new File(path, filename);
            ++n;
        }

        return f.getAbsolutePath();

    }
}
