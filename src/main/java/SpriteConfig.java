/*
 * Walks every parser event of an XML resource in document order. A start tag whose name is in
 * keyToSlot fills the slot whose index the table holds as a decimal string. Nested elements are
 * visited too, and a name seen twice refills the same slot, with later values overwriting. The
 * parser lives in a static field that every load reuses until finish drops it, so loads must not
 * overlap. Any exception stops the walk and is printed; slots filled before it keep their values.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fills Sprite slots from an XML resource: each element whose name is a key of the table fills
 * the slot it maps to, one attribute a field of the same name. Lists are comma-separated.
 */
public final class SpriteConfig {
    private static KXmlParser parser;

    public void load(String path, Sprite[] slots, Hashtable keyToSlot) {
        InputStream in = getClass().getResourceAsStream(path);
        try {
            if (parser == null) {
                parser = new KXmlParser();
            }
            parser.setInput(in, "UTF-8");
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Other events, and element names that are not in the table, give no slot.
                Object slot = event == XmlPullParser.START_TAG ? keyToSlot.get(parser.getName()) : null;
                if (slot != null) {
                    fill(slots[Integer.parseInt((String) slot)]);
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("config " + path + ": " + e);
        }
    }

    private static void fill(Sprite s) {
        s.tag = parser.getName();
        s.active = true;
        // Attributes run from last to first; each sets only its own field, so the order does not
        // change the result.
        for (int i = parser.getAttributeCount() - 1; i >= 0; i--) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (name.equals("names")) {
                s.names = split(value, ',');
            } else if (name.equals("title")) {
                s.title = value;
            } else if (name.equals("cover")) {
                s.cover = value;
            } else if (name.equals("titleImage")) {
                s.titleImage = value;
            } else if (name.equals("midiFile")) {
                s.midiFile = value;
            } else if (name.equals("chartFile")) {
                s.chartFile = value;
            } else if (name.equals("stepX")) {
                s.stepX = numbers(value);
            } else if (name.equals("stepY")) {
                s.stepY = numbers(value);
            } else if (name.equals("introFrames")) {
                s.introFrames = numbers(value);
            } else if (name.equals("introX")) {
                s.introX = numbers(value);
            } else if (name.equals("introY")) {
                s.introY = numbers(value);
            } else if (name.equals("loopFrames")) {
                s.loopFrames = numbers(value);
            } else if (name.equals("loopX")) {
                s.loopX = numbers(value);
            } else if (name.equals("loopY")) {
                s.loopY = numbers(value);
            } else {
                // Every other name is parsed as an integer before setNumber looks at it. An
                // unknown attribute with a non-numeric value therefore throws and ends the load,
                // while an unknown numeric one is ignored.
                setNumber(s, name, Integer.parseInt(value.trim()));
            }
        }
        if (s.names != null) {
            // Reallocated only when names was given, always matching its length and reset to 0.
            s.frameIndices = new int[s.names.length];
        }
    }

    private static void setNumber(Sprite s, String name, int value) {
        if (name.equals("x")) {
            s.x = value;
        } else if (name.equals("y")) {
            s.y = value;
        } else if (name.equals("baseX")) {
            s.baseX = value;
        } else if (name.equals("baseY")) {
            s.baseY = value;
        } else if (name.equals("targetX")) {
            s.targetX = value;
        } else if (name.equals("targetY")) {
            s.targetY = value;
        } else if (name.equals("shape")) {
            s.shape = value;
        } else if (name.equals("kind")) {
            s.kind = value;
        } else if (name.equals("mode")) {
            s.mode = value;
        } else if (name.equals("percent")) {
            s.percent = value;
        } else if (name.equals("count")) {
            s.count = value;
        } else if (name.equals("startBeat")) {
            s.startBeat = value;
        } else if (name.equals("endBeat")) {
            s.endBeat = value;
        }
    }

    /** The trimmed parts of list between separators. */
    static String[] split(String list, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Each separator closes a part, so n separators give n + 1 parts: "a, b ,c" gives a, b and
        // c.
        for (int end = list.indexOf(separator); end >= 0; end = list.indexOf(separator, start)) {
            parts.addElement(list.substring(start, end).trim());
            start = end + 1;
        }
        // The text after the last separator, or the whole list when no separator was found.
        parts.addElement(list.substring(start).trim());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static int[] numbers(String list) {
        String[] parts = split(list, ',');
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Parts are already trimmed; a part that is not an integer throws
            // NumberFormatException.
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }

    /** Lets go of the parser. */
    public static void finish() {
        // The next load makes a new parser.
        parser = null;
    }
}
