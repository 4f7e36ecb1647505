package at.nortatix.bluetoothDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an INI file: "[section]" lines, "key=value" lines, comments starting with ';' or '#'.
 * Keys before the first section are the top-level properties. Names and values are trimmed;
 * the order of the file is kept. A line that is none of these makes load() fail.
 */
public class IniFileParser {

    private final Map<String, String> globals = new LinkedHashMap<String, String>();
    private final Map<String, Map<String, String>> sectionMap = new LinkedHashMap<String, Map<String, String>>();

    public void load(InputStream in) throws IOException {
        // ISO-8859-1 maps every byte to one character, so no byte of the file can fail to decode.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        Map<String, String> current = globals;
        String line;
        int lineNbr = 0;
        while ((line = reader.readLine()) != null) {
            lineNbr++;
            String s = line.trim();
            if (s.isEmpty() || s.startsWith(";") || s.startsWith("#"))
                continue;
            if (s.startsWith("[") && s.endsWith("]")) {
                String name = s.substring(1, s.length() - 1).trim();
                // A section name seen again continues its earlier map instead of starting a new
                // one.
                current = sectionMap.get(name);
                if (current == null) {
                    current = new LinkedHashMap<String, String>();
                    sectionMap.put(name, current);
                }
                continue;
            }
            int eq = s.indexOf('=');
            // Rejects lines without '=' and lines starting with it, whose key would be empty; a
            // value may be empty.
            if (eq <= 0)
                throw new IOException("invalid ini line " + lineNbr + ": " + s);
            // A key repeated in the same section keeps only its last value, at its first position.
            current.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
        }
    }

    /** The top-level property names. */
    public Iterator<String> properties() {
        return globals.keySet().iterator();
    }

    /** The property names of a section; none for an unknown section. */
    public Iterator<String> properties(String section) {
        Map<String, String> props = sectionMap.get(section);
        if (props == null)
            props = new LinkedHashMap<String, String>();
        return props.keySet().iterator();
    }

    public Iterator<String> sections() {
        return sectionMap.keySet().iterator();
    }

    /** A top-level property, or null. */
    public String getProperty(String key) {
        return globals.get(key);
    }

    /** A property of a section, or null. */
    public String getProperty(String section, String key) {
        Map<String, String> props = sectionMap.get(section);
        return (props != null) ? props.get(key) : null;
    }
}
