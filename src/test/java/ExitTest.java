/*
 * Changes the settings, leaves through the menu's fifth row and starts again. The second start
 * must go straight to the menu with the stored settings and German labels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitSavesTheSettingsAndTheNextStartKeepsThem() throws Exception {
        Phone.start("target/ghost-sensor.jar");
        // Row 2 of the language list gives the German menu and becomes the third setting, 2. The
        // two RIGHT presses set the first setting to 2, and the three after DOWN set the second to
        // 3.
        Phone.keys(Phone.DOWN, 2);
        Phone.press(Phone.FIRE, Phone.MENU);
        Phone.key(Phone.DOWN);
        Phone.press(Phone.FIRE, Phone.SETTINGS);
        Phone.keys(Phone.RIGHT, 2);
        Phone.key(Phone.DOWN);
        Phone.keys(Phone.RIGHT, 3);
        Phone.press(Phone.RIGHT_SOFT, Phone.MENU);
        Phone.keys(Phone.DOWN, 4);
        Phone.key(Phone.FIRE);
        Phone.waitFor(Phone::ended);

        Phone.start("target/ghost-sensor.jar");
        assertEquals(Phone.MENU, Phone.state());
        assertArrayEquals(new byte[] {2, 3, 2}, (byte[]) Phone.get(Phone.canvas, "settings"));
        assertEquals("Beenden", Phone.menu()[4]);
    }
}
