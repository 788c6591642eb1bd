/*
 * Opens the credits from menu row 3 and checks that scrollPixel grows on its own. Set just short
 * of the wrapped text's height, at 12 pixels a line, it starts over below zero.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest {
    @Test
    public void creditsScrollUpByThemselvesAndStartAgainAfterTheLast() throws Exception {
        Phone.open(3, Phone.ABOUT);
        int first = Phone.number("scrollPixel");
        Phone.waitFor(() -> Phone.number("scrollPixel") > first + 2);
        int end = ((String[]) Phone.get(Phone.canvas, "wrappedText")).length * 12;
        Phone.set(Phone.canvas, "scrollPixel", end - 1);
        Phone.waitFor(() -> Phone.number("scrollPixel") < 0);
        Phone.press(Phone.RIGHT_SOFT, Phone.MENU);
    }
}
