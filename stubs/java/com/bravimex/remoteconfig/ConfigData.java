// Stand-in for the maker's remote config library (com.bravimex.remoteconfig), which can't be had.
// Instead of a config server it reads stubs/data/remote_config.properties (another file with the
// system property remoteconfig.data).
package com.bravimex.remoteconfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The config data file: one "name=value" line per config element, plus countryId.
 */
final class ConfigData {
    static final String DEFAULT_FILE = "stubs/data/remote_config.properties";

    private ConfigData() {
    }

    /**
     * Returns the file's entries, or null when it can't be read.
     */
    static Properties read() {
        String file = System.getProperty("remoteconfig.data", DEFAULT_FILE);
        try (InputStream in = new FileInputStream(file)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}
