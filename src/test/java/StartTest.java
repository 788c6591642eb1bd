/*
 * A first start must show the splash for at least two seconds, then the language list on its
 * English entry. FIRE on that entry must lead to the English menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartShowsTheSplashThenTheLanguageListThenTheEnglishMenu() throws Exception {
        long start = System.currentTimeMillis();
        Phone.start("target/ghost-sensor.jar");
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(Phone.LANGUAGE, Phone.state());
        assertEquals("Language", Phone.get(Phone.canvas, "subtitle"));
        Phone.press(Phone.FIRE, Phone.MENU);
        assertArrayEquals(new String[] {"Start", "Settings", "Help", "Credits", "Exit"}, Phone.menu());
    }
}
