// Stand-in for the maker's common library (com.bravimex.common.LoadResult), which can't be had:
// only its brand lookup is used.
package com.bravimex.common;

import android.os.Build;

import com.bravimex.system.SystemPropertyReader;

public class LoadResult {

    private LoadResult() {
    }

    /**
     * The ro.product.brand property, or Build.BRAND when it is unset or cannot be read.
     */
    public static String getBrand() {
        String brand = SystemPropertyReader.get("ro.product.brand", "");
        if (brand == null || brand.isEmpty()) {
            brand = Build.BRAND;
        }
        return brand;
    }
}
