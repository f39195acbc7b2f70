// Stand-in for the maker's remote config library (com.bravimex.remoteconfig), which can't be had.
package com.bravimex.remoteconfig;

/**
 * Result of a config or country-id load.
 */
public class LoadResult {

    /**
     * invalid: nothing could be loaded; valid: the value handed over was read from the config data.
     */
    public enum LoadStatus {
        invalid,
        valid
    }
}
