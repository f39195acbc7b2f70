// Stand-in for the maker's upgrade library (com.common.upgrade.core), which can't be had.
package com.common.upgrade.core;

/**
 * Result of a background version check: whether a newer version exists and its version code.
 */
public interface CheckVersionBackgroundListener {
    void onSuccess(boolean hasNewVersion, long versionCode);

    void onFail(String message);
}
