/*
 * Opens settings from menu row 1 and checks each row's bounds. Row 0 must stop at 3 and at 0, row
 * 1 at 4, and row 2 at 7, and the texts of language 7 must load at once.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {
    private static int setting(int row) {
        return ((byte[]) Phone.get(Phone.canvas, "settings"))[row];
    }

    private static String text(String field) {
        return (String) Phone.get(Phone.get(Phone.canvas, "texts"), field);
    }

    @Test
    public void leftAndRightChangeEachRowWithinItsBoundsAndANewLanguageShowsAtOnce() throws Exception {
        Phone.open(1, Phone.SETTINGS);
        Phone.keys(Phone.RIGHT, 4);
        assertEquals(3, setting(0));
        Phone.keys(Phone.LEFT, 4);
        assertEquals(0, setting(0));
        Phone.key(Phone.DOWN);
        Phone.keys(Phone.RIGHT, 5);
        assertEquals(4, setting(1));
        // Two DOWN presses from row 1 stop at row 2, the last, and three UP presses stop at row 0.
        Phone.keys(Phone.DOWN, 2);
        assertEquals(2, Phone.number("cursorIndex"));
        Phone.keys(Phone.RIGHT, 8);
        assertEquals(7, setting(2));
        // The label comes from the texts loaded for language 7, and the menu shows the same
        // language after leaving.
        assertEquals("Temporizador", text("timerLabel"));
        Phone.keys(Phone.UP, 3);
        assertEquals(0, Phone.number("cursorIndex"));
        Phone.press(Phone.RIGHT_SOFT, Phone.MENU);
        assertEquals("Iniciar", Phone.menu()[0]);
    }
}
