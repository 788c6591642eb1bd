/*
 * Ends the game first, then calls LineFont and GhostCanvas directly by reflection, so the game's
 * loop no longer draws alongside. Text is wrapped, measured and drawn into an offscreen 176 by 208
 * Image, and the box of its non-white pixels is what most checks compare. LineFont's graphics,
 * orientation, screen size and system-font flag are static, shared across tests, so the tests that
 * change orientation or the flag reset them in finally blocks. Key codes go straight to the
 * canvas's keyPressed, and lastAction is read back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game's screens rest on: LineFont's wrapping and drawing, and GhostCanvas' key mapping. */
public class RulesTest {
    /**
     * LineFont as the phone's class loader loaded it, so its static fields are the ones the game
     * used.
     */
    private static Class<?> lineFont;
    /**
     * The font object from UiConstants.font12, used by every wrap and width call.
     */
    private static Object font;
    /**
     * The image of the latest drawing, which pixel reads from.
     */
    private static Image image;

    @BeforeClass
    public static void startAndLeave() throws Throwable {
        Phone.start("target/ghost-sensor.jar");
        Phone.press(Phone.FIRE, Phone.MENU);
        // On a fresh start, FIRE picks English, and menu row 4 is Exit.
        Phone.keys(Phone.DOWN, 4);
        Phone.key(Phone.FIRE);
        Phone.waitFor(Phone::ended); // the game loop no longer draws with LineFont
        lineFont = Phone.type("LineFont");
        font = Phone.get(Phone.type("UiConstants"), "font12");
    }

    /**
     * Phone.call picks the first public wrapText with two parameters and invokes it through a
     * method handle.
     */
    private static String[] wrap(String text, int width) throws Throwable {
        return (String[]) Phone.call(font, "wrapText", text, width);
    }

    private static int width(Object f, String text) throws Throwable {
        return (Integer) Phone.call(f, "stringWidth", text);
    }

