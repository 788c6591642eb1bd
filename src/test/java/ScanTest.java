/*
 * Runs scans from the English menu on one shared start. The first records each change of phase
 * until the game is back at MENU and expects phases 0 to 7 in order. The second sets the first
 * setting to 3 and checks that the chosen ghostType lies in 0 to 2. It then leaves with the right
 * soft key once phase 1 begins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScanTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("target/ghost-sensor.jar");
        Phone.press(Phone.FIRE, Phone.MENU);
    }

    private static int phase() {
        return (Integer) Phone.get(Phone.canvas, "phase");
    }

    @Test
    public void aFiveSecondScanGoesThroughEveryStageBackToTheMenu() throws Exception {
        List<Integer> phases = new ArrayList<>();
        Phone.press(Phone.FIRE, Phone.GAME);
        // The phase is sampled every 20 ms inside waitFor, and only changes are recorded, so a
        // phase shorter than one sample would be missing from the list.
        Phone.waitFor(() -> {
            if (phases.isEmpty() || phases.get(phases.size() - 1) != phase()) {
                phases.add(phase());
            }
            return Phone.state() == Phone.MENU;
        });
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7), phases);
    }

    @Test
    public void theRightSoftKeyAbortsAScanOfARandomGhost() throws Exception {
        ((byte[]) Phone.get(Phone.canvas, "settings"))[0] = 3;
        Phone.press(Phone.FIRE, Phone.GAME);
        int ghost = (Integer) Phone.get(Phone.canvas, "ghostType");
        assertTrue(ghost >= 0 && ghost <= 2);
        Phone.waitFor(() -> phase() == 1);
        Phone.press(Phone.RIGHT_SOFT, Phone.MENU);
    }
}
