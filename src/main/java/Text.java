import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The string table, the fonts by name, the palette and the text area. A '~' ends a line in every
 * text. The bitmap fonts are missing art, so the host's system fonts stand in for them.
 */
public final class Text {
    private static final Hashtable strings = new Hashtable();
    private static final Hashtable fonts = new Hashtable();
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int[] colors = createColors();
    /**
     * The text area starts as the whole screen.
     */
    private static int areaX, areaY, areaWidth = Screen.width, areaHeight = Screen.height;

    /** Reads lines of the form "id text" from a UTF-8 resource. */
    public static void loadStrings(String file) throws Exception {
        InputStream in = Display.openStream(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Read a byte at a time, since the resource length isn't known ahead.
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        in.close();
        String all = new String(bytes.toByteArray(), "UTF-8");
        for (int start = 0, end; start < all.length(); start = end + 1) {
            end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            // trim also drops a '\r' before the newline.
            String line = all.substring(start, end).trim();
            int space = line.indexOf(' ');
            // Lines with no space, or one that starts with a space, are skipped; a non-numeric id
            // throws, and a repeated id keeps the later text.
            if (space > 0) {
                strings.put(new Integer(Integer.parseInt(line.substring(0, space))), line.substring(space + 1));
            }
        }
    }

    public static String get(int id) {
        // An unknown id gives null.
        return (String) strings.get(new Integer(id));
    }

    /** fontSmall stands in as the small plain system font, any other name as the large bold one. */
    public static void loadFont(String name) {
        // Loading a name again replaces its entry; only the name decides the face.
        fonts.put(name, "fontSmall".equals(name)
                ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
                : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    }

    public static void unloadFont(String name) {
        fonts.remove(name);
    }

    /** Makes a loaded font current; a name that isn't loaded leaves the current font. */
    public static void setFont(String name) {
        Font f = (Font) fonts.get(name);
        if (f != null) {
            font = f;
        }
    }

    /** A new default palette: entry 0 unused, 1 text, 2 shadow, 3 unused; alpha 0 isn't drawn. */
    public static int[] createColors() {
        // Each call returns a new array, so palettes made from it are separate.
        return new int[]{0, 0xFFFFFFFF, 0xFF000000, 0};
    }

    public static void setColors(int[] palette) {
        colors = palette;
    }

    public static void setClip(int x, int y, int w, int h) {
        areaX = x;
        areaY = y;
        areaWidth = w;
        areaHeight = h;
    }

    public static void resetText() {
        setClip(0, 0, Screen.width, Screen.height);
    }

    public static int charWidth(char c) {
        return font.charWidth(c);
    }

    /** The width of the longest line. */
    public static int textWidth(String s) {
        int width = 0;
        // The <= also measures the last line, after the final '~' or in text without one; "a~" has
        // an empty second line.
        for (int start = 0, end; start <= s.length(); start = end + 1) {
            end = lineEnd(s, start);
            width = Math.max(width, font.substringWidth(s, start, end - start));
        }
        return width;
    }

    public static int fontHeight() {
        return font.getHeight();
    }

    public static int textHeight(String s) {
        int lines = 1;
        // Each '~' adds a line, so "a~b~c" is three.
        for (int i = s.indexOf('~'); i >= 0; i = s.indexOf('~', i + 1)) {
            lines++;
        }
        return lines * fontHeight();
    }

    /** Puts '~' at the spaces where a line would pass width; a longer word keeps a line of its own. */
    public static String wrap(String s, int width) {
        StringBuffer out = new StringBuffer(s);
        int lineStart = 0;
        int lastSpace = -1;
        // Only spaces turn into '~', so out keeps the length of s and indices into s stay valid.
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            if (c == '~') {
                lineStart = i + 1;
                lastSpace = -1;
                continue;
            }
            // A break needs an earlier space on the line; a space itself isn't measured, so a
            // trailing space never forces a break.
            if (lastSpace >= 0 && font.substringWidth(s, lineStart, (c == ' ' ? i : i + 1) - lineStart) > width) {
                // Breaks at the last space, then measures again from the word after it.
                out.setCharAt(lastSpace, '~');
                lineStart = lastSpace + 1;
                lastSpace = -1;
            }
            if (c == ' ') {
                lastSpace = i;
            }
        }
        return out.toString();
    }

    /** Anchors TOP, BOTTOM and VCENTER place the whole text, LEFT, HCENTER and RIGHT each line. */
    public static void drawText(Graphics g, int x, int y, int anchor, String s) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        // Text is clipped to the area from setClip rather than the caller's clip, which is
        // restored at the end.
        g.setClip(areaX, areaY, areaWidth, areaHeight);
        g.setFont(font);
        if ((anchor & Graphics.BOTTOM) != 0) {
            // Two lines of 12 px with BOTTOM start 24 px above y; VCENTER starts 12 px above.
            y -= textHeight(s);
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= textHeight(s) / 2;
        }
        int align = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        for (int start = 0, end; start <= s.length(); start = end + 1, y += fontHeight()) {
            end = lineEnd(s, start);
            String line = s.substring(start, end);
            // A palette entry with alpha 0 is skipped; the shadow goes 1 px down and right, under
            // the text.
            if ((colors[2] >>> 24) != 0) {
                g.setColor(colors[2]);
                // Every line is anchored TOP, with the horizontal part of anchor, or LEFT when
                // there is none.
                g.drawString(line, x + 1, y + 1, Graphics.TOP | (align == 0 ? Graphics.LEFT : align));
            }
            if ((colors[1] >>> 24) != 0) {
                g.setColor(colors[1]);
                g.drawString(line, x, y, Graphics.TOP | (align == 0 ? Graphics.LEFT : align));
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void drawText(Graphics g, int x, int y, int anchor, int id) {
        drawText(g, x, y, anchor, get(id));
    }

    private static int lineEnd(String s, int start) {
        int end = s.indexOf('~', start);
        return end < 0 ? s.length() : end;
    }
}
