// Stand-in for the maker's remote config library (com.bravimex.configelment), which can't be had.
package com.bravimex.configelment;

/**
 * One int value of a remote config.
 */
public class IntElement {
    private final int value;

    public IntElement(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
