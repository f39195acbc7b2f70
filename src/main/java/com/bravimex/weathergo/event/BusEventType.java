/*
 * Maps each event kind to a fixed numeric code, and fromCode looks a code back up.
 */
package com.bravimex.weathergo.event;

/**
 * Kinds of events posted on the EventBus, each with the numeric code the posters and subscribers
 * use.
 */
public enum BusEventType {
    SETTINGS_CHANGED(10000),
    CITY_LIST_CHANGED(10001),
    CURRENT_CITY_CHANGED(10002),
    CITY_ADDED(10003);

    private final int code;

    BusEventType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the type with the given code, or null when no type has it.
     */
    public static BusEventType fromCode(int code) {
        // A linear scan over the constants. For example, fromCode(10002) returns
        // CURRENT_CITY_CHANGED, and fromCode(10004) falls through to null.
        for (BusEventType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