    /** Draws text in black on a blank screen and gives the box of what was drawn: left, top, right, bottom. */
    private static int[] draw(Object f, String text, int x, int y, int anchor) throws Throwable {
        // Each call uses a new white image, so text from an earlier draw can't widen the box.
        image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        g.setColor(0);
        Phone.call(lineFont, "setGraphics", g);
        Phone.call(f, "drawString", text, x, y, anchor);
        // The box starts inverted, so an empty drawing comes back as {176, 208, -1, -1}, and each
        // ink pixel pulls the edges outwards.
        int[] box = {176, 208, -1, -1};
        for (int py = 0; py < 208; py++) {
            for (int px = 0; px < 176; px++) {
                if ((pixel(px, py) & 0xFFFFFF) != 0xFFFFFF) {
                    box = new int[] {Math.min(box[0], px), Math.min(box[1], py), Math.max(box[2], px), Math.max(box[3], py)};
                }
            }
        }
        return box;
    }

    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Dropping the alpha byte lets the checks compare plain 0xRRGGBB values such as 0xFFFFFF.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void wrapBreaksAtCaretsAndSpacesAndHyphenatesLongWords() throws Throwable {
        // A caret forces a break, and two in a row leave an empty line between.
        assertArrayEquals(new String[] {"one", "", "two"}, wrap("one^^two", 170));
        String text = "the ghost sensor scans the room for ghosts";
        String[] lines = wrap(text, 60);
        assertTrue(lines.length > 1);
        for (String line : lines) {
            assertTrue(line, width(font, line) <= 60);
        }
        // Joining with single spaces must give back the text, so each break falls at a space and
        // takes exactly one.
        assertEquals(text, String.join(" ", lines));
        // A word of 26 letters wider than 40 pixels must be split, with a hyphen on every line but
        // the last. Taking the hyphens out restores it.
        lines = wrap("abcdefghijklmnopqrstuvwxyz", 40);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], width(font, lines[i]) <= 40);
            assertEquals(i < lines.length - 1, lines[i].endsWith("-"));
            joined.append(lines[i].replace("-", ""));
        }
        assertEquals("abcdefghijklmnopqrstuvwxyz", joined.toString());
    }

    @Test
    public void boldTagsAreTakenOutAndDrawnInTheHighlightColour() throws Throwable {
        // The bold tags must vanish from the wrapped line.
        String[] lines = wrap("ghost <b>found<b/> here", 170);
        assertArrayEquals(new String[] {"ghost found here"}, lines);
        image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        Phone.call(lineFont, "setGraphics", g);
        // Blue is the plain colour and red the highlight, so each pixel's colour shows which part
        // drew it.
        g.setColor(0x0000FF);
        Phone.call(font, "beginHighlight", 0xFF0000);
        Phone.call(font, "drawString", lines[0], 0, 0, Graphics.LEFT | Graphics.TOP);
        Phone.call(font, "endHighlight");
        // Ink between the widths of "ghost " and "ghost found" must be red, and all other ink
        // blue. Only rows 0 to 11 are scanned.
        int start = width(font, "ghost "), end = width(font, "ghost found");
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < width(font, lines[0]); x++) {
                int c = pixel(x, y);
                if (c != 0xFFFFFF) {
                    assertEquals(x + "," + y, x >= start && x < end ? 0xFF0000 : 0x0000FF, c);
                }
            }
        }
    }

    @Test
    public void anchorsMoveTheTextAndOrientationsTurnIt() throws Throwable {
        // Each anchor must shift the top-left box by its row's offsets: HCENTER by w/2, RIGHT by
        // w, VCENTER by h/2, BOTTOM by h and BASELINE by h - 2. With w = 30, HCENTER at x = 60
        // starts the ink at x 45 instead of 60.
        int w = width(font, "Ghost"), h = (Integer) Phone.get(font, "lineHeight");
        int[] topLeft = draw(font, "Ghost", 60, 60, Graphics.LEFT | Graphics.TOP);
        int[][] cases = {{Graphics.HCENTER | Graphics.TOP, w / 2, 0}, {Graphics.RIGHT | Graphics.TOP, w, 0},
            {Graphics.LEFT | Graphics.VCENTER, 0, h / 2}, {Graphics.LEFT | Graphics.BOTTOM, 0, h},
            {Graphics.LEFT | Graphics.BASELINE, 0, h - 2}};
        for (int[] c : cases) {
            int[] box = draw(font, "Ghost", 60, 60, c[0]);
            assertEquals("anchor " + c[0], topLeft[0] - c[1], box[0]);
            assertEquals("anchor " + c[0], topLeft[1] - c[2], box[1]);
        }
        // a character that the font lacks is skipped and takes no room
        int centre = Graphics.HCENTER | Graphics.TOP;
        assertArrayEquals(draw(font, "Ghost", 60, 60, centre), draw(font, "Gh\u20acost", 60, 60, centre));
        try {
            // Turned drawing maps points using the screen size, so it is set before the
            // orientation.
            Phone.call(lineFont, "setScreenSize", 176, 208);
            // With orientation 1, the point (20, 30) puts the ink within h columns from x 30 and w
            // rows from y 20. The box must be taller than wide, since the text runs down.
            Phone.set(lineFont, "orientation", 1);
            int[] box = draw(font, "Ghost", 20, 30, 0);
            assertTrue(box[0] >= 30 && box[2] <= 30 + h && box[1] >= 20 && box[3] <= 20 + w);
            assertTrue(box[3] - box[1] > box[2] - box[0]);
            // Orientation 3 measures from the far corner instead, so the box ends at x 176 - 30
            // and y 208 - 20.
            Phone.set(lineFont, "orientation", 3);
            box = draw(font, "Ghost", 20, 30, 0);
            assertTrue(box[0] >= 176 - 30 - h && box[2] <= 176 - 30 && box[1] >= 208 - 20 - w && box[3] <= 208 - 20);
            assertTrue(box[3] - box[1] > box[2] - box[0]);
        } finally {
            // Orientation is static, so it is reset even when a check fails.
            Phone.set(lineFont, "orientation", 0);
        }
    }

    @Test
    public void systemFontModeMeasuresAndDrawsWithTheDeviceFont() throws Throwable {
        // The flag is set before the constructor runs. The new font's height and widths must then
        // match Font.getDefaultFont(), and it must still draw ink at the given point.
        Phone.set(lineFont, "useSystemFont", true);
        try {
            Object system = lineFont.getConstructor(int.class).newInstance(12);
            Font device = Font.getDefaultFont();
            assertEquals(device.getHeight(), Phone.get(system, "lineHeight"));
            assertEquals(device.stringWidth("Ghost"), width(system, "Ghost"));
            int[] box = draw(system, "Ghost", 10, 10, Graphics.LEFT | Graphics.TOP);
            assertTrue(box[0] >= 10 && box[2] > box[0]);
        } finally {
            Phone.set(lineFont, "useSystemFont", false);
        }
    }

    @Test
    public void keysMapToActions() throws Throwable {
        Object canvas = Phone.canvas;
        // Pairs of key code and expected lastAction. The codes -6 and 6 both give 1, and -7 and 7
        // both give 2. UP and '2' both give 3, and FIRE and '5' both give 7.
        int[][] keys = {{-6, 1}, {6, 1}, {-7, 2}, {7, 2}, {-8, 20}, {Phone.UP, 3}, {Phone.FIRE, 7},
            {'2', 3}, {'8', 4}, {'4', 5}, {'6', 6}, {'5', 7}, {'1', 11}, {'*', 8}, {'#', 9}};
        for (int[] k : keys) {
            assertEquals("key " + k[0], k[1], press(canvas, k[0]));
        }
        // With useGameActions off, '2' gives 12 and '5' gives 15, while UP still gives 3.
        Phone.set(canvas, "useGameActions", false);
        assertEquals(12, press(canvas, '2'));
        assertEquals(15, press(canvas, '5'));
        assertEquals(3, press(canvas, Phone.UP));
    }

    /**
     * lastAction is read before the release, so it holds the press's action.
     */
    private static int press(Object canvas, int code) throws Throwable {
        Phone.call(canvas, "keyPressed", code);
        int action = (Integer) Phone.get(canvas, "lastAction");
        Phone.call(canvas, "keyReleased", code);
        return action;
    }
}
