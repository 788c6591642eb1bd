/*
 * Opens help from menu row 2. Every wrapped line must fit in 176 minus 10 pixels, and the bold
 * tags must mark the two headings. A held DOWN key must repeat, and scrolling must stop at both
 * ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class HelpTest {
    @Test
    public void helpScrollsWithinItsBoundsAndAHeldKeyRepeats() throws Throwable {
        Phone.open(2, Phone.HELP);
        String[] lines = (String[]) Phone.get(Phone.canvas, "wrappedText");
        Object font = Phone.get(Phone.type("UiConstants"), "font12");
        for (String line : lines) {
            assertTrue(line, (Integer) Phone.call(font, "stringWidth", line) <= 176 - 10);
        }
        // The font keeps the last string it handled, and boldRanges holds start and end index
        // pairs into that string.
        String text = (String) Phone.get(font, "lastString");
        int[] bold = (int[]) Phone.get(font, "boldRanges");
        assertEquals("How to play", text.substring(bold[0], bold[1]));
        assertEquals("Settings", text.substring(bold[2], bold[3]));

        // Press and release are sent a second apart, so the key stays held, and a scrollIndex past
        // 2 shows that it moved the text more than once.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.DOWN);
        Phone.sleep(1000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.DOWN);
        assertTrue(Phone.number("scrollIndex") > 2);
        // last is the highest scrollIndex, the line count less the lines shown. That many DOWN
        // presses must stop there, and one more UP press than needed must stop at 0.
        int last = lines.length - Phone.number("visibleLineCount");
        Phone.keys(Phone.DOWN, last);
        assertEquals(last, Phone.number("scrollIndex"));
        Phone.keys(Phone.UP, last + 1);
        assertEquals(0, Phone.number("scrollIndex"));
        Phone.press(Phone.RIGHT_SOFT, Phone.MENU);
    }
}
