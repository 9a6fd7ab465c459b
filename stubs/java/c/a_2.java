// Stand-in, under the name the code uses, for an XML property-list (plist) parser: reads a plist document into
// Java values (dict -> Map, array -> List, string/date -> String, integer -> Long, real -> Double,
// true/false -> Boolean, data -> byte[]).
package c;

import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class a_2 {

    private a_2() {
    }

    /**
     * The dictionary at the root of the plist document in xml.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> a(String xml) throws d {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.next();
            while (event != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT) {
                    throw new d("No plist element");
                }
                event = parser.next();
            }
            Object root;
            if ("plist".equals(parser.getName())) {
                nextTag(parser);
                root = readValue(parser);
            } else {
                root = readValue(parser);
            }
            if (!(root instanceof Map)) {
                throw new d("Plist root is not a dict");
            }
            return (Map<String, Object>) root;
        } catch (XmlPullParserException e) {
            throw new d(e.getMessage(), e);
        } catch (IOException e) {
            throw new d(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new d("Bad plist value: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the element the parser stands on and leaves the parser on its end tag.
     */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException, d {
        String name = parser.getName();
        if ("dict".equals(name)) {
            Map<String, Object> dict = new HashMap<String, Object>();
            while (nextTag(parser) == XmlPullParser.START_TAG) {
                if (!"key".equals(parser.getName())) {
                    throw new d("Expected key in dict, found " + parser.getName());
                }
                String key = parser.nextText();
                if (nextTag(parser) != XmlPullParser.START_TAG) {
                    throw new d("No value for key " + key);
                }
                dict.put(key, readValue(parser));
            }
            return dict;
        } else if ("array".equals(name)) {
            List<Object> array = new ArrayList<Object>();
            while (nextTag(parser) == XmlPullParser.START_TAG) {
                array.add(readValue(parser));
            }
            return array;
        } else if ("string".equals(name) || "date".equals(name)) {
            return parser.nextText();
        } else if ("integer".equals(name)) {
            return Long.valueOf(parser.nextText().trim());
        } else if ("real".equals(name)) {
            return Double.valueOf(parser.nextText().trim());
        } else if ("true".equals(name) || "false".equals(name)) {
            nextTag(parser);
            return Boolean.valueOf(name);
        } else if ("data".equals(name)) {
            return Base64.decode(parser.nextText().trim(), Base64.DEFAULT);
        }
        throw new d("Unknown plist element " + name);
    }

    /**
     * Moves to the next start or end tag, skipping text between elements.
     */
    private static int nextTag(XmlPullParser parser) throws XmlPullParserException, IOException, d {
        int event = parser.next();
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new d("Unexpected end of plist");
            }
            event = parser.next();
        }
        return event;
    }
}
