package com.bravimex.weathergo.core.model;

/**
 * Plain holder of query settings with no validation. pageNumber and pageSize start at 0, the
 * strings start at null, and both flags start at false. Callers must supply meaningful paging
 * values themselves.
 */
public class QueryOptions {
    private boolean ascending = false;
    private boolean cached = false;
    private String keyword;
    private int pageNumber;
    private int pageSize;
    private String sortField;
    private String sortOrder;
    private long timestamp = 0;

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSortField() {
        return this.sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isAscending() {
        return this.ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean isCached() {
        return this.cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    // The same fields under the names of the city list, where an entry is one city row:
    // pageNumber is the row _id, pageSize the sort_id, sortField the city_id, sortOrder the
    // name, keyword the time zone, ascending the current flag and cached the located flag.

    public int getId() {
        return this.pageNumber;
    }

    public void setId(int id) {
        this.pageNumber = id;
    }

    public int getIndex() {
        return this.pageNumber;
    }

    public void setSortId(int sortId) {
        this.pageSize = sortId;
    }

    public String getCityId() {
        return this.sortField;
    }

    public void setCityId(String cityId) {
        this.sortField = cityId;
    }

    public String getCityName() {
        return this.sortOrder;
    }

    public void setCityName(String cityName) {
        this.sortOrder = cityName;
    }

    public String getName() {
        return this.sortOrder;
    }

    public String getTimeZone() {
        return this.keyword;
    }

    public void setTimeZone(String timeZone) {
        this.keyword = timeZone;
    }

    public boolean isCurrent() {
        return this.ascending;
    }

    public void setCurrent(boolean current) {
        this.ascending = current;
    }

    public boolean isLocated() {
        return this.cached;
    }

    public void setLocated(boolean located) {
        this.cached = located;
    }
}
