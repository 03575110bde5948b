/*
 * Text helpers for drawing on the device: cached small system fonts, short string forms of paths,
 * nicknames and the clock, and measuring that wraps or truncates text to a pixel width. wrapText
 * first splits on newlines and then splits each line at the point found by fitLength. truncateText
 * uses fitLength too, to find the prefix that fits before a suffix.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtil {
    private static Font normalFont = null;
    private static Font boldFont = null;

    /**
     * Created on first call and reused afterwards: plain style, small size, in the default font's
     * face.
     */
    public static Font getNormalFont() {
        if (normalFont == null) {
            normalFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        return normalFont;
    }

    public static Font getBoldFont() {
        if (boldFont == null) {
            boldFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        return boldFont;
    }

    public static String getFileName(String path) {
        if (path == null || path.length() <= 0) {
            return "";
        }
        // With no slash lastIndexOf gives -1, so the whole path is returned; "/a/b.png" gives
        // "b.png", and a path ending in '/' gives "".
        int start = path.lastIndexOf('/') + 1;
        int end = path.length();
        if (start >= end) {
            return "";
        }
        return path.substring(start, end);
    }

    public static String abbreviate(String nick) {
        // null and strings of up to 4 characters come back unchanged; "abcdefg" becomes "abcd...".
        if (nick == null || nick.length() <= 4) {
            return nick;
        }
        return new StringBuffer(String.valueOf(nick.substring(0, 4))).append("...").toString();
    }

    public static String getCurrentTime() {
        Calendar now = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        now.setTime(new Date(currentTime));
        // The hour and the minute are both zero-padded to two
        // digits.
        int hour = now.get(Calendar.HOUR_OF_DAY);
        String hourPad = hour <= 9 ? "0" : "";
        int minute = now.get(Calendar.MINUTE);
        // At 9:05 this yields "09:05".
        return new StringBuffer(String.valueOf(hourPad)).append(hour).append(":").append(minute <= 9 ? "0" : "").append(minute).toString();
    }

    // Splits the text at newlines, then breaks lines that do not fit into width
    public static String[] wrapText(String text, Font font, int width) {
        String line;
        if (text == null || font == null) {
            return null;
        }
        String content = text.startsWith("\n") ? text.substring(1) : text;
        Vector result = new Vector();
        if (content != null) {
            String head = "";
            int newlineCount = 0;
            int newlineIndex = content.indexOf("\n");
            // A newline left at position 0 (text that began with two) first adds an empty line;
            // later newlines at the start are handled by the inner loop.
            while (newlineIndex >= 0) {
                newlineIndex = content.indexOf("\n");
                if (newlineIndex > 0) {
                    head = content.substring(0, newlineIndex);
                    content = content.substring(newlineIndex, content.length());
                }
                if (!head.startsWith("\n")) {
                    result.addElement(head);
                }
                // Each extra newline in a run adds one empty line, so "ab\n\ncd" yields "ab", "",
                // "cd", while a single newline adds none.
                while (content.startsWith("\n")) {
                    if (++newlineCount >= 2) {
                        result.addElement("");
                    }
                    content = content.substring(1, content.length());
                    newlineIndex = content.indexOf("\n");
                }
                newlineCount = 0;
            }
            // The remainder after the last newline becomes the final line.
            if (newlineIndex < 0) {
                result.addElement(content);
            }
        }
        // result grows during the loop: the rest of a split line is inserted at idx + 1 and is
        // wrapped in turn on the next pass, and one space at the cut is dropped; if 5 characters
        // of "hello world" fit, the lines become "hello" and "world".
        for (int idx = 0; idx < result.size(); idx++) {
            line = (String) result.elementAt(idx);
            int fit = fitLength(line, font, width);
            // A fit of 0, where not even the first character fits, leaves the line whole, so no
            // empty head is split off and the loop does not insert endlessly.
            if (fit > 0 && line.length() > 0) {
                int cut = fit;
                if (cut < line.length()) {
                    String head = line.substring(0, cut);
                    String rest = line.charAt(cut) == ' ' ? line.substring(cut + 1) : line.substring(cut);
                    result.setElementAt(head, idx);
                    result.insertElementAt(rest, idx + 1);
                }
            }
        }
        String[] lines = new String[result.size()];
        result.copyInto(lines);
        return lines;
    }

    private static int fitLength(String content, Font font, int rectWidth) {
        int length = 0;
        // A string narrower than the width fits entirely; otherwise the prefix grows one character
        // at a time, costing one stringWidth call per character.
        if (font.stringWidth(content) < rectWidth) {
            length = content.length();
        } else {
            // Stops at the longest prefix that fits.
            while (length < content.length() && font.stringWidth(content.substring(0, length + 1)) <= rectWidth) {
                length++;
            }
        }
        return length;
    }

    public static String truncateText(String content, Font font, int rectWidth, String endString) {
        // Text already narrower than rectWidth is returned unchanged, without the suffix.
        if (font.stringWidth(content) < rectWidth) {
            return content;
        }
        int endWidth = font.stringWidth(endString);
        StringBuffer sb = new StringBuffer();
        // A rectWidth narrower than endString may leave no text at all.
        sb.append(content.substring(0, fitLength(content, font, rectWidth - endWidth)));
        sb.append(endString);
        return sb.toString();
    }

    public static String truncateWithEllipsis(String content, Font font, int rectWidth) {
        return truncateText(content, font, rectWidth, "...");
    }

    /**
     * null counts as zero width.
     */
    public static int stringWidth(String str, Font font) {
        if (str != null) {
            return font.stringWidth(str);
        }
        return 0;
    }
}
