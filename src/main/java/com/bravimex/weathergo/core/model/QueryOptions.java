package com.bravimex.weathergo.core.model;

/**
 * One row of the city list: its _id, sort_id, city_id, name and time zone, and whether it is the
 * current and the located city. A plain holder with no validation: id and sortId start at 0, the
 * strings start at null, and both flags start at false.
 */
public class QueryOptions {
    private boolean current = false;
    private boolean located = false;
    private String timeZone;
    private int id;
    private int sortId;
    private String cityId;
    private String name;
    private long timestamp = 0;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSortId() {
        return this.sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getCityId() {
        return this.cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return this.name;
    }

    public void setCityName(String cityName) {
        this.name = cityName;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isCurrent() {
        return this.current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isLocated() {
        return this.located;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }

    public int getIndex() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
