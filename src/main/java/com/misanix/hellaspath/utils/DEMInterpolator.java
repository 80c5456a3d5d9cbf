/*
 * Looks up terrain elevation from SRTM .hgt tiles of 1201 by 1201 signed 16-bit samples, stored in
 * a dems folder under the preferred storage folder. A one-degree tile is memory-mapped on first
 * use and kept in an LRU cache of four, keyed by file name. Lookups return either the sample at or
 * below-left of the point or a bilinear blend of the four surrounding samples. They return null
 * when the tile file cannot be opened.
 */
package com.misanix.hellaspath.utils;

import android.content.Context;
import android.util.LruCache;

import com.misanix.hellaspath.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class DEMInterpolator {

    /**
     * Returns one shared instance, created on the first call.
     */
    public static DEMInterpolator getInstance(Context context) {
        if ( instance == null )
            instance = new DEMInterpolator(context);
        return instance;
    }

    private DEMInterpolator(Context context) {
        File root = Application.getPreferedStorageFolder();
        demFolder = new File(root, "dems");

        // Holds at most four mapped tiles; adding a fifth evicts the least recently used.
        cache = new LruCache<>(4);
    }

    public Double getElevation(double lat, double lon, boolean interpolate) {
        String fileName = getFileName(lat, lon);

        // A hit also marks the tile as most recently used.
        HGTData tile = cache.get(fileName);
        if ( tile == null )   // not cached, read the tile from file
            return readElevationFromFile(fileName, lat, lon, interpolate);
        else
            return interpolate ? tile.getElevationBilinear(lat, lon) : tile.getElevation(lat, lon);
    }

    private String getFileName(double lat, double lon) {
        String ns = "", ew = "";

        if ( lat >= 0 )
            ns = "N";
        else if ( lat < 0 )
            ns = "S";

        if ( lon >= 0 )
            ew = "E";
        else if ( lon < 0 )
            ew = "W";

        // Degrees are truncated and zero-padded; lat 37.9, lon 23.7 gives N37E023.hgt.
        return ns + String.format("%02d",  (int)Math.abs(lat)) + ew + String.format("%03d", (int)Math.abs(lon)) + ".hgt";
    }

    private Double readElevationFromFile(String fileName, double lat, double lon, boolean interpolate) {
        HGTData data = new HGTData();

        // A missing or unreadable file yields null and caches nothing, so the next lookup tries
        // the file again.
        if ( !data.read(new File(demFolder, fileName) ) )
            return null;

        double ret = interpolate ? data.getElevationBilinear(lat, lon) : data.getElevation(lat, lon);

        // Cached only after a successful read, under the same name used for lookup.
        cache.put(fileName, data);

        return ret;
    }

    private class HGTData {


        int getElevation(double lat, double lon) {
            // Find the largest integral latitude and longitude below ( lat, lon )
            double x = Math.floor(lat);
            double y = Math.floor(lon);

            // Compute the offset from the SW corner of the tile
            double xD = lat - x;
            double yD = lon - y;

            // Each step is 1/1200 degree, counted from the tile's south and west edges; lat 37.5
            // gives xD 0.5 and row 600.
            int arcsLat = (int) ((double) 1200 * xD);
            int arcsLong  = (int) ((double) 1200 * yD);

            return readPixel(arcsLat, arcsLong);
        }

        /**
         * Uses the same cell as getElevation, then weights its four corners by the point's
         * position inside it.
         */
        double getElevationBilinear(double lat, double lon) {

            int z[] = new int[4];

            // Find the largest integral latitude and longitude below ( lat, lon )
            double x = Math.floor(lat);
            double y = Math.floor(lon);


            // Compute the offset from the SW corner of the tile
            double xD = lat - x;
            double yD = lon - y;

            // Compute a value for each corner of the containing block
            double communeLat  = xD * (double) 1200;
            double communeLong = yD * (double) 1200;

            int arcsLat = (int) communeLat;
            int arcsLong  = (int) communeLong;

            // z[2] and z[3] are the southern row at columns c and c+1, and z[0] and z[1] the row
            // one step north.
            z[2] = readPixel( arcsLat, arcsLong);
            z[3] = readPixel( arcsLat, arcsLong + 1);
            z[0] = readPixel( arcsLat + 1, arcsLong);
            z[1] = readPixel( arcsLat + 1, arcsLong + 1);

            // Position inside the containing block
            double dx = communeLat % 1.0;
            double dy = communeLong % 1.0;

            // Bilinear interpolation
            return    ( dx * (1-dy) * z[0]
                    +      dx * dy     * z[1]
                    + (1-dx) * (1-dy) * z[2]
                    + (1-dx) * dy     * z[3] );
        }

        boolean read(File path) {

            try {
                stream = new FileInputStream(path);
                channel = stream.getChannel();


                // Maps the whole file read-only, and the stream and channel remain referenced by
                // this object while the map is read.
                map = channel.map(FileChannel.MapMode.READ_ONLY, 0, path.length());
                // HGT samples are big-endian, so the order is set on the buffer before any
                // getShort.
                map.order(ByteOrder.BIG_ENDIAN);

                return true;
            } catch (IOException e) {
                return false;
            }


        }

        int readPixel(int row, int col) {

            // Rows are stored north to south, so row r from the south edge is file row 1200 - r,
            // at two bytes per sample; row 0, col 0 is at byte 1200*1201*2 = 2882400.
            int position = ((SRTM_SIZE - 1 - row) * SRTM_SIZE + col) * 2; // position of the pixel in file
            try {
                int res = map.getShort(position);
                return res;
            } catch ( IndexOutOfBoundsException e ) {
                return 0;
            }
        }


        private FileChannel channel;
        private FileInputStream stream;
        private MappedByteBuffer map;
    }



    private static DEMInterpolator instance;
    /**
     * 1200 intervals per degree plus the edge sample shared with the neighbouring tile.
     */
    private static final int SRTM_SIZE = 1201;
    private File demFolder;
    private LruCache<String, HGTData> cache;

}
