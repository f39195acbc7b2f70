// Stand-in for the maker's system library (com.bravimex.system.SystemPropertyReader), which can't be
// had: reads a system property through the hidden android.os.SystemProperties, by reflection.
package com.bravimex.system;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    private SystemPropertyReader() {
    }

    /**
     * The property's value, or def when it is unset or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(c, key, def);
            return value != null ? value : def;
        } catch (Exception e) {
            return def;
        }
    }
}
