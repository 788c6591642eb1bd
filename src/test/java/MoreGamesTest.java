/*
 * Starts from a descriptor carrying a More Games URL and picks French. The fifth menu row must
 * then hand that URL to the platform and end the game. With the value GMGL, the row is left out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.microemu.app.ui.Message;
import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesOpensTheDescriptorsUrlAndEndsButNotForGmgl() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        // MicroEmulator reports the platform request as a message from its own thread.
        // CopyOnWriteArrayList lets that thread add while waitFor reads.
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        Phone.start(Phone.jad("http://localhost/more-games"));
        Phone.key(Phone.DOWN);
        Phone.press(Phone.FIRE, Phone.MENU);
        assertEquals("Plus de Jeux", Phone.menu()[4]);
        Phone.keys(Phone.DOWN, 4);
        Phone.key(Phone.FIRE);
        Phone.waitFor(Phone::ended);
        Phone.waitFor(() -> messages.contains("MIDlet requests that the device handle the following URL: http://localhost/more-games"));

        Phone.start(Phone.jad("GMGL"));
        assertArrayEquals(new String[] {"Démarrer", "Options", "Aide", "Crédits", "Quitter"}, Phone.menu());
    }
}
