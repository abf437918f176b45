/*
 * Keeps a current device font and a current glyph atlas in static fields shared by every caller.
 * setFont swaps the font and updates lineHeight, which screens use to space rows. selectFont must
 * run before the atlas drawText or atlasTextWidth, since both lay out digits through glyphs. The
 * device-font drawText draws the text four times, each offset by one pixel, before the coloured
 * copy, which gives an outline.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text and image helpers: numbers drawn with a glyph atlas, any text in the device font.
 */
public final class Painter {
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int lineHeight = font.getHeight();
    private static Atlas glyphs;
    private static int glyphSpacing;
    private static int firstGlyph;

    public static void setFont(int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        lineHeight = font.getHeight();
    }

    /** Numbers are drawn with the atlas: digit d is frame firstFrame + d, spacing px apart. */
    public static void selectFont(Atlas atlas, int spacing, int firstFrame) {
        glyphs = atlas;
        glyphSpacing = spacing;
        firstGlyph = firstFrame;
    }

    /** Draws the digits of text from its top left corner; other characters are passed over. */
    public static void drawText(Graphics g, String text, int x, int y) {
        digits(g, text, x, y);
    }

    public static int atlasTextWidth(String text) {
        return digits(null, text, 0, 0);
    }

    /** Lays out the digits of text from x, drawing them when g is given; returns their width. */
    private static int digits(Graphics g, String text, int x, int y) {
        int left = x;
        for (int i = 0; i < text.length(); i++) {
            // Characters outside '0'..'9' give a digit outside 0..9 and are skipped without moving
            // x.
            int digit = text.charAt(i) - '0';
            if (digit >= 0 && digit <= 9) {
                if (g != null) {
                    glyphs.drawFrame(g, firstGlyph + digit, x, y);
                }
                x += glyphs.widthOf(firstGlyph + digit) + glyphSpacing;
            }
        }
        // Spacing follows every glyph, so the last one is taken off: for "12" with glyph widths 6
        // and 7 and spacing 1, x ends at 15 and the width is 14. Text with no digits gives 0.
        return x > left ? x - left - glyphSpacing : 0;
    }

    /**
     * Draws text in the device font with a one-pixel outline of outlineColour around it. Of
     * anchor only the Graphics anchor bits count, a missing one taken as TOP or LEFT.
     */
    public static void drawText(Graphics g, String text, int x, int y, int colour, int outlineColour, int anchor) {
        int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
        int horizontal = anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
        // Other bits are dropped so that drawString receives just one vertical and one horizontal
        // anchor.
        anchor = (vertical == 0 ? Graphics.TOP : vertical) | (horizontal == 0 ? Graphics.LEFT : horizontal);
        g.setFont(font);
        g.setColor(outlineColour);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        // The main colour goes last so it covers the inner edges of the outline.
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    public static int textWidth(String text) {
        return font.stringWidth(text);
    }

    /** Draws the width x height region at (sx, sy) of image at (dx, dy); an empty one draws nothing. */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int width, int height, int dx, int dy) {
        if (width > 0 && height > 0) {
            // Transform 0 draws the region unrotated and unmirrored.
            g.drawRegion(image, sx, sy, width, height, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
        }
    }
}
