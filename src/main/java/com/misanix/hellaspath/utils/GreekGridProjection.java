/*
 * Converts between WGS84 latitude/longitude and Greek Grid (EPSG:2100) metres in two independent
 * ways. The public proj4j methods reuse transforms built once in the static fields.
 * wgs84_to_egsa87 instead runs a hand-written chain: geodetic radians to geocentric xyz, a
 * constant datum shift, back to geodetic latitude/longitude/height, then a transverse Mercator
 * projection. The private stages share no state and must run in that order, each consuming the
 * previous stage's array.
 */
package com.misanix.hellaspath.utils;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/** Class implementing WGS84 ellipsoidal coordinates to Greek Grid projection */
public class GreekGridProjection {

    /**
     * Static initialisers run top to bottom, so the CRS fields must stay above the two transforms
     * built from them; both transforms are shared by every call.
     */
    private static CRSFactory crsFactory = new CRSFactory();
    static CoordinateReferenceSystem WGS84 = crsFactory.createFromName("epsg:4326");
    static CoordinateReferenceSystem GGRS87 = crsFactory.createFromName("epsg:2100");
    static CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();
    static CoordinateTransform wgsToGG = ctFactory.createTransform(WGS84, GGRS87);
    static CoordinateTransform ggToWGS = ctFactory.createTransform(GGRS87, WGS84);

    /**
     * Inputs are radians. N is the prime-vertical radius of curvature, and z scales N by
     * 0.9933056200098587, which is 1 minus the squared-eccentricity factor used in N.
     */
    private static double[] fl2xyz(double lat, double lon, double height) {
        double N = 6378137 / Math.sqrt(1 - 0.0066943799901413165 * Math.sin(lat)*Math.sin(lat));
        double x = (N + height) * Math.cos(lat) * Math.cos(lon);
        double y = (N + height) * Math.cos(lat) * Math.sin(lon);
        double z = (0.9933056200098587 * N + height) * Math.sin(lat);
        return new double[] {x, y, z};
    }

    // Stage 1 : Conversion from WGS84 to EGSA87 normal (datum transformation)

    private static double[] wgs84xy_to_egsa87xy(double[] pt) {
        // Shift geocentric xyz coordinates (WGS84) to the Greek Grid EGSA87 datum

        double x = pt[0] + 199.723;
        // Only a translation: each geocentric axis gets a fixed offset in metres, with no rotation
        // or scale.
        double y = pt[1] - 74.03;
        double z = pt[2] - 246.018;
        return new double[] {x, y, z};
    }

    // Stage 2 : Conversion from EGSA87 normal to fl

    private static double[] xyz2flh(double [] xyz) {
        double x = xyz[0], y = xyz[1], z = xyz[2];

        // ellipsoid semi-axes
        double a = 6378137, b = 6356752.314140348;

        // calculations
        double p = Math.sqrt(x*x + y*y);
        // q is the parametric latitude feeding a single-pass closed-form latitude (Bowring's
        // method) rather than an iteration.
        double q = Math.atan((z*a) / (p*b));

        double flg = Math.atan( (z + 42841.311723684215 * Math.sin(q)* Math.sin(q)*Math.sin(q)) / (p - 42697.67291614113 * Math.cos(q)*Math.cos(q)*Math.cos(q)) );
        // atan(y/x) only spans −π/2..π/2, so it gives the true longitude only when x is positive,
        // i.e. between 90° W and 90° E.
        double lmd =  Math.atan(y / x);
        double v = a / Math.sqrt(1 - 0.006694380022903416 * Math.sin(flg)* Math.sin(flg));

        double h = p / Math.cos(flg) - v;

        return new double[] {flg, lmd, h};
    }

/**
 * Uses atanh(|x|) = ½·log1p(2|x|/(1−|x|)), then restores the sign since atanh is odd; |x| = 1
 * gives infinity.
 */
private static double atanh(double x) {
    double abs = Math.abs(x);
    double retval = Math.log1p(2 * abs/(1 - abs)) / 2;
    if (x < 0) retval = -retval;
    return retval;
}
private static double asinh (double val)
{
    return Math.log(val + Math.sqrt(val * val + 1));
}

