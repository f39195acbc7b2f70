/*
 * Holds one city's ids, name, three administrative levels, country, coordinates, time zone, source
 * and type as plain strings, plus a validity flag, and can go through Java serialization. Fields
 * are filled one by one through setters. clear resets every string field to empty and copyFrom
 * copies every string field from another instance, but neither one touches valid. toDisplayString
 * builds a short label from name, admin1 and country, while toString lists all sixteen string
 * fields.
 */
package com.bravimex.weathergo.core.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CityInfo implements Serializable {
    /**
     * Fixing this value keeps serialized instances readable after compatible edits to the class.
     * Changing it makes previously serialized data fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4719465896719941478L;
    private String admin1;
    private String admin1Id;
    private String admin2;
    private String admin2Id;
    private String admin3;
    private String admin3Id;
    private String cityId;
    private String cityType;
    private String country;
    private String countryCode;
    private String countryId;
    private String latitude;
    private String longitude;
    private String name;
    private String sourceType;
    private String timezone;
    /**
     * Starts as false and is left alone by clear and copyFrom, so only setValid changes it.
     */
    private boolean valid;

    public boolean isValid() {
        return this.valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Skips any part that is null or empty. For example, name "Lyon", an empty admin1 and country
     * "France" give "Lyon , France". Name "Lyon" with admin1 and country both empty gives "Lyon ,
     * " with the separator left at the end. When all three are empty, the result is "".
     */
    public String toDisplayString() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(this.name)) {
            builder.append(this.name);
            builder.append(" , ");
        }
        if (!TextUtils.isEmpty(this.admin1)) {
            builder.append(this.admin1);
            builder.append(" , ");
        }
        if (!TextUtils.isEmpty(this.country)) {
            builder.append(this.country);
        }
        return builder.toString();
    }

    public String getCityId() {
        return this.cityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setAdmin1(String admin1) {
        this.admin1 = admin1;
    }

    public void setAdmin1Id(String admin1Id) {
        this.admin1Id = admin1Id;
    }

    public void setAdmin2(String admin2) {
        this.admin2 = admin2;
    }

    public void setAdmin2Id(String admin2Id) {
        this.admin2Id = admin2Id;
    }

    public void setAdmin3(String admin3) {
        this.admin3 = admin3;
    }

    public void setAdmin3Id(String admin3Id) {
        this.admin3Id = admin3Id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setCityType(String cityType) {
        this.cityType = cityType;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    /**
     * Returns the same cityId field as getCityId.
     */
    public String getId() {
        return this.cityId;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCountryId() {
        return this.countryId;
    }

    public String getAdmin1() {
        return this.admin1;
    }

    public String getAdmin1Id() {
        return this.admin1Id;
    }

    public String getAdmin2() {
        return this.admin2;
    }

    public String getAdmin2Id() {
        return this.admin2Id;
    }

    public String getAdmin3() {
        return this.admin3;
    }

    public String getAdmin3Id() {
        return this.admin3Id;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public String getCityType() {
        return this.cityType;
    }

    /**
     * Sets each string field to "" rather than null, so afterwards the getters return empty
     * strings and toDisplayString returns "".
     */
    public void clear() {
        this.cityId = "";
        this.sourceType = "";
        this.name = "";
        this.country = "";
        this.countryId = "";
        this.countryCode = "";
        this.admin1 = "";
        this.admin1Id = "";
        this.admin2 = "";
        this.admin2Id = "";
        this.admin3 = "";
        this.admin3Id = "";
        this.latitude = "";
        this.longitude = "";
        this.timezone = "";
        this.cityType = "";
    }

    /**
     * Copies field references one to one. Since Strings are immutable, sharing them between the
     * two instances is harmless. A null argument throws a NullPointerException on the first read.
     */
    public void copyFrom(CityInfo cityInfo) {
        this.cityId = cityInfo.cityId;
        this.sourceType = cityInfo.sourceType;
        this.name = cityInfo.name;
        this.country = cityInfo.country;
        this.countryId = cityInfo.countryId;
        this.countryCode = cityInfo.countryCode;
        this.admin1 = cityInfo.admin1;
        this.admin1Id = cityInfo.admin1Id;
        this.admin2 = cityInfo.admin2;
        this.admin2Id = cityInfo.admin2Id;
        this.admin3 = cityInfo.admin3;
        this.admin3Id = cityInfo.admin3Id;
        this.latitude = cityInfo.latitude;
        this.longitude = cityInfo.longitude;
        this.timezone = cityInfo.timezone;
        this.cityType = cityInfo.cityType;
    }

    @Override
    public String toString() {
        // Fields that are null print as "null". Every pair ends with "; " except the last one,
        // cityType. Some labels differ in case from the field names, such as "SourceType",
        // "countryID" and "admin1ID".
        String string = ("cityId = " + this.cityId + "; ") + "SourceType = " + this.sourceType + "; ";
        String string2 = (string + "name = " + this.name + "; ") + "country = " + this.country + "; ";
        return (((((((((((string2 + "countryID = " + this.countryId + "; ") + "countryCode = " + this.countryCode + "; ") + "admin1 = " + this.admin1 + "; ") + "admin1ID = " + this.admin1Id + "; ") + "admin2 = " + this.admin2 + "; ") + "admin2ID = " + this.admin2Id + "; ") + "admin3 = " + this.admin3 + "; ") + "admin3ID = " + this.admin3Id + "; ") + "latitude = " + this.latitude + "; ") + "longitude = " + this.longitude + "; ") + "timezone = " + this.timezone + "; ") + "cityType = " + this.cityType;
    }
}
