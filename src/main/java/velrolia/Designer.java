package velrolia;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the screens' texts. A text is first turned into one byte per character, its index in
 * CHARS, then drawn from those bytes with the Graphics' current font and a colour of PALETTE.
 */
public class Designer {
    /**
     * Printable ASCII (32..126), then the Vietnamese letters with their tone marks, capitals and
     * small: 229 characters, so an index read as 0..255 fits a byte.
     */
    private static final String CHARS;
    static {
        char[] ascii = new char[95];
        for (int i = 0; i < 95; i++) {
            ascii[i] = (char) (32 + i);
        }
        CHARS = new String(ascii)
                + "ÁÀẢÃẠĂẮẰẲẴẶÂẤẦẨẪẬÉÈẺẼẸÊẾỀỂỄỆÍÌỈĨỊÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢÚÙỦŨỤƯỨỪỬỮỰÝỲỶỸỴĐ"
                + "áàảãạăắằẳẵặâấầẩẫậéèẻẽẹêếềểễệíìỉĩịóòỏõọôốồổỗộơớờởỡợúùủũụưứừửữựýỳỷỹỵđ";
    }

    /**
     * Colours 0..10. 1 is the plain text on the dark screens and 10 the highlight; the score popup
     * fades from 10 down to 0.
     */
    private static final int[] PALETTE = {0x404040, 0xFFFFFF, 0x80FF80, 0xFF2020, 0xFF4020,
        0xFF6020, 0xFF8010, 0xFFA010, 0xFFC000, 0xFFE000, 0xFFFF00};

    /** A character outside CHARS becomes '?'. */
    public static void toBytesIndex(String s, byte[] text) {
        for (int i = 0; i < s.length(); i++) {
            int index = CHARS.indexOf(s.charAt(i));
            text[i] = (byte) (index < 0 ? '?' - 32 : index);
        }
    }

    private static String toText(byte[] text, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = CHARS.charAt(text[offset + i] & 0xFF);
        }
        return new String(chars);
    }

    /** Draws in a palette colour and leaves the Graphics' own colour as it was. */
    private static void draw(Graphics g, String s, int color, int x, int y, int anchor) {
        int old = g.getColor();
        g.setColor(PALETTE[color]);
        g.drawString(s, x, y, anchor);
        g.setColor(old);
    }

    /** Top-left at x, y. font is always 0: the current font is used. */
    public static void drawString(Graphics g, byte[] text, int offset, int length, byte font, int color, int x, int y) {
        draw(g, toText(text, offset, length), color, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Centred on x, top at y. */
    public static void drawCenterString(Graphics g, byte[] text, int offset, int length, byte font, int color, int x, int y) {
        draw(g, toText(text, offset, length), color, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * A paragraph in the box x, y, width, height: lines break at spaces within width, with spacing
     * pixels between them, centred or from the left; lines that would pass the box's bottom are
     * not drawn.
     */
    public static void drawString(Graphics g, byte[] text, int offset, int length, byte font, byte color,
            boolean center, int spacing, int x, int y, int width, int height) {
        String s = toText(text, offset, length);
        Font f = g.getFont();
        int start = 0;
        int top = y;
        while (start < s.length() && top + f.getHeight() <= y + height) {
            int end = -1;
            int from = start;
            while (true) {
                int space = s.indexOf(' ', from);
                int wordEnd = space < 0 ? s.length() : space;
                if (end >= 0 && f.substringWidth(s, start, wordEnd - start) > width) {
                    break;
                }
                end = wordEnd;
                if (space < 0) {
                    break;
                }
                from = space + 1;
            }
            if (center) {
                draw(g, s.substring(start, end), color, x + width / 2, top, Graphics.TOP | Graphics.HCENTER);
            } else {
                draw(g, s.substring(start, end), color, x, top, Graphics.TOP | Graphics.LEFT);
            }
            top += f.getHeight() + spacing;
            start = end + 1;
        }
    }
}