    // Steps 3-5 : Transverse Mercator projection

    private static double[] to_proj_xy_from_fl(double [] geo) {

        double k0 = 0.9996;
        double e = Math.sqrt(0.006694380022903416);
        // 0.41887902047863906 rad equals 24°.
        double l0 = 0.41887902047863906; // central meridian (radians)

        // transverse mercator projection

        double lat = geo[0];
        double lon = geo[1];
        // Conformal latitude
        double t1 = Math.tan(lat);
        double t2 = Math.sin(lat) *e;

        // asinh(tan φ) − e·atanh(e·sin φ) is the isometric latitude, and atan(sinh t3) turns it
        // into the conformal latitude cp.
        double t3 = asinh(t1) - e*atanh(t2);
        double cp = Math.atan(Math.sinh(t3)) ;

        // Conformal longitude
        double lt =  atanh (Math.cos(cp) *  Math.sin(lon - l0));
        // lt runs across and u along the central meridian, on the conformal sphere before the
        // series correction.
        double u =  Math.asin ( Math.sin(cp) * Math.cosh(lt));

        // Transverse mercator coordinates
        double x = 6364902.166112736 * ( lt
            + 0.0008396101973147031 * Math.cos(2 * u) * Math.sinh(2 * lt)
            + 0.0 * Math.cos(4 * u) * Math.sinh(4 * lt)
            + 0.0 * Math.cos(6 * u) * Math.sinh(6 * lt)
            + 0.0 * Math.cos(8 * u) * Math.sinh(8 * lt)) + 500000; // Easting

        // Only the first series term is non-zero. Easting has k0 folded into its coefficient
        // (6367449.145771044 × 0.9996 ≈ 6364902.1661) plus 500000 m, while northing multiplies by
        // k0 explicitly with no offset.
        double y = (6367449.145771044 * (u
            + 0.0008396101973147031 * Math.sin(2 * u) * Math.cosh (2 * lt)
            + 0.0 * Math.sin(4 * u) * Math.cosh (4 * lt)
            + 0.0 * Math.sin(6 * u) * Math.cosh (6 * lt)
            + 0.0 * Math.sin(8 * u) * Math.cosh (8 * lt)) - 0) * k0 + 0; // Northing

        return new double [] { x, y, geo[2]} ;
    }

    /** Convert Greek Grid projected point (in meters) to WGS84 coordinates */
    public static double[] ggrs87_to_wgs84 (
            double x, double y, double height)
    {
        // Input is easting x and northing y in metres; proj4j returns geographic output as x =
        // longitude, y = latitude, so the array is longitude, latitude, dst.z.
        ProjCoordinate src = new ProjCoordinate(x, y, height);
        ProjCoordinate dst = new ProjCoordinate();

        ggToWGS.transform(src, dst);

        return new double[] { dst.x, dst.y, dst.z };
    }

    /** Convert WGS84 ellipsoidal coordinates to Greek Grid projected (in meters) */

    public static double[] wgs84_to_ggrs87( double lat, double lon, double height) {
        // Longitude goes first for proj4j; height is not passed on.
        ProjCoordinate src = new ProjCoordinate(lon, lat);
        ProjCoordinate dst = new ProjCoordinate();

        wgsToGG.transform(src, dst);

        return new double[] { dst.x, dst.y, dst.z };
    }

    /** Convert WGS84 ellipsoidal coordinates (degrees) to EGSA87 projected (in meters) */

    public static double[] wgs84_to_egsa87( double lat, double lon, double height) {
        // Degrees become radians here; the result is easting, northing, height.
        return to_proj_xy_from_fl(xyz2flh(wgs84xy_to_egsa87xy(fl2xyz(deg2rad(lat), deg2rad(lon), height))));
    }

    private static double deg2rad( double deg) {
        return deg * Math.PI / 180;
    }

    private static double rad2deg( double rad) {
        return rad * 180 / Math.PI ;
    }
}
