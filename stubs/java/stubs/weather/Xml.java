// Stand-in for the app's weather server, which can't be had; used by the tests and the local start.
// A small XML writer that escapes all text.
package stubs.weather;

final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

    Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    Xml empty(String name) {
        sb.append('<').append(name).append("/>");
        return this;
    }

    Xml leaf(String name, Object value) {
        return open(name).text(String.valueOf(value)).close(name);
    }

    /** Leaf elements given as name, value pairs. */
    Xml leaves(Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            leaf((String) pairs[i], pairs[i + 1]);
        }
        return this;
    }

    /** An element with text and attributes given as name, value pairs. */
    Xml leafWithAttrs(String name, String value, String... attrs) {
        sb.append('<').append(name);
        for (int i = 0; i < attrs.length; i += 2) {
            sb.append(' ').append(attrs[i]).append("=\"");
            text(attrs[i + 1]).sb.append('"');
        }
        sb.append('>');
        return text(value).close(name);
    }

    private Xml text(String s) {
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&apos;");
                default -> sb.append(c);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
