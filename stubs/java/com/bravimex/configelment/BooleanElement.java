// Stand-in for the maker's remote config library (com.bravimex.configelment), which can't be had.
package com.bravimex.configelment;

/**
 * One boolean value of a remote config.
 */
public class BooleanElement {
    private final boolean value;

    public BooleanElement(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
