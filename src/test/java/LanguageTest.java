/*
 * Both tests share one start that opens on the language list. The first walks all eight entries,
 * checking each subtitle, then picks one: its texts must appear in the menu, and its index must be
 * stored in record 1 of GHOST_SENSOR. The second gathers every string of every language's .dat and
 * the canvas's label arrays, and checks each character against the charset of all three fonts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class LanguageTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("target/ghost-sensor.jar");
    }

    @Test
    public void eachLanguageShowsItsTitleAndTheChoiceIsLoadedAndStored() throws Exception {
        String[] titles = {"Language", "Langue", "Sprache", "Lingua", "Język", "Idioma", "Язык", "Lenguaje"};
        for (String title : titles) {
            assertEquals(title, Phone.get(Phone.canvas, "subtitle"));
            Phone.key(Phone.DOWN);
        }
        // The eight DOWN presses leave the cursor on the last row, 7, and six UP presses bring it
        // to row 1. That row is French, hence the French menu and the stored byte 1.
        Phone.keys(Phone.UP, 6);
        Phone.press(Phone.FIRE, Phone.MENU);
        assertArrayEquals(new String[] {"Démarrer", "Options", "Aide", "Crédits", "Quitter"}, Phone.menu());
        assertArrayEquals(new byte[] {0, 0, 1}, RecordStore.openRecordStore("GHOST_SENSOR", false).getRecord(1));
    }

    @Test
    public void everyCharacterOfTheTextsIsInAllThreeFonts() throws Exception {
        // The markers that wrapping and bold tags use are added first, so the fonts must hold them
        // too. Each .dat is read to its end, so strings beyond the thirty that TextBundle loads
        // are checked as well.
        StringBuilder text = new StringBuilder("-<>^<b><b/>");
        for (String code : (String[]) Phone.get(Phone.canvas, "languageCodes")) {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + code + ".dat"));
            while (in.available() > 0) {
                text.append(in.readUTF());
            }
        }
        for (String labels : new String[] {"languageNames", "languageTitles", "moreGamesLabels", "timerModeNames"}) {
            text.append(String.join("", (String[]) Phone.get(Phone.canvas, labels)));
        }
        for (String font : new String[] {"font12", "font16", "font20"}) {
            String charset = (String) Phone.get(Phone.get(Phone.type("UiConstants"), font), "charset");
            for (char c : text.toString().toCharArray()) {
                assertTrue(font + " lacks " + c, charset.indexOf(c) >= 0);
            }
        }
    }
}
