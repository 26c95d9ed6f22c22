/*
 * Parses a component config from XML, scanning only start tags. A config tag creates the result
 * and keeps its version. Each later component tag is filed under its plaf and then its module. The
 * stream is closed whether parsing succeeds or throws.
 */
package com.wa.sdk.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Reads a component config:
 * &lt;config version="..."&gt;&lt;component plaf="WINGA" module="CORE" value="class name"/&gt;...&lt;/config&gt;
 */
public class WASdkConfigParser {

    public static WASdkConfig parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The input is always read as UTF-8.
            parser.setInput(in, "UTF-8");
            WASdkConfig config = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("config".equals(parser.getName())) {
                    // A second config tag replaces the first, dropping components read before it.
                    config = new WASdkConfig(parser.getAttributeValue(null, "version"));
                } else if ("component".equals(parser.getName()) && config != null) {
                    WAComponent component = new WAComponent(parser.getAttributeValue(null, "plaf"),
                            parser.getAttributeValue(null, "module"), parser.getAttributeValue(null, "value"));
                    // The first component for a plaf creates its module map; later ones reuse it.
                    SortedMap<String, WAComponent> modules = config.getSupportedComponents().get(component.getPlaf());
                    if (modules == null) {
                        modules = new TreeMap<>();
                        config.getSupportedComponents().put(component.getPlaf(), modules);
                    }
                    // If the same plaf and module appear twice, the later component replaces the
                    // earlier.
                    modules.put(component.getModule(), component);
                }
            }
            // Null when the document has no config tag.
            return config;
        } finally {
            // Closed even when parsing throws.
            in.close();
        }
    }
}
