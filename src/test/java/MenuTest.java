/*
 * With a More Games URL in the descriptor, the menu has six rows, more than fit. UP must stop at
 * row 0 and DOWN at row 5, and the scrolled window must always keep the selection inside it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void upAndDownStopAtTheEndsAndKeepTheSelectionInView() throws Exception {
        Phone.start(Phone.jad("http://localhost/more-games"));
        Phone.press(Phone.FIRE, Phone.MENU);
        assertEquals(6, Phone.menu().length);
        assertTrue(Phone.number("visibleRows") < 6);
        Phone.key(Phone.UP);
        assertEquals(0, Phone.number("selectedIndex"));
        for (int i = 1; i <= 6; i++) {
            Phone.key(Phone.DOWN);
            int selected = Phone.number("selectedIndex"), top = Phone.number("scrollOffset");
            assertEquals(Math.min(i, 5), selected);
            assertTrue(top <= selected && selected < top + Phone.number("visibleRows"));
        }
        // Selection 5 with the window starting at row 1 means visibleRows is 5. Five UP presses
        // bring row 0 back into view.
        assertEquals(1, Phone.number("scrollOffset"));
        Phone.keys(Phone.UP, 5);
        assertEquals(0, Phone.number("scrollOffset"));
        // Row 1 is Settings, which the left soft key opens from here.
        Phone.key(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT, Phone.SETTINGS);
    }
}
