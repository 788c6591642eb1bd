/*
 * Builds the game canvas, starts it on its own thread and makes it the current screen, all inside
 * the constructor; the lifecycle callbacks below are empty, so pausing or destroying runs no code
 * here.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet
{
	public GhostCanvas canvas = null;
	
	public MainMidlet()
	{
		canvas = new GhostCanvas(this);
        final Display display = Display.getDisplay(this);
        
        new Thread(canvas).start();

        display.setCurrent(canvas);
    }

	public void startApp() throws MIDletStateChangeException {
		
	}

	public void pauseApp() {
		
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
	}

}
