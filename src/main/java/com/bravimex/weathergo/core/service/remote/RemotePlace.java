/*
 * A plain holder for one city-lookup result. Every value stays as response text, so latitude and
 * longitude still have to be parsed into numbers before anyone uses them.
 */
package com.bravimex.weathergo.core.service.remote;

/**
 * One place of a city lookup, as YahooXmlParser reads it. country and admin1 to admin3 are never
 * null; their fields stay null when the response leaves them out.
 */
public class RemotePlace {
    /** The woeid. */
    public String id;
    public String name;
    /**
     * The nested holders are created up front, so a parser can set country.code or admin2.name
     * directly, and toString can read them without null checks.
     */
    public Country country = new Country();
    public Admin admin1 = new Admin();
    public Admin admin2 = new Admin();
    public Admin admin3 = new Admin();
    public String latitude;
    public String longitude;
    /** IANA zone id, e.g. Asia/Shanghai. */
    public String timezone;

    public static class Country {
        public String name;
        /** The country's woeid. */
        public String id;
        /** ISO code, e.g. CN. */
        public String code;
    }

    public static class Admin {
        public String name;
        public String id;
    }

    @Override
    public String toString() {
        // Values the response lacked print as null. For example, a place without a third admin
        // level shows "admin3 = null(null)".
        return "id = " + id + "; name = " + name + "; country = " + country.name + "(" + country.code + ", "
                + country.id + "); admin1 = " + admin1.name + "(" + admin1.id + "); admin2 = " + admin2.name
                + "(" + admin2.id + "); admin3 = " + admin3.name + "(" + admin3.id + "); latitude = " + latitude
                + "; longitude = " + longitude + "; timezone = " + timezone;
    }
}
