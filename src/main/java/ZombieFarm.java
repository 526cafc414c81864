import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// The MIDlet that the phone starts: it shows the game's canvas and drives its repaint loop.
public final class ZombieFarm extends MIDlet {

    private ZombieFarmCanvas canvas;

    protected final void startApp() throws MIDletStateChangeException {
	if (canvas == null) {
	    try {
		canvas = new ZombieFarmCanvas(this);
	    } catch (IOException e) {
		throw new MIDletStateChangeException("Cannot load the game: " + e);
	    }
	    new Thread(canvas).start();
	}
	Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
