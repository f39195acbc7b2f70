// Stand-in for the maker's vendor config reader (com.bravimex.config.ApeConfigParser), which can't
// be had: it reads the device's vendor config XML; the file is absent on the host, so the default is
// returned there.
package com.bravimex.config;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads name/value pairs from tags like &lt;item name="..." value="..."/&gt; in an XML file.
 */
public class ApeConfigParser {
    private final String path;

    public ApeConfigParser(Context context, String path) {
        this.path = path;
    }

    /**
     * Returns the value of the first tag whose name attribute is name, or def when the file can't
     * be read or holds no such tag.
     */
    public String getValue(String name, String def) {
        try (Reader reader = new FileReader(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && name.equals(parser.getAttributeValue(null, "name"))) {
                    String value = parser.getAttributeValue(null, "value");
                    return value != null ? value : def;
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            return def;
        }
        return def;
    }
}
