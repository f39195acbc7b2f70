/*
 * convert applies up to two steps in a fixed order. A BD-09 fix is first rotated and scaled back
 * to GCJ-02. Any GCJ-02 result inside the bounds test then has the shift from gcjOffset
 * subtracted. Both helper polynomials take coordinates relative to latitude 35 and longitude 105.
 */
package com.bravimex.weathergo.settings;

import com.baidu.location.BDLocation;

import java.util.Locale;

/**
 * Turns a Baidu fix into WGS-84 coordinates for the city lookup. Baidu reports GCJ-02 ("gcj02") by
 * default or BD-09 ("bd09ll"); both are offsets applied only inside mainland China, so points
 * outside it, and fixes already in WGS-84, pass unchanged. The GCJ-02 offset is removed by the
 * usual approximation (the offset at the shifted point is subtracted), which is within a few metres.
 */
public class GeoConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    /**
     * Derived from π rather than measured; it scales the angle terms of the BD-09 step.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static class GeoPoint {
        private final double latitude;
        private final double longitude;

        public GeoPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            // Locale.ENGLISH keeps a dot as the decimal separator on every device; %f prints six
            // decimals.
            return String.format(Locale.ENGLISH, "[lat:%f, lon:%f]", latitude, longitude);
        }
    }

    public static GeoPoint convert(BDLocation location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        String type = location.getCoorType();
        if ("bd09ll".equalsIgnoreCase(type)) {
            double x = lon - 0.0065;
            double y = lat - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
            lon = z * Math.cos(theta);
            lat = z * Math.sin(theta);
            // Relabelling the type lets the GCJ-02 step below run on the BD-09 result. Any other
            // type, including null, skips both steps.
            type = "gcj02";
        }
        if ("gcj02".equalsIgnoreCase(type) && insideChina(lat, lon)) {
            double[] offset = gcjOffset(lat, lon);
            lat -= offset[0];
            lon -= offset[1];
        }
        return new GeoPoint(lat, lon);
    }

    private static boolean insideChina(double lat, double lon) {
        // A plain rectangle of longitude and latitude bounds, so every point within it is treated
        // as inside.
        return lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
    }

    /**
     * The GCJ-02 shift {dLat, dLon} in degrees at a point.
     */
    private static double[] gcjOffset(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The two polynomial values are scaled into degrees by factors that depend on latitude
        // through sin(radLat) and cos(radLat). Index 0 of the result is the latitude shift and
        // index 1 the longitude shift, matching how convert subtracts them.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    private static double transformLat(double x, double y) {
        // Math.abs keeps the square root defined for points west of longitude 105, where x is
        // negative.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
