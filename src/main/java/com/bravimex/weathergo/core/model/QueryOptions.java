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
}
