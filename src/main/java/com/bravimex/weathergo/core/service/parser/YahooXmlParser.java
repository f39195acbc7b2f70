/*
 * Turns an XML reader into RemotePlace or RemoteWeather lists with a pull parser, walking elements
 * by depth. Every reader calls nextChild with the depth of the element it owns and returns only
 * when the parser sits on that element's end tag, which lets the caller's loop resume at the next
 * sibling. Places are mapped field by field; weathers are filled by reflection, recursing into
 * nested objects and lists. A body that ends inside an element raises XmlPullParserException
 * instead of yielding a partial list.
 */
package com.bravimex.weathergo.core.service.parser;

import android.util.Xml;

import com.bravimex.weathergo.core.service.remote.RemotePlace;
import com.bravimex.weathergo.core.service.remote.RemoteWeather;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the XML bodies of the v3 requests.
 * <p>
 * Places: {@code <places><place><woeid/><name/><country code="" woeid="">name</country>
 * <admin1 woeid="">name</admin1>..<admin3/><centroid><latitude/><longitude/></centroid>
 * <timezone/></place>..</places>}.
 * <p>
 * Weather: {@code <weathers><weather>..</weather></weathers>}, where each child of a weather is
 * named as the RemoteWeather field it fills: text for a String field, child elements for an
 * object, and for a list ({@code forecasts}, {@code hourlies}) one child element per entry.
 * Unknown elements are skipped.
 */
public class YahooXmlParser {

    /**
     * The root element's name is not checked; only its place children are read, and other children
     * are skipped along with their content.
     */
    public static List<RemotePlace> parseCities(Reader reader) throws XmlPullParserException, IOException {
        XmlPullParser parser = newParser(reader);
        List<RemotePlace> places = new ArrayList<>();
        // The root sits at depth 1, so nextChild yields the elements at depth 2.
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if ("place".equals(parser.getName())) {
                places.add(readPlace(parser));
            } else {
                skip(parser);
            }
        }
        return places;
    }

    public static List<RemoteWeather> parseWeather(Reader reader) throws XmlPullParserException, IOException {
        XmlPullParser parser = newParser(reader);
        List<RemoteWeather> weathers = new ArrayList<>();
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            if ("weather".equals(parser.getName())) {
                RemoteWeather weather = new RemoteWeather();
                readObject(parser, weather);
                weathers.add(weather);
            } else {
                skip(parser);
            }
        }
        return weathers;
    }

    // Positions the parser on the root element.
    private static XmlPullParser newParser(Reader reader) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        // nextTag passes over leading whitespace and throws when the first content is non-blank
        // text rather than a tag.
        parser.nextTag();
        return parser;
    }

    // Moves to the next child start tag of the element at depth; false at its end tag.
    private static boolean nextChild(XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        while (true) {
            int event = parser.next();
            // Only start tags exactly one level down count; an end tag reports its own element's
            // depth, so the end tag at depth is the owner's.
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                return true;
            }
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return false;
            }
            // Any other event, text or a deeper tag included, is passed over unless it ends the
            // document.
            checkNotEnded(parser, event);
        }
    }

    // The document may not end inside an element: a cut-off body is malformed.
    private static void checkNotEnded(XmlPullParser parser, int event) throws XmlPullParserException {
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("unexpected end of document", parser, null);
        }
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Recurses into each child and ends on this element's end tag: for <a><b/>x</a> it walks
        // b, passes x and stops at </a>.
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            skip(parser);
        }
    }

    // Text of a leaf element, with the parser left on its end tag.
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Text pieces are joined and a nested tag is skipped, so <n>New <i>x</i>York</n> gives
        // "New York"; an empty element gives "", never null.
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                skip(parser);
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return text.toString().trim();
            }
            checkNotEnded(parser, event);
        }
    }

    private static RemotePlace readPlace(XmlPullParser parser) throws XmlPullParserException, IOException {
        RemotePlace place = new RemotePlace();
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            String name = parser.getName();
            if ("woeid".equals(name)) {
                place.id = readText(parser);
            } else if ("name".equals(name)) {
                place.name = readText(parser);
            } else if ("country".equals(name)) {
                // Attributes are only readable at the start tag, so they are taken before readText
                // moves past it; a missing attribute gives null.
                place.country.code = parser.getAttributeValue(null, "code");
                place.country.id = parser.getAttributeValue(null, "woeid");
                place.country.name = readText(parser);
            } else if ("admin1".equals(name)) {
                readAdmin(parser, place.admin1);
            } else if ("admin2".equals(name)) {
                readAdmin(parser, place.admin2);
            } else if ("admin3".equals(name)) {
                readAdmin(parser, place.admin3);
            } else if ("centroid".equals(name)) {
                // Latitude and longitude sit inside centroid, so this loop runs at centroid's own
                // depth and skips its other children.
                int centroidDepth = parser.getDepth();
                while (nextChild(parser, centroidDepth)) {
                    if ("latitude".equals(parser.getName())) {
                        place.latitude = readText(parser);
                    } else if ("longitude".equals(parser.getName())) {
                        place.longitude = readText(parser);
                    } else {
                        skip(parser);
                    }
                }
            } else if ("timezone".equals(name)) {
                place.timezone = readText(parser);
            } else {
                skip(parser);
            }
        }
        return place;
    }

    private static void readAdmin(XmlPullParser parser, RemotePlace.Admin admin)
            throws XmlPullParserException, IOException {
        // Taken before readText for the same start-tag reason as the country attributes.
        admin.id = parser.getAttributeValue(null, "woeid");
        admin.name = readText(parser);
    }

    // Fills the public fields of target from the children of the current element.
    private static void readObject(XmlPullParser parser, Object target) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (nextChild(parser, depth)) {
            // The element name must match a public field exactly, case included; an unmatched
            // element is skipped with its subtree.
            Field field = findField(target.getClass(), parser.getName());
            if (field == null) {
                skip(parser);
                continue;
            }
            try {
                Class<?> type = field.getType();
                if (type == String.class) {
                    // readText leaves the parser on this element's end tag, so the outer nextChild
                    // continues at the next sibling.
                    field.set(target, readText(parser));
                } else if (List.class.isAssignableFrom(type)) {
                    // Appends to the list the field already holds, so reading into the same object
                    // twice adds entries instead of replacing them.
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) field.get(target);
                    // The entry type comes from the field's declared type argument, so List<X>
                    // makes one new X per child element, whatever that child is named.
                    Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType())
                            .getActualTypeArguments()[0];
                    int listDepth = parser.getDepth();
                    while (nextChild(parser, listDepth)) {
                        // newInstance needs an accessible no-argument constructor; when it fails,
                        // the exception is reported below as a parse error.
                        Object item = itemType.newInstance();
                        readObject(parser, item);
                        list.add(item);
                    }
                } else {
                    Object value = field.get(target);
                    // An object field that is already set is filled in place, so two elements of
                    // the same name merge into one object.
                    if (value == null) {
                        value = type.newInstance();
                        field.set(target, value);
                    }
                    readObject(parser, value);
                }
            } catch (IllegalAccessException | InstantiationException e) {
                // Reflection failures become XmlPullParserException, so the parse methods report
                // them like malformed input.
                throw new XmlPullParserException("cannot fill " + field.getName() + ": " + e);
            }
        }
    }

    private static Field findField(Class<?> type, String name) {
        try {
            // getField sees public fields only, inherited ones included; any other name gives null
            // and the caller skips the element.
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
