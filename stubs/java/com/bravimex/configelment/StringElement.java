// Stand-in for the maker's remote config library (com.bravimex.configelment), which can't be had.
package com.bravimex.configelment;

/**
 * One String value of a remote config.
 */
public class StringElement {
    private final String value;

    public StringElement(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
